/*
 * Draws a red 100×100 picture in a 200×200 EraserImageView and feeds it touch strokes to check
 * erasing, the draw callback, undo, reset and setBitmap. Pixels are read back as alpha from the
 * view's bitmap in picture coordinates: 0 means erased and 255 untouched. Native graphics mode is
 * what makes those pixels real.
 */
package com.talratia.inzboiehjo.zihghtz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework Application replaces the manifest's one, so none of the app's own application
 * start-up runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserImageViewTest {

    /** A stroke across the view's middle, from x 40 to 160 at y 100 (view pixels). */
    static void stroke(EraserImageView view) {
        // DOWN at x 40, MOVE to 160 and UP at 160, all at y 100. They go to onTouch directly
        // rather than through touch dispatch.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {40, 160, 160};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], xs[i], 100, 0);
            view.onTouch(event);
            event.recycle();
        }
    }

    static int alpha(EraserImageView view, int x, int y) {
        return Color.alpha(view.getBitmap().getPixel(x, y));
    }

    @Test
    public void strokesEraseAtTheirSizeAndUndoAndResetBringThePictureBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EraserImageView view = new EraserImageView(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        List<Boolean> calls = new ArrayList<>();
        view.setDrawCallBack(calls::add);
        view.setBitmap(picture, true);

        // Before setErase(true), a stroke leaves the picture unchanged.
        stroke(view);
        assertEquals(255, alpha(view, 50, 50));
        view.setErase(true);
        view.setSize(20f);
        stroke(view);
        // the picture is shown at twice its size: 20 view pixels wide is 10 picture pixels
        assertEquals(0, alpha(view, 50, 50));
        // View y 100 maps to picture y 50, and size 20 reaches 5 picture pixels either side, so
        // row 54 is erased and row 58 is not. Picture x 10 is view x 20, left of where the stroke
        // starts at view x 40.
        assertEquals(0, alpha(view, 50, 54));
        assertEquals(255, alpha(view, 50, 58));
        assertEquals(255, alpha(view, 10, 50));
        assertTrue(view.isDoErase());
        // The callback's last value reports whether anything is erased now.
        assertEquals(Boolean.TRUE, calls.get(calls.size() - 1));

        view.undo();
        assertEquals(255, alpha(view, 50, 50));
        assertFalse(view.isDoErase());
        assertEquals(Boolean.FALSE, calls.get(calls.size() - 1));

        stroke(view);
        // setBitmap with false keeps the current erasing. With true it starts fresh from the
        // picture, as the checks after reset show.
        view.setBitmap(picture, false);
        assertEquals(0, alpha(view, 50, 50));
        view.reset();
        assertEquals(255, alpha(view, 50, 50));
        stroke(view);
        view.setBitmap(picture, true);
        assertFalse(view.isDoErase());
        assertEquals(255, alpha(view, 50, 50));
        // The source picture keeps its colour, so erasing works on the view's own bitmap rather
        // than on the one passed in.
        assertEquals(255, Color.alpha(picture.getPixel(50, 50)));
    }
}
