/*
 * Draws a stack of stickers in list order and lets a touch pick the topmost one under the finger,
 * then drag it with one finger or scale and rotate it with two. New stickers are placed only after
 * layout, and each becomes the current sticker; every change of the current sticker goes to both
 * listeners. Each gesture copies the sticker's matrix into downMatrix when it starts and rebuilds
 * the matrix from that copy on every move. While locked, the frame is hidden and touches go to the
 * MyOnTouchListener instead; createBitmap renders the same drawing off-screen.
 */
package com.talratia.inzboiehjo.zihghtz.view.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over the picture below it: a touch selects the top sticker under the finger, one
 * finger moves it, two fingers scale and rotate it. Locked, it shows no frame and hands touches to
 * the listener set by setMyOnTouchListener.
 */
public class StickerView extends View {

    /**
     * Callbacks fired from touch handling and from adding or removing stickers;
     * onStickerSizeChange receives the sticker count after the change.
     */
    public interface OnStickerOperationListener {
        void onStickerDragFinished(Sticker sticker, Matrix matrix);

        void onStickerZoomFinished(Sticker sticker, Matrix matrix);

        void onStickerSizeChange(int size);

        void onStickerClicked(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onTextStickerEditClicked(Sticker sticker);

        void onCheckedSticker(Sticker sticker);
    }

    /**
     * A second, separate receiver of selection changes; setCurrentSticker calls it before the
     * operation listener.
     */
    public interface OnCheckStickerListener {
        void onCheckedSticker(Sticker sticker);
    }

    public interface MyOnTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Later entries are painted on top and are hit-tested first on touch-down.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sticker's matrix as it stood when the current drag or pinch began; every move rebuilds
     * from this copy, so changes never pile up.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Distance in pixels a single finger must travel before a press counts as a drag rather than a
     * click.
     */
    private final int touchSlop;
    private Sticker currentSticker;
    private boolean locked;
    private OnStickerOperationListener operationListener;
    private OnCheckStickerListener checkListener;
    private MyOnTouchListener myOnTouchListener;
    /**
     * dragging marks a one-finger gesture, moved means it passed the touch slop, zoomed means a
     * pinch was applied; ACTION_UP reads them to pick drag-finished, click or nothing.
     */
    private boolean dragging, moved, zoomed;
    /**
     * The touch-down point, plus the finger distance, angle in degrees and midpoint captured when
     * the second finger lands.
     */
    private float downX, downY, oldDistance, oldRotation, midX, midY;
    /**
     * The last clicked sticker and the uptime of that click, compared on the next click to detect
     * a double tap.
     */
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        // The frame stroke is 2dp; for example, at density 3.0 it is 6 px wide.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Centred at half the view's size; it becomes the current sticker. */
    public void addSticker(Sticker sticker) {
        add(sticker, false);
    }

    /** As wide as the view, resting on its bottom edge (clothes under a head). */
    public void addSticker2ViewBottom(Sticker sticker) {
        add(sticker, true);
    }

    /**
     * Re-posts itself until the view is laid out, because both placements are computed from the
     * view's width and height.
     */
    private void add(Sticker sticker, boolean bottom) {
        if (!isLaidOut()) {
            post(() -> add(sticker, bottom));
            return;
        }
        Matrix matrix = new Matrix();
        float scale;
        if (bottom) {
            // Example: view 1080x1920 and sticker 540x300 give scale 2.0 and a height of 600, so
            // the sticker is moved down 1920 - 600 = 1320 to rest on the bottom edge.
            scale = (float) getWidth() / sticker.getWidth();
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, getHeight() - sticker.getHeight() * scale);
        } else {
            // Half the scale that would just fit. Example: view 1080x1920 and sticker 540x540 give
            // min(2.0, 3.56) / 2 = 1.0, then an offset of ((1080 - 540) / 2, (1920 - 540) / 2) =
            // (270, 690) to centre it.
            scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2;
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        }
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        // Reports the count after the add, before the new sticker is selected.
        if (operationListener != null) operationListener.onStickerSizeChange(stickers.size());
        setCurrentSticker(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        // Copies the list and clears it before the callbacks, so a listener told of each deletion
        // already finds the view empty.
        List<Sticker> removed = new ArrayList<>(stickers);
        stickers.clear();
        for (Sticker sticker : removed) {
            sticker.release();
            if (operationListener != null) operationListener.onStickerDeleted(sticker);
        }
        // A count of zero is reported only when something was actually removed.
        if (operationListener != null && !removed.isEmpty()) operationListener.onStickerSizeChange(0);
        // If a sticker was current, this tells both listeners that the selection is now null.
        setCurrentSticker(null);
        invalidate();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Callable from any thread (the save threads lock around their capture). */
    public void setLocked(boolean locked) {
        // postInvalidate can be called off the UI thread, whereas invalidate cannot.
        this.locked = locked;
        postInvalidate();
    }

    /** The view as a bitmap of its size: the stickers (and the frame unless locked). */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Goes through View.draw, so any view background is painted along with onDraw's stickers
        // and frame.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** As createBitmap, or null when there is no sticker. */
    public Bitmap getStickerBitmap() {
        return stickers.isEmpty() ? null : createBitmap();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        operationListener = listener;
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        checkListener = listener;
    }

    public void setMyOnTouchListener(MyOnTouchListener listener) {
        myOnTouchListener = listener;
    }

    private void setCurrentSticker(Sticker sticker) {
        // An early return for the same sticker means listeners hear only real changes; null means
        // nothing is selected.
        if (currentSticker == sticker) return;
        currentSticker = sticker;
        if (checkListener != null) checkListener.onCheckedSticker(sticker);
        if (operationListener != null) operationListener.onCheckedSticker(sticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            // corners: left-top, right-top, left-bottom, right-bottom
            float[] corners = currentSticker.getMappedBoundPoints();
            // Segments run left-top to right-top, right-top to right-bottom, right-bottom to
            // left-bottom, and back to left-top, so the outline follows the sticker even when it
            // is rotated.
            canvas.drawLines(new float[]{corners[0], corners[1], corners[2], corners[3], corners[2], corners[3], corners[6], corners[7],
                    corners[6], corners[7], corners[4], corners[5], corners[4], corners[5], corners[0], corners[1]}, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked means no selection or gestures. Returning false when no listener is set leaves
        // the touch unconsumed by this view.
        if (locked) {
            if (myOnTouchListener == null) return false;
            myOnTouchListener.onTouch(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker hit = null;
                // Scans from the end of the list so that, where stickers overlap, the one drawn on
                // top wins.
                for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) hit = stickers.get(i);
                }
                setCurrentSticker(hit);
                invalidate();
                // Not consuming the down on empty space means the rest of this gesture is not
                // delivered here.
                if (hit == null) return false;
                dragging = true;
                moved = false;
                zoomed = false;
                downX = event.getX();
                downY = event.getY();
                downMatrix.set(hit.getMatrix());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and only with a sticker selected;
                // clearing dragging makes later moves scale and rotate instead of translate.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    dragging = false;
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    downMatrix.set(currentSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) break;
                // Always starts from the gesture's starting matrix, so each move applies the whole
                // change since the gesture began rather than an increment.
                Matrix matrix = new Matrix(downMatrix);
                if (dragging) {
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    // Below the slop the sticker stays put. With a 24 px slop, a move of (10, 15)
                    // is about 18 px and is ignored; once the slop is crossed, every later move
                    // counts.
                    if (!moved && Math.hypot(dx, dy) < touchSlop) break;
                    moved = true;
                    matrix.postTranslate(dx, dy);
                } else if (event.getPointerCount() >= 2 && oldDistance > 0) {
                    // Example: fingers 200 px apart at pinch start and 300 px now give scale 1.5;
                    // the change in angle rotates about the midpoint fixed at pinch start.
                    float scale = distance(event) / oldDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                    zoomed = true;
                } else {
                    break;
                }
                currentSticker.setMatrix(matrix);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting during a pinch reports it as finished, and resetting
                // oldDistance stops further scaling until a new pinch begins.
                if (zoomed && operationListener != null && currentSticker != null) {
                    operationListener.onStickerZoomFinished(currentSticker, currentSticker.getMatrix());
                }
                oldDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (currentSticker != null && operationListener != null) {
                    // A drag reports drag-finished. A gesture with no drag and no pinch is a
                    // click, and a pinch that ends here reports nothing more.
                    if (moved) {
                        operationListener.onStickerDragFinished(currentSticker, currentSticker.getMatrix());
                    } else if (!zoomed) {
                        long now = SystemClock.uptimeMillis();
                        operationListener.onStickerClicked(currentSticker);
                        // The click is reported first. A second click on the same sticker within
                        // the double-tap timeout also counts as a double tap; with a 300 ms
                        // timeout, for example, clicks 200 ms apart qualify.
                        if (lastClicked == currentSticker && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                            operationListener.onStickerDoubleTapped(currentSticker);
                        }
                        lastClicked = currentSticker;
                        lastClickTime = now;
                    }
                }
                // Only dragging is cleared here; moved and zoomed stay set until the next
                // touch-down resets them.
                dragging = false;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent e) {
        // The pixel distance between the first two pointers; callers use it only while at least
        // two pointers are down.
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float rotation(MotionEvent e) {
        // The angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0;
        // only the difference between two readings is used.
        return (float) Math.toDegrees(Math.atan2(e.getY(0) - e.getY(1), e.getX(0) - e.getX(1)));
    }
}
