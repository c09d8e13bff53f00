/*
 * Drives AddWatermarkActivity1 under Robolectric with native graphics and checks the
 * BaseLogoFragment it hosts in flPhotoContainer. Typed text becomes a TextSticker, each edit
 * pushes a record onto the fragment's private undoStack, and saving yields a picture with the
 * sticker drawn over the photo. The helpers here type and confirm text, read the undo record types
 * through reflection, and replay touch paths on the StickerView. Each helper ends by idling the
 * main looper so that posted work has run before the next assertion. Photo creation, list clicks,
 * waiting and saving are imported from AddWatermarkActivityTest.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static com.talratia.inzboiehjo.zihghtz.activity.AddWatermarkActivityTest.bluePixels;
import static com.talratia.inzboiehjo.zihghtz.activity.AddWatermarkActivityTest.click;
import static com.talratia.inzboiehjo.zihghtz.activity.AddWatermarkActivityTest.photo;
import static com.talratia.inzboiehjo.zihghtz.activity.AddWatermarkActivityTest.saveAndOpen;
import static com.talratia.inzboiehjo.zihghtz.activity.AddWatermarkActivityTest.start;
import static com.talratia.inzboiehjo.zihghtz.activity.AddWatermarkActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.bramerel.idphoto.app.fragment.BaseLogoFragment;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.PptEditRecordModel;
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerView;
import com.talratia.inzboiehjo.zihghtz.view.stickerview.TextSticker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandIns;

/** AddWatermarkActivity1 with BaseLogoFragment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AddWatermarkActivity1Test {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /**
     * The fragment is found by its container id, so it must already be attached, which start's
     * setup and idle ensure.
     */
    private static BaseLogoFragment fragment(AddWatermarkActivity1 activity) {
        return (BaseLogoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flPhotoContainer);
    }

    /**
     * This is the same path a user takes: fill etContent, then tap ivFontConfirm. The idle lets
     * the sticker and its undo record appear before callers read them.
     */
    private static void confirm(AddWatermarkActivity1 activity, String text) {
        ((EditText) activity.findViewById(R.id.etContent)).setText(text);
        activity.findViewById(R.id.ivFontConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> undoTypes(BaseLogoFragment fragment) throws Exception {
        // The private undoStack field is read by reflection. If that field is renamed,
        // getDeclaredField throws NoSuchFieldException and both tests fail. Only each record's
        // type is returned, in list order.
        Field field = BaseLogoFragment.class.getDeclaredField("undoStack");
        field.setAccessible(true);
        List<Integer> types = new ArrayList<>();
        for (PptEditRecordModel record : (List<PptEditRecordModel>) field.get(fragment)) types.add(record.getType());
        return types;
    }

    /**
     * xy holds x,y pairs. The first pair is ACTION_DOWN, the last is ACTION_UP and any in between
     * are ACTION_MOVE, each timed i*20 ms after t. For example (2,2,2,2) gives DOWN at t and UP at
     * t+40. A single pair gives only a DOWN, because i == 0 is tested first.
     */
    private static void touch(StickerView view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, xy[i], xy[i + 1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textStickersRecordUndoEntriesAndSaveExportsThePage() throws Exception {
        UserManager.getInstance().saveUser(new User());
        AddWatermarkActivity1 activity = start(AddWatermarkActivity1.class, photo(Color.YELLOW));
        BaseLogoFragment fragment = fragment(activity);
        confirm(activity, "Hello");
        click(activity.findViewById(R.id.rvColor), 6); // #0091FF
        confirm(activity, "Hello page");
        // Three steps add three records: the first confirm, the colour pick and the second
        // confirm. The second confirm edits the selected sticker's text and does not add a
        // sticker, as the text check below shows.
        assertEquals(Arrays.asList(4, 9, 8), undoTypes(fragment));
        TextSticker sticker = (TextSticker) fragment.getStickerView().getCurrentSticker();
        assertEquals("Hello page", sticker.getText());
        assertEquals(Color.parseColor("#0091FF"), sticker.getTextColor());

        ImageView imageView = fragment.getImageView();
        // The photo loads asynchronously, so saving waits until the ImageView has a drawable,
        // polling up to 200 times at 50 ms each.
        waitFor(() -> imageView.getDrawable() != null);
        Bitmap saved = saveAndOpen(activity);
        // The export is as wide as the logo page view, not as wide as the 300 px photo.
        assertEquals(fragment.getLogoPageView().getWidth(), saved.getWidth());
        // Index 0 of bluePixels is the count. More than 50 pixels means the #0091FF text reached
        // the file.
        assertTrue(bluePixels(saved)[0] > 50);
        int corner = saved.getPixel(3, 3); // the photo (JPEG)
        // The corner is outside the text, so it shows the yellow photo: high red and green,
        // near-zero blue, with some slack for compression loss.
        assertTrue(Color.red(corner) > 240 && Color.green(corner) > 240 && Color.blue(corner) < 20);
    }

    @Test
    public void sameColourOrFontRecordNothingAlphaAlwaysRecordsAndATapOutsideStartsANewSticker() throws Exception {
        AddWatermarkActivity1 activity = start(AddWatermarkActivity1.class, photo(Color.WHITE));
        BaseLogoFragment fragment = fragment(activity);
        confirm(activity, "A");
        // Position 0 is the colour the sticker already has and Typeface.DEFAULT is its font, so
        // neither adds a record. Each changeTextAlpha call adds one even though the value is the
        // same, which gives 4, 17, 17.
        click(activity.findViewById(R.id.rvColor), 0); // black: the colour it has
        fragment.changeTypeface(Typeface.DEFAULT);
        fragment.changeTextAlpha(255);
        fragment.changeTextAlpha(255);
        assertEquals(Arrays.asList(4, 17, 17), undoTypes(fragment));

        StickerView view = fragment.getStickerView();
        // This is the view's centre, where sticker A was placed and where B will be placed next.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        touch(view, 2, 2, 2, 2); // outside: nothing selected, the text field empties
        // Because the tap at (2,2) leaves nothing selected, the next confirm adds a new sticker
        // (one more type-4 record) instead of editing A.
        assertEquals("", ((EditText) activity.findViewById(R.id.etContent)).getText().toString());
        confirm(activity, "B");
        assertEquals(Arrays.asList(4, 17, 17, 4), undoTypes(fragment));

        // B lies on top at the centre, so this drag moves B right by 150 px and uncovers A. The
        // last point repeats so that the release happens where the drag ended.
        touch(view, cx, cy, cx + 60, cy, cx + 150, cy, cx + 150, cy); // drag B aside
        touch(view, cx, cy, cx, cy); // A is under the old place
        // Selecting A by touch also loads A's text back into etContent.
        assertEquals("A", ((TextSticker) view.getCurrentSticker()).getText());
        assertEquals("A", ((EditText) activity.findViewById(R.id.etContent)).getText().toString());
    }
}
