/*
 * Describes an ID photo size spec that LitePal stores as a table row and Android can pass between
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle fields in
 * exactly the same order, or values land in the wrong fields. The crop fields are excluded from
 * the database but still travel in the parcel. Equality and hashing use only title and typeName.
 */
package com.talratia.inzboiehjo.zihghtz.model

import android.os.Parcel
import android.os.Parcelable
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class IdPhotoModel : LitePalSupport, Parcelable {
	var id: Long = 0
	var title: String = ""
	var electronicWidth = 0
	var electronicHeight = 0
	var printingWidth = 0
	var printingHeight = 0
	var type = 0;
	var typeName = ""
	var minSize: Long = 0
	var maxSize: Long = 0
	var dpi = 0
	
	/**
	 * Ignored columns are not persisted, so records loaded by LitePal keep these defaults (300, 5,
	 * 5120).
	 */
	@Column(ignore = true)
	var cropDpi: Long = 300
	@Column(ignore = true)
	var cropMinSize = 5
	@Column(ignore = true)
	var cropMaxSize = 5120
	
	constructor() {}
	
	/**
	 * Reads in writeToParcel's order; a null string becomes empty.
	 */
	constructor(parcel: Parcel) : this() {
		id = parcel.readLong()
		title = parcel.readString() ?: ""
		electronicWidth = parcel.readInt()
		electronicHeight = parcel.readInt()
		printingWidth = parcel.readInt()
		printingHeight = parcel.readInt()
		type = parcel.readInt()
		typeName = parcel.readString() ?: ""
		minSize = parcel.readLong()
		maxSize = parcel.readLong()
		dpi = parcel.readInt()
		cropDpi = parcel.readLong()
		cropMinSize = parcel.readInt()
		cropMaxSize = parcel.readInt()
	}
	
	/**
	 * id, sizes and dpi are ignored, so two specs with equal title and typeName compare equal,
	 * matching hashCode.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is IdPhotoModel) return false
		
		if (title != other.title) return false
		if (typeName != other.typeName) return false
		
		return true
	}
	
	override fun hashCode(): Int {
		var result = title.hashCode()
		result = 31 * result + typeName.hashCode()
		return result
	}
	
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(id)
		dest.writeString(title)
		dest.writeInt(electronicWidth)
		dest.writeInt(electronicHeight)
		dest.writeInt(printingWidth)
		dest.writeInt(printingHeight)
		dest.writeInt(type)
		dest.writeString(typeName)
		dest.writeLong(minSize)
		dest.writeLong(maxSize)
		dest.writeInt(dpi)
		dest.writeLong(cropDpi);
		dest.writeInt(cropMinSize)
		dest.writeInt(cropMaxSize)
	}
	
	override fun describeContents(): Int {
		return 0;
	}
	
	/**
	 * Naming the companion CREATOR exposes the static CREATOR field that Parcelable unmarshalling
	 * looks up.
	 */
	companion object CREATOR : Parcelable.Creator<IdPhotoModel> {
		override fun createFromParcel(parcel: Parcel): IdPhotoModel {
			return IdPhotoModel(parcel)
		}
		
		override fun newArray(size: Int): Array<IdPhotoModel?> {
			return arrayOfNulls(size)
		}
	}
}
