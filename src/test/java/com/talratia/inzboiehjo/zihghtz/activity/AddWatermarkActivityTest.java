/*
 * Robolectric tests for AddWatermarkActivity, plus shared helpers that AddWatermarkActivity1Test
 * imports. The helpers write a one-colour PNG photo, start an activity on it through the "path"
 * extra, and poll the main looper until a condition holds. They also click a RecyclerView row,
 * save and decode the exported picture, and locate the text's blue pixels. The main test builds a
 * sticker through etContent and ivFontConfirm, changes its font and position, then checks that the
 * blue pixels sit at the same relative place on screen and in the saved file. The last test checks
 * that confirming empty text in either watermark activity adds no sticker and shows a tip.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.idphoto.app.fragment.BaseLogoFragment;
import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel;
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils;
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerView;
import com.talratia.inzboiehjo.zihghtz.view.stickerview.TextSticker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubs.server.StandIns;

/** AddWatermarkActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AddWatermarkActivityTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    /** A 300x200 photo of one colour. */
    static String photo(int color) throws Exception {
        // The bitmap is 300x200 ARGB_8888, filled by eraseColor and written as lossless PNG. Every
        // call overwrites the same photo.png, so a returned path shows only the latest colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(App.getContext().getCacheTempPath(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static <T extends android.app.Activity> T start(Class<T> type, String path) {
        // setup() drives the activity through create, start and resume and makes it visible. The
        // idle then runs the work it posted.
        T activity = Robolectric.buildActivity(type, new Intent(App.getContext(), type).putExtra("path", path)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each round idles the main looper and then sleeps 50 ms, about 10 s over 200 rounds, so
     * background threads can finish and their posted results can run. The helper fails through
     * assertTrue if the condition is still false at the end.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and that
        // would throw here. The position must therefore be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The saved picture (after save -> PaySavePhotoActivity 1002). */
    static Bitmap saveAndOpen(android.app.Activity activity) throws Exception {
        // Save is tapped once storage permission is granted. The method then requires the next
        // started activity to be PaySavePhotoActivity with a TYPE_ADD_WATERMARK SavePhotoModel,
        // and decodes that model's photo path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.topbar_right_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it and consumes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySavePhotoActivity.class.getName(), next.getComponent().getClassName());
        SavePhotoModel model = (SavePhotoModel) next.getSerializableExtra("model");
        assertEquals(SavePhotoModel.TYPE_ADD_WATERMARK, model.getSaveType());
        return BitmapFactory.decodeFile(model.getPhotoPath());
    }

    /** The count of a picture's pixels in the text's blue, and their mean place as fractions of its width and height. */
    static float[] bluePixels(Bitmap bitmap) {
        // Index 0 counts matching pixels. Indexes 1 and 2 sum x and y and are later turned into
        // mean fractions. The text colour #0091FF (0,145,255) passes the test red<120, green<200,
        // blue>200. White fails on red and yellow fails on blue.
        float[] blue = new float[3];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) < 120 && Color.green(p) < 200 && Color.blue(p) > 200) {
                    blue[0]++;
                    blue[1] += x;
                    blue[2] += y;
                }
            }
        }
        // Each sum is divided by count times size. For example, 10 pixels whose x values sum to
        // 2100 on a width of 300 give 2100/(10*300) = 0.7. With no matching pixels the result is
        // 0/0, which is NaN.
        blue[1] /= blue[0] * bitmap.getWidth();
        blue[2] /= blue[0] * bitmap.getHeight();
        return blue;
    }

    @Test
    public void typedTextBecomesAStickerInColourAlphaAndDownloadedFontSavedOverThePhoto() throws Exception {
        UserManager.getInstance().saveUser(new User());
        AddWatermarkActivity activity = start(AddWatermarkActivity.class, photo(Color.WHITE));
        click(activity.findViewById(R.id.rvColor), 6); // #0091FF
        ((SeekBar) activity.findViewById(R.id.sbAlpha)).setProgress(80); // opacity in percent, as a drag sets it
        ((EditText) activity.findViewById(R.id.etContent)).setText("WATERMARK");
        activity.findViewById(R.id.ivFontConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        StickerView stickerView = activity.findViewById(R.id.stickerView);
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        assertEquals("WATERMARK", sticker.getText());
        assertEquals(Color.parseColor("#0091FF"), sticker.getTextColor());
        // An 80 percent setting becomes alpha 80*255/100 = 204 with integer division.
        assertEquals(80 * 255 / 100, sticker.getAlpha());

        click(activity.findViewById(R.id.rvFont), 1); // fetched from the OSS stand-in
        // The font arrives asynchronously. The test waits until the typeface is no longer DEFAULT
        // and then requires the downloaded font file to be non-empty.
        waitFor(() -> sticker.getTypeface() != Typeface.DEFAULT);
        assertTrue(new File(App.getContext().getFontDir(), "标题体/仓耳非白W05.ttf").length() > 0);

        View page = activity.findViewById(R.id.flPhotoPage); // the text dragged near the photo's bottom-right corner
        PointF c = sticker.getMappedCenterPoint();
        // One gesture runs DOWN at the sticker's mapped centre, then MOVE and UP at 70% of the
        // page width and 85% of its height. The test a == 0 matches ACTION_DOWN.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            stickerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == 0 ? c.x : page.getWidth() * .7f,
                    a == 0 ? c.y : page.getHeight() * .85f, 0));
        }
        // Touching the sticker loads its alpha back into sbAlpha as 80 percent.
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.sbAlpha)).getProgress()); // the touched sticker's alpha
        // The blue pixels on the rendered page are the reference. The saved file, which is 300 px
        // wide whatever the screen size, must place the text at the same fractions within 0.02.
        float[] screen = bluePixels(ImageUtils.getViewBitmap(page));
        Bitmap saved = saveAndOpen(activity);
        assertEquals(300, saved.getWidth());
        float[] inFile = bluePixels(saved);
        assertTrue(inFile[0] > 50);
        assertEquals(screen[1], inFile[1], .02);
        assertEquals(screen[2], inFile[2], .02);
        // The corner shows the white photo: red and blue are both above 245.
        assertTrue(Color.red(saved.getPixel(3, 3)) > 245 && Color.blue(saved.getPixel(3, 3)) > 245);
    }

    @Test
    public void emptyTextGivesATipAndNoSticker() throws Exception {
        // The same photo path is used for both activities.
        String path = photo(Color.WHITE);
        AddWatermarkActivity activity = start(AddWatermarkActivity.class, path);
        activity.findViewById(R.id.ivFontConfirm).performClick();
        assertTrue(((StickerView) activity.findViewById(R.id.stickerView)).isNoneSticker());
        // ShadowToast counts the toasts shown during this test, so exactly one tip came from the
        // empty confirm.
        assertEquals(1, ShadowToast.shownToastCount());

        AddWatermarkActivity1 activity1 = start(AddWatermarkActivity1.class, path);
        activity1.findViewById(R.id.ivFontConfirm).performClick();
        BaseLogoFragment fragment = (BaseLogoFragment) activity1.getSupportFragmentManager().findFragmentById(R.id.flPhotoContainer);
        assertTrue(fragment.getStickerView().isNoneSticker());
        // The empty confirm must leave no undo entry.
        assertTrue(!fragment.canUndo());
        // The tip's text is read from msg_dismiss_tv inside the toast's custom view.
        assertEquals("请输入内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_dismiss_tv)).getText().toString());
    }
}
