/*
 * Static helpers that turn a drawable resource id, a Drawable or a string into a sticker and hand
 * it to a StickerView, plus trapToRect, which Sticker.contains uses to box its rotated corner
 * points. Each add helper first checks its input and the view's context, then builds a
 * DrawableSticker or TextSticker and passes it to the view. On bad input, or on any exception it
 * catches and prints, it returns null or nothing, so callers must check the result.
 */
package com.talratia.inzboiehjo.zihghtz.view.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Help class for adding sticker to {@link StickerView}
 */
@Deprecated
public class StickerUtils {

    /**
     * Returns the axis-aligned box around x,y pairs laid out as [x0, y0, x1, y1, ...]. The rect
     * starts inverted at infinity so the first pair sets all four edges, and each coordinate is
     * rounded to one decimal, e.g. 12.34 becomes Math.round(123.4) / 10 = 12.3.
     */
    public static RectF trapToRect(float[] array) {
        RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < array.length; i += 2) {
            float x = Math.round(array[i - 1] * 10) / 10.f;
            float y = Math.round(array[i] * 10) / 10.f;
            r.left = Math.min(x, r.left);
            r.top = Math.min(y, r.top);
            r.right = Math.max(x, r.right);
            r.bottom = Math.max(y, r.bottom);
        }
        // With at least one pair, min never exceeds max and sort changes nothing; with fewer than
        // two values the loop never runs, sort swaps the infinities, and the rect spans both whole
        // axes.
        r.sort();
        return r;
    }

    /**
     * Returns the added sticker so the caller can keep styling it; a non-positive id, a missing
     * view or context, a null drawable, or a lookup that throws all give null.
     */
    public static @Nullable Sticker addSticker(@Nullable StickerView stickerView, @DrawableRes int resId) {
        try {
            if (resId <= 0 || stickerView == null || stickerView.getContext() == null) {
                return null;
            }
            Drawable drawable = ContextCompat.getDrawable(stickerView.getContext(), resId);
            if (drawable == null)
                return null;
            Sticker sticker = new DrawableSticker(drawable);
            stickerView.addSticker(sticker);
            return sticker;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void addSticker(@Nullable StickerView stickerView,
                                  @DrawableRes int resId,
                                  @IntRange(from = 0, to = 255) int alpha) {
        try {
            if (resId <= 0 || stickerView == null || stickerView.getContext() == null) {
                return;
            }
            Drawable drawable = ContextCompat.getDrawable(stickerView.getContext(), resId);
            if (drawable == null)
                return;
            // Alpha is set on the drawable itself before it is wrapped, and this overload returns
            // nothing.
            drawable.setAlpha(alpha);
            stickerView.addSticker(new DrawableSticker(drawable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shorter overloads chain down to the five-argument one, filling in white,
     * Typeface.DEFAULT and full alpha 255.
     */
    public static @Nullable TextSticker addTextSticker(@Nullable StickerView stickerView, String text) {
        return addTextSticker(stickerView, text, Color.WHITE);
    }

    public static @Nullable TextSticker addTextSticker(@Nullable StickerView stickerView, String text, int color) {
        return addTextSticker(stickerView, text, color, Typeface.DEFAULT);
    }

    public static @Nullable TextSticker addTextSticker(@Nullable StickerView stickerView, String text, int color, Typeface typeface) {
       return  addTextSticker(stickerView,text,color,typeface,255);
    }

    public static @Nullable TextSticker addTextSticker(@Nullable StickerView stickerView, String text, int color, int alpha) {
       return  addTextSticker(stickerView,text,color,Typeface.DEFAULT,alpha);
    }

    public static @Nullable TextSticker addTextSticker(@Nullable StickerView stickerView, String text, int color, Typeface typeface, int alpha) {
        try {
            if (TextUtils.isEmpty(text) || stickerView == null || stickerView.getContext() == null) {
                return null;
            }
            TextSticker sticker = new TextSticker(stickerView.getContext());
            // setText fixes the box size, and setTextAlign already runs resizeText once; the last
            // resizeText builds the layout again after typeface and alpha are set. Alpha follows
            // the color because Paint.setColor also replaces the paint's alpha.
            sticker.setText(text);
            sticker.setTextColor(color);
            sticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            sticker.setTypeface(typeface);
            sticker.setAlpha(alpha);
            sticker.resizeText();
            stickerView.addSticker(sticker);
            return sticker;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the add helpers, this catches nothing, so an id with no drawable resource can throw
     * from ContextCompat.getDrawable.
     */
    public static @Nullable Drawable getDrawable(@Nullable Context context, int resId) {
        if (resId <= 0 || context == null) {
            return null;
        }
        return ContextCompat.getDrawable(context, resId);
    }

    public static @Nullable
    Sticker addSticker(@Nullable StickerView stickerView, Drawable drawable) {
        try {
            if (drawable == null || stickerView == null || stickerView.getContext() == null) {
                return null;
            }
            DrawableSticker sticker = new DrawableSticker(drawable);
            stickerView.addSticker(sticker);
            return sticker;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same checks as the resource-id addSticker, but the sticker goes to
     * StickerView.addSticker2ViewBottom and nothing is returned.
     */
    public static void addSticker2ViewBottom(@Nullable StickerView stickerView, @DrawableRes int resId) {
        try {
            if (resId <= 0 || stickerView == null || stickerView.getContext() == null) {
                return;
            }
            Drawable drawable = ContextCompat.getDrawable(stickerView.getContext(), resId);
            if (drawable == null)
                return;
            stickerView.addSticker2ViewBottom(new DrawableSticker(drawable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
