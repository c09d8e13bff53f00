package com.talratia.inzboiehjo.zihghtz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photo helpers (static). */
public class ImageUtils {

    /** fg drawn over bg, stretched to bg's size; a new bitmap of bg's size. */
    public static Bitmap mergeBitmap(Bitmap bg, Bitmap fg) {
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, 0, 0, null);
        canvas.drawBitmap(fg, null, new Rect(0, 0, bg.getWidth(), bg.getHeight()), null);
        return result;
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** {width, height} of the image file. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Writes a JPEG into dir; returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        String path = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return path;
    }

    /** Writes a PNG into dir; returns its path. */
    public static String saveImage(Context context, Bitmap bitmap, String dir) {
        String path = new File(dir, System.currentTimeMillis() + ".png").getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return path;
    }

    /** The view drawn at its size. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
