package com.talratia.inzboiehjo.zihghtz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import com.talratia.inzboiehjo.zihghtz.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers of the photo screens: reading, scaling, turning, combining and writing files.
 */
public class ImageUtils {

    /** The picture's {width, height}, read without decoding its pixels. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap path2Bitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The picture at path scaled to width x height. */
    public static Bitmap zoomImg(String path, int width, int height) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), width, height, true);
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrored left to right. */
    public static Bitmap toHorizontalMirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrored top to bottom. */
    public static Bitmap toVerticalMirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A new JPEG file name. */
    public static String getPhotoFileName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /** Writes the bitmap to dir/name in the given format; returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String dir,
                                    String name, int quality) throws IOException {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
        return file.getAbsolutePath();
    }

    /** Writes the bitmap to path as a 24-bit BMP; returns the path. */
    public static String saveBmp(Bitmap bitmap, String path) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), row = (w * 3 + 3) / 4 * 4;
        byte[] bmp = new byte[54 + row * h];
        int[] header = {0x4D42, 2, bmp.length, 4, 0, 4, 54, 4, 40, 4, w, 4, h, 4, 1, 2, 24, 2, 0, 4, row * h, 4, 2835, 4, 2835, 4};
        for (int i = 0, at = 0; i < header.length; at += header[i + 1], i += 2) {
            for (int b = 0; b < header[i + 1]; b++) bmp[at + b] = (byte) (header[i] >> (8 * b));
        }
        int[] pixels = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(pixels, 0, w, 0, h - 1 - y, w, 1);
            for (int x = 0, at = 54 + y * row; x < w; x++, at += 3) {
                bmp[at] = (byte) pixels[x];
                bmp[at + 1] = (byte) (pixels[x] >> 8);
                bmp[at + 2] = (byte) (pixels[x] >> 16);
            }
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bmp);
        }
        return path;
    }

    /** Writes the bitmap as a JPEG whose JFIF header gives dpi dots per inch, in dir; returns its path. */
    public static String changeDpi(Bitmap bitmap, int dpi, String dir) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] data = jpeg.toByteArray();
        // Drop the encoder's own JFIF segment (if any) after the start marker, write one with dpi.
        int rest = data[3] == (byte) 0xE0 ? 4 + ((data[4] & 0xFF) << 8 | (data[5] & 0xFF)) : 2;
        byte[] jfif = {(byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 1,
                (byte) (dpi >> 8), (byte) dpi, (byte) (dpi >> 8), (byte) dpi, 0, 0};
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data, 0, 2);
            out.write(jfif);
            out.write(data, rest, data.length - rest);
        }
        return file.getAbsolutePath();
    }

    /** fg drawn over bg, stretched to bg's size; a new bitmap of bg's size. */
    public static Bitmap mergeBitmap(Bitmap bg, Bitmap fg) {
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, 0, 0, null);
        canvas.drawBitmap(fg, null, new Rect(0, 0, bg.getWidth(), bg.getHeight()), null);
        return result;
    }

    /** The view as drawn, at its size. */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes a JPEG into dir; returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        return save(bitmap, Bitmap.CompressFormat.JPEG, new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Writes the bitmap as a JPEG into the temp folder; returns the file's path. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, App.getContext().getCacheTempPath());
    }

    /** Writes the bitmap as a PNG (keeping transparency) into the folder; returns the file's path. */
    public static String saveBitmapPNG(Context context, Bitmap bitmap, String dir) {
        return save(bitmap, Bitmap.CompressFormat.PNG, new File(dir, "IMG_" + System.currentTimeMillis() + ".png"));
    }

    private static String save(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file.getAbsolutePath();
    }
}
