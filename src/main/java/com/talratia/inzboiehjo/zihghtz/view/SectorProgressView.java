package com.talratia.inzboiehjo.zihghtz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A pie in the foreground colour over what is still to come: the part past percent, clockwise from twelve o'clock. */
public class SectorProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setFgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        oval.set(0, 0, getWidth(), getHeight());
        canvas.drawArc(oval, -90 + percent * 3.6f, (100 - percent) * 3.6f, true, paint);
    }
}
