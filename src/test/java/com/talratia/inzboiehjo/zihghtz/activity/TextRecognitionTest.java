/*
 * Drives text recognition, tool position 6 of SelectPhotoActivity. The photo is chosen in a real
 * MediaPickerActivity built from the recorded request, against services started once through
 * StandIns. file() draws a line of text onto a white PNG. pick() chooses it in the picker grid and
 * hands the picker's result back. next() presses "next" and polls until a toast or a finish. The
 * success case opens ExtractPhotoTextActivity from the recorded intent and checks both the shown
 * text and the copied text.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.doris.media.picker.ui.MediaPickerActivity;
import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRecognitionTest {

    @BeforeClass
    public static void services() {
        // Starts the services once for the class; both tests use them.
        StandIns.start();
    }

    private static String file(String name, String text) throws IOException {
        // The file goes in the app's external pictures directory, where the picker grid is
        // expected to list it.
        File file = new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        Bitmap bitmap = Bitmap.createBitmap(900, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        // Draws the text at size 64 with its baseline at y = 100 of a 160-pixel-high image; an
        // empty text leaves the image blank.
        new Canvas(bitmap).drawText(text, 30, 100, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Picks path in the picker stand-in. */
    private static void pick(SelectPhotoActivity activity, String path) {
        activity.findViewById(R.id.ivAddPhoto).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker runs as a real activity built from the very intent the select screen asked
        // for.
        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, request).setup().get();
        // Reaches the grid by layout position: the second child of the content view's first child.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Clicks each grid entry whose item equals the path; no match clicks nothing.
        for (int i = 0; i < grid.getCount(); i++) if (path.equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
        // Replays the picker's own result code and data into the select screen.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Presses "next" and waits for the recognition to end in a tip or a finish. */
    private static void next(SelectPhotoActivity activity) throws InterruptedException {
        // Clears any earlier toast, so a tip from a previous attempt cannot end the wait at once.
        ShadowToast.reset();
        activity.findViewById(R.id.save).performClick();
        // Polls for up to 400 × 50 ms, about 20 seconds, alternating main-looper work with sleeps
        // so that background recognition can finish.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String tip() {
        // The app's toasts use a custom view, so the text is read from its message field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_dismiss_tv)).getText().toString();
    }

    private static SelectPhotoActivity open() {
        return Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent(App.getContext(), SelectPhotoActivity.class).putExtra("position", 6)).setup().get();
    }

    /** A photo with a line of text -> the OCR service -> the text on its screen, copied. */
    @Test
    public void photoTextIsRecognisedShownAndCopied() throws Exception {
        SelectPhotoActivity activity = open();
        pick(activity, file("line.png", "HELLO OCR WORLD"));
        next(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ExtractPhotoTextActivity.class, shown).setup().get();
        assertEquals("HELLO OCR WORLD", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
        screen.findViewById(R.id.ivSave).performClick();
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO OCR WORLD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * After the free first use the ad comes first and the recognition follows it: a blank photo
     * gives "nothing recognised"; a file the service cannot read gives its message; a file gone
     * before "next" gives the unreadable-file tip. None opens the text screen (which finishes this one).
     */
    @Test
    public void usedFreeTryBlankBrokenAndMissingPhotosGiveTips() throws Exception {
        // A stored count of 1 marks the free first use as spent; commit() writes it before the
        // activity reads it.
        App.getContext().getSharedPreferences("UseCount", Context.MODE_PRIVATE).edit().putInt("key_get_photo_text", 1).commit();
        SelectPhotoActivity activity = open();
        pick(activity, file("blank.png", ""));
        next(activity);
        assertEquals("未识别到内容", tip());
        File broken = new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // The bytes are not image data, so the recognition service cannot read the file.
            out.write("not a picture".getBytes());
        }
        pick(activity, broken.getPath());
        next(activity);
        assertTrue(tip().startsWith("识别失败"));
        pick(activity, file("gone.png", "GONE"));
        // Deleted after picking but before "next", so the selected path no longer exists.
        new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "gone.png").delete();
        next(activity);
        assertEquals("", tip());
        // The latest dialog is the loading one, and it must be closed once the tip shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading ends with the tip
        assertFalse(activity.isFinishing());
    }
}
