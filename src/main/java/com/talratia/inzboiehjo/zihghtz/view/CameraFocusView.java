/*
 * Draws a square focus frame centred on a touch point. showFocus shows it in white and cancels any
 * pending hide, and onFocusComplete turns it green and hides it 500 ms later. Calling
 * onFocusComplete without an earlier showFocus draws nothing, because showing stays false.
 */
package com.talratia.inzboiehjo.zihghtz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The focus frame over the camera preview: white while focusing at a point, green once focused. */
public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float focusX, focusY;
    private boolean showing;

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Two dp, turned into pixels by the screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void showFocus(float x, float y) {
        focusX = x;
        focusY = y;
        showing = true;
        paint.setColor(Color.WHITE);
        // Without this, a hide timer left over from an earlier focus could clear the new frame
        // early.
        removeCallbacks(hide);
        invalidate();
    }

    public void onFocusComplete() {
        paint.setColor(Color.GREEN);
        invalidate();
        postDelayed(hide, 500);
    }

    private final Runnable hide = () -> {
        showing = false;
        invalidate();
    };

    @Override
    protected void onDraw(Canvas canvas) {
        if (showing) {
            // Thirty-six dp, so the square is 72 dp across: 216 px at density 3.
            float half = 36 * getResources().getDisplayMetrics().density;
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, paint);
        }
    }
}
