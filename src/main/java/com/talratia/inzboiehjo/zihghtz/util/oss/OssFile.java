/*
 * Parcelable holder for three string fields, fileName, fileId and cover, so an object can be
 * passed between Android components.
 */
package com.talratia.inzboiehjo.zihghtz.util.oss;

import android.os.Parcel;
import android.os.Parcelable;

public class OssFile implements Parcelable {

  private String fileName;
  private String fileId;
  private String cover;


  public OssFile() {
  }


  public String getCover() {
    return cover;
  }

  public String getFileId() {
    return fileId;
  }

  public String getFileName() {
    return fileName;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Write order fileName, fileId, cover must match the read order in the Parcel constructor, or
    // fields come back swapped.
    parcel.writeString(this.fileName);
    parcel.writeString(this.fileId);
    parcel.writeString(this.cover);
  }

  protected OssFile(Parcel in) {
    this.fileName = in.readString();
    this.fileId = in.readString();
    this.cover = in.readString();
  }

  /**
   * Used by the platform to rebuild OssFile objects and arrays from a parcel.
   */
  public static final Creator<OssFile> CREATOR = new Creator<OssFile>() {
    @Override
    public OssFile createFromParcel(Parcel source) {
      return new OssFile(source);
    }

    @Override
    public OssFile[] newArray(int size) {
      return new OssFile[size];
    }
  };
}
