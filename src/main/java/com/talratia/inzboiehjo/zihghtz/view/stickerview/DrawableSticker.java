/*
 * Wraps a drawable as a sticker. The constructor pins the drawable's bounds to its intrinsic size
 * at the origin, and draw paints it through the inherited sticker matrix, so the matrix alone
 * decides where the sticker lands, how large it is and how it is turned.
 */
package com.talratia.inzboiehjo.zihghtz.view.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A picture sticker: the drawable at its intrinsic size, placed by the sticker matrix.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        matrix = new Matrix();
        // Bounds start at (0, 0) with the intrinsic size, so getWidth and getHeight match the
        // untransformed area that the matrix maps.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Save and restore keep the concatenated matrix from carrying over to the stickers or the
        // frame drawn after this one.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
}
