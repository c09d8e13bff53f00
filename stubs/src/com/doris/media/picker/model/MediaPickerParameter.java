// Stand-in for the media picker's MediaPickerParameter (com.doris.media.picker, not served by a
// registry): what to pick (images by default, or video/audio), how many, the grid's columns and
// a request code handed back in the result.
package com.doris.media.picker.model;

import java.io.Serializable;

public class MediaPickerParameter implements Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public int type = TYPE_IMAGE;
    public int min = 1;
    public int max = 1;
    public int spanCount = 3;
    public int requestCode;

    public MediaPickerParameter video() {
        type = TYPE_VIDEO;
        return this;
    }

    public MediaPickerParameter audio() {
        type = TYPE_AUDIO;
        return this;
    }

    public MediaPickerParameter min(int min) {
        this.min = Math.max(1, min);
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = Math.max(1, max);
        return this;
    }

    public MediaPickerParameter spanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
