/*
 * Defines one stored photo record: LitePalSupport ties each instance to a table row, and the
 * fields below are its columns, read and written through plain getters and setters that check
 * nothing. The text fields start empty rather than null, and Serializable lets a record be put
 * into an Intent or Bundle.
 */
package com.talratia.inzboiehjo.zihghtz.model;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A saved photo, one row of the records list.
 */
public class PhotoEntity extends LitePalSupport implements Serializable {
    /**
     * There is no setter here; LitePal maps a field named id to the row's key.
     */
    private long id;
    private String filePath = "";
    private String name = "";
    /**
     * Pixel size as the caller sets it; nothing compares it with the file at filePath.
     */
    private int width;
    private int height;
    /**
     * A colour value, kept apart from the resource id and description below; nothing here keeps
     * the three in step.
     */
    private int bgColor;
    private int bgColorResId;
    private String bgColorDesc = "";
    private String time = "";

    public long getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgColorResId() {
        return bgColorResId;
    }

    public void setBgColorResId(int bgColorResId) {
        this.bgColorResId = bgColorResId;
    }

    public String getBgColorDesc() {
        return bgColorDesc;
    }

    public void setBgColorDesc(String bgColorDesc) {
        this.bgColorDesc = bgColorDesc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
