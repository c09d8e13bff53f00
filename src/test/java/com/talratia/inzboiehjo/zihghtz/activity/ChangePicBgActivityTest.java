/*
 * Tests ChangePicBgActivity on a made-up 60x80 photo: a green ground with a blue rectangle. The
 * tests cover the full path from the home picker to PaySavePhotoActivity, a file that cannot be
 * decoded, and touch handling for drag, pinch and hold. The class also supplies helpers that other
 * tests import. waitFor polls until a supplier gives a non-null, non-false value. assertColor
 * compares colours with a summed channel tolerance. pickOnHome feeds a picker result to the home
 * screen and returns the intent the home starts. StandIns.start runs once before the class's
 * tests.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.idphoto.app.fragment.HomeFragmentTest;
import com.doris.media.picker.result.contract.MediaPickerContract;

import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity;
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Supplier;

import stubs.server.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePicBgActivityTest {
    static final int GROUND = Color.rgb(0, 200, 0);
    /**
     * GROUND fills the photo, and PERSON fills the rectangle that must survive the cut-out.
     */
    static final int PERSON = Color.rgb(0, 0, 220);

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A 60x80 photo: a green ground with a blue "person" (20..40, 20..60) in the middle. */
    static String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GROUND);
        Paint paint = new Paint();
        paint.setColor(PERSON);
        // drawRect(20,20,40,60) covers x 20..39 and y 20..59, so photo point (30,40) is inside it
        // and (30,10) is ground.
        new Canvas(bitmap).drawRect(20, 20, 40, 60, paint);
        File file = new File(App.getContext().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Each round idles and then reads the supplier. Any non-null value other than Boolean.FALSE is
     * returned. null or FALSE retries after 50 ms, and after 200 rounds (about 10 s) an
     * AssertionError is thrown. This lets a Supplier<Boolean> act as a condition and a
     * Supplier<Intent> wait for an intent.
     */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static void assertColor(int expected, int actual) {
        // The distance is the sum of the absolute red, green and blue differences, with alpha
        // ignored, and it must be under 40. For example (0,200,0) against (10,190,5) gives 25 and
        // passes. The failure message prints both colours as RGB hex.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), d < 40);
    }

    /** Taps the home button, picks the photo in the picker and opens the screen the home starts. */
    static Intent pickOnHome(int button, String path) throws InterruptedException {
        // The tap returns the picker intent. receiveResult then hands the home a RESULT_OK with
        // the path as a one-element EXTRA_PATHS array, and the home's next started activity is
        // what waitFor returns.
        AppCompatActivity host = HomeFragmentTest.home();
        Intent picker = HomeFragmentTest.tap(host, button);
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(MediaPickerContract.EXTRA_PATHS, new String[]{path}));
        return waitFor(() -> shadowOf(host).getNextStartedActivity());
    }

    static ChangePicBgActivity open(String path) {
        // This opens the screen directly through the "path" extra, skipping the home and the
        // picker.
        return Robolectric.buildActivity(ChangePicBgActivity.class, new Intent().putExtra("path", path)).setup().get();
    }

    @Test
    public void pickedPhotoIsSavedOverTheChosenColourAndGoesToThePayScreen() throws Exception {
        User user = new User();
        user.setUserId("1");
        UserManager.getInstance().saveUser(user);
        ChangePicBgActivity activity = Robolectric.buildActivity(ChangePicBgActivity.class,
                pickOnHome(R.id.ivChangeBg, photo())).setup().get();
        ImageView shown = activity.findViewById(R.id.show_img);
        waitFor(() -> shown.getDrawable() != null);

        RecyclerView colors = activity.findViewById(R.id.rv_bg_img);
        // Six colours are offered, and the one at position 2 must come out as #FD0203 below.
        assertEquals(6, colors.getAdapter().getItemCount());
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.sign).performClick();
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());

        assertEquals(PaySavePhotoActivity.class.getName(), next.getComponent().getClassName());
        SavePhotoModel model = (SavePhotoModel) next.getSerializableExtra("model");
        assertEquals(SavePhotoModel.TYPE_MODIFY_BG, model.getSaveType());
        Bitmap saved = BitmapFactory.decodeFile(model.getPhotoPath());
        // The saved picture's size may differ from 60x80, so photo points are mapped through a
        // uniform scale with the photo centred. For example, a 120x120 file gives scale min(2,
        // 1.5) = 1.5 and a 90x120 photo area starting at left 15, top 0, so photo point (30,10)
        // lands at (60,15).
        float scale = Math.min(saved.getWidth() / 60f, saved.getHeight() / 80f);
        float left = (saved.getWidth() - 60 * scale) / 2, top = (saved.getHeight() - 80 * scale) / 2;
        int red = Color.parseColor("#FD0203");
        // the photo's own ground was cut out: the chosen colour shows under it; the person stays
        assertColor(red, saved.getPixel((int) (left + 30 * scale), (int) (top + 10 * scale)));
        assertColor(PERSON, saved.getPixel((int) (left + 30 * scale), (int) (top + 40 * scale)));

        // The newest PhotoEntity row must hold the saved path and the chosen colour.
        List<PhotoEntity> rows = LitePal.findAll(PhotoEntity.class);
        PhotoEntity row = rows.get(rows.size() - 1);
        assertEquals(model.getPhotoPath(), row.getFilePath());
        assertEquals(red, row.getBgColor());
    }

    @Test
    public void aPictureTheCutOutCannotReadClosesTheScreenWithItsReason() throws Exception {
        // A text file is written under that path so the picture cannot be decoded. The activity
        // must then finish and show a non-empty tip, whose wording is not fixed.
        File notAPicture = new File(App.getContext().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        ChangePicBgActivity activity = open(notAPicture.getPath());
        waitFor(activity::isFinishing);
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.msg_dismiss_tv);
        assertNotEquals("", tip.getText().toString());
    }

    @Test
    public void thePhotoDragsAndPinchesAndHoldingShowsItWithoutTheColour() throws Exception {
        ChangePicBgActivity activity = open(photo());
        ImageView shown = activity.findViewById(R.id.show_img);
        waitFor(() -> shown.getDrawable() != null);

        // A one-finger drag from (50,50) to (80,70) must move the photo by exactly (30,20).
        long t = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 70, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 70, 0));
        assertEquals(30f, shown.getTranslationX(), 0.01f);
        assertEquals(20f, shown.getTranslationY(), 0.01f);

        // The two pointer ids are 0 (the default) and 1. The fingers start 40 px apart (y 100 and
        // 140) and move to 80 px apart (y 100 and 180). The gap doubles, so both scales must reach
        // 2.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        shown.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, ids, 1, 100, 0));
        // Combining ACTION_POINTER_DOWN with index 1 shifted by ACTION_POINTER_INDEX_SHIFT marks
        // the second pointer as the one going down.
        shown.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 2, 100, 140));
        shown.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, ids, 2, 100, 180));
        assertEquals(2f, shown.getScaleX(), 0.01f);
        assertEquals(2f, shown.getScaleY(), 0.01f);

        View colour = activity.findViewById(R.id.view_bg_img);
        View review = activity.findViewById(R.id.ib_review);
        // Pressing ib_review hides view_bg_img, and releasing it shows the colour again.
        review.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, colour.getVisibility());
        review.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, colour.getVisibility());
    }

    /** Fingers at x=100 and y=top, the second at y=second (when count is 2). */
    static MotionEvent pinch(long t, int action, MotionEvent.PointerProperties[] ids, int count, float top, float second) {
        // obtain reads only the first count entries of ids and coords, so b is ignored when count
        // is 1.
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = 100; a.y = top; b.x = 100; b.y = second;
        return MotionEvent.obtain(t, t, action, count, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
