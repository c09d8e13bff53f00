// Stand-in for MagicShow's MagicBaseView (com.zero.magicshow, a camera library not served by a
// registry; the original is a GL surface): a plain View that keeps a height/width ratio and maps
// the camera frame into itself by a ScaleType.
package com.zero.magicshow.common.base;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

public abstract class MagicBaseView extends View {
    public enum ScaleType { CENTER_CROP, FIT_XY }

    private ScaleType scaleType = ScaleType.FIT_XY;
    private float ratio;

    protected MagicBaseView(Context context) {
        super(context);
    }

    /** Drawn above (true) or below (false) its sibling views. */
    public void setZOrderOnTop(boolean onTop) {
        setTranslationZ(onTop ? 1000f : 0f);
    }

    /** Height/width of the view; 0 leaves the size to the parent. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setGLScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0f) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }

    /** Where a frame of frameWidth x frameHeight lands in the view. */
    protected RectF frameRect(float frameWidth, float frameHeight) {
        float w = getWidth(), h = getHeight();
        if (scaleType == ScaleType.FIT_XY) {
            return new RectF(0, 0, w, h);
        }
        float sx = w / frameWidth, sy = h / frameHeight;
        float s = Math.max(sx, sy);
        float fw = frameWidth * s, fh = frameHeight * s;
        return new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }
}
