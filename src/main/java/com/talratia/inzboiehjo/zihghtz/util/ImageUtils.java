package com.talratia.inzboiehjo.zihghtz.util;

import android.graphics.BitmapFactory;

/** Image helpers (static). */
public class ImageUtils {

    /** {width, height} of the image file, read from its header. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
