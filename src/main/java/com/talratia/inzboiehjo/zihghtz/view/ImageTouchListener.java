package com.talratia.inzboiehjo.zihghtz.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the view it is given: one finger drags the view, two fingers pinch it larger or smaller.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startScale;

    public ImageTouchListener(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event) * v.getScaleX();
                startScale = v.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startDistance > 0) {
                        float scale = startScale * distance(event) * v.getScaleX() / startDistance;
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                } else {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the photo drags on from where it is now
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX() + (event.getX(index) - event.getX()) * v.getScaleX();
                lastY = event.getRawY() + (event.getY(index) - event.getY()) * v.getScaleY();
                break;
        }
        return true;
    }

    /** Between the two fingers, in the view's own (unscaled) units. */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
