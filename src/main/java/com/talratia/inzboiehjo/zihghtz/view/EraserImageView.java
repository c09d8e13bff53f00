/*
 * Keeps the original picture untouched and shows a working copy in which every recorded stroke is
 * drawn with a clearing paint, so erased pixels turn transparent. One matrix fits the picture,
 * centred, into the view. Touches are mapped back through its inverse into picture pixels, and
 * each stroke's width is stored in picture pixels. undo, reset and setBitmap rebuild the copy from
 * the original by replaying the strokes. During a stroke, only the new path is drawn onto the
 * copy.
 */
package com.talratia.inzboiehjo.zihghtz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture fitted in the view; while erasing is on, a finger's strokes (of the set size)
 * make the picture transparent. Strokes can be undone one by one or all reset.
 */
public class EraserImageView extends View {

    public interface DrawCallBack {
        /** After each stroke, undo and reset: whether something is erased now. */
        void onDraw(boolean erased);
    }

    /**
     * One Path per stroke, in picture coordinates; entry i pairs with widths entry i, so both
     * lists must always grow and shrink together.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Float> widths = new ArrayList<>();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap source;
    /**
     * Replaced by a fresh copy on every update, so a bitmap taken earlier from getBitmap stops
     * following later strokes.
     */
    private Bitmap result;
    private Path current;
    private boolean erase;
    private float size = 20f;
    private DrawCallBack drawCallBack;

    public EraserImageView(Context context) {
        this(context, null);
    }

    public EraserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes covered pixels fully transparent instead of painting a colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** A new picture; initMask clears the strokes, else they are laid over the new picture. */
    public void setBitmap(Bitmap bitmap, boolean initMask) {
        source = bitmap;
        if (initMask) {
            paths.clear();
            widths.clear();
        }
        // Fitting comes first so the redraw uses the new picture's scale; if the view has no size
        // yet, onSizeChanged fits it again later.
        fit();
        update();
    }

    /** The picture with the erased parts transparent, at the picture's size. */
    public Bitmap getBitmap() {
        return result;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    /** Stroke width in view pixels. */
    public void setSize(float size) {
        this.size = size;
    }

    public void setDrawCallBack(DrawCallBack drawCallBack) {
        this.drawCallBack = drawCallBack;
    }

    public boolean isDoErase() {
        return !paths.isEmpty();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            widths.remove(widths.size() - 1);
            update();
        }
    }

    public void reset() {
        paths.clear();
        widths.clear();
        update();
    }

    /** Erases along the touch while erasing is on (also touches handed on by a view above). */
    public boolean onTouch(MotionEvent event) {
        if (!erase || result == null) {
            return false;
        }
        // Undoes the fit so the point lands in picture pixels. For example, a 1000 px wide picture
        // fitted into 500 px has scale 0.5, so a 100 px move on screen is 200 picture pixels.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(point[0], point[1]);
                // A zero-length segment with a round cap still erases a dot on a plain tap.
                current.lineTo(point[0], point[1]);
                paths.add(current);
                // mapRadius(1) gives the fit scale, so dividing by it keeps the on-screen width at
                // size: at scale 0.5, 20 px becomes 40 picture pixels.
                widths.add(size / matrix.mapRadius(1f));
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        // Mid-stroke, only the current path is drawn, to avoid replaying every stroke on each
        // move. Once the stroke ends, current is null and update rebuilds the copy and reports to
        // the callback.
        if (current != null) {
            erasePaint.setStrokeWidth(widths.get(widths.size() - 1));
            new Canvas(result).drawPath(current, erasePaint);
            invalidate();
        } else {
            update();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result != null) {
            canvas.drawBitmap(result, matrix, bitmapPaint);
        }
    }

    private void fit() {
        if (source != null) {
            matrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    private void update() {
        // Copying keeps the original pixels, so undo can drop a stroke by redrawing the rest;
        // ARGB_8888 holds the alpha that the clearing paint writes.
        result = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
        if (result != null) {
            Canvas canvas = new Canvas(result);
            for (int i = 0; i < paths.size(); i++) {
                erasePaint.setStrokeWidth(widths.get(i));
                canvas.drawPath(paths.get(i), erasePaint);
            }
        }
        invalidate();
        if (drawCallBack != null) {
            drawCallBack.onDraw(isDoErase());
        }
    }
}
