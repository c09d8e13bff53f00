// Stand-in for the image-edit library's PhotoProcessing (com.xinlan.imageeditlibrary, not served
// by a registry): skin smoothing and whitening, in plain Java, on a bitmap's pixels, in place
// (also for an immutable bitmap, as the native original does). Level 0 = unchanged.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class PhotoProcessing {
    private PhotoProcessing() {
    }

    /**
     * Edge-preserving blur: a box blur whose radius grows with the level, blended into each pixel
     * less where the pixel differs much from its neighbourhood (edges, eyes). level: 0..500.
     */
    public static void handleSmooth(Bitmap bitmap, float level) {
        if (level <= 0f) {
            return;
        }
        float strength = Math.min(level, 500f) / 500f;
        int radius = 1 + Math.round(strength * 5);
        float sigma = 10f + 30f * strength;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] blur = boxBlur(px, w, h, radius);
        for (int i = 0; i < px.length; i++) {
            int out = px[i] & 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int v = (px[i] >> shift) & 0xff;
                int d = ((blur[i] >> shift) & 0xff) - v;
                float weight = strength * (float) Math.exp(-(d * d) / (2 * sigma * sigma));
                out |= Math.round(v + d * weight) << shift;
            }
            px[i] = out;
        }
        write(bitmap, px);
    }

    /** Brightens with a log curve, v' = log(1 + v·(b-1)) / log(b) with b = 1 + level. level: 0..10. */
    public static void handleWhiteSkin(Bitmap bitmap, float level) {
        if (level <= 0f) {
            return;
        }
        double logBase = Math.log(1.0 + level);
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255.0 * Math.log(1.0 + (v / 255.0) * level) / logBase);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | curve[(c >> 16) & 0xff] << 16 | curve[(c >> 8) & 0xff] << 8 | curve[c & 0xff];
        }
        write(bitmap, px);
    }

    /** Writes ARGB pixels back; an immutable bitmap gets them through a mutable copy's buffer. */
    private static void write(Bitmap bitmap, int[] px) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (bitmap.isMutable()) {
            bitmap.setPixels(px, 0, w, 0, 0, w, h);
            return;
        }
        Bitmap scratch = Bitmap.createBitmap(w, h, bitmap.getConfig());
        scratch.setPixels(px, 0, w, 0, 0, w, h);
        ByteBuffer buffer = ByteBuffer.allocate(scratch.getByteCount());
        scratch.copyPixelsToBuffer(buffer);
        scratch.recycle();
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    /** Mean of each colour over a (2r+1)² window, clamped at the borders; alpha is kept. */
    private static int[] boxBlur(int[] px, int w, int h, int r) {
        int[] rows = new int[w * h * 3];
        for (int y = 0; y < h; y++) {
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                int sum = 0;
                for (int k = -r; k <= r; k++) {
                    sum += (px[y * w + clamp(k, w)] >> shift) & 0xff;
                }
                for (int x = 0; x < w; x++) {
                    rows[(y * w + x) * 3 + c] = sum;
                    sum += ((px[y * w + clamp(x + r + 1, w)] >> shift) & 0xff)
                            - ((px[y * w + clamp(x - r, w)] >> shift) & 0xff);
                }
            }
        }
        int[] out = new int[w * h];
        int area = (2 * r + 1) * (2 * r + 1);
        for (int x = 0; x < w; x++) {
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c;
                int sum = 0;
                for (int k = -r; k <= r; k++) {
                    sum += rows[(clamp(k, h) * w + x) * 3 + c];
                }
                for (int y = 0; y < h; y++) {
                    out[y * w + x] |= (sum / area) << shift;
                    sum += rows[(clamp(y + r + 1, h) * w + x) * 3 + c] - rows[(clamp(y - r, h) * w + x) * 3 + c];
                }
            }
        }
        return out;
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
