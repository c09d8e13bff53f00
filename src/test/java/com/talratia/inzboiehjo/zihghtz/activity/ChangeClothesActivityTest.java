/*
 * Tests ChangeClothesActivity on a plain 60x80 portrait in the PHOTO colour. The tests cover
 * choosing clothes from recycler_woman, erasing with a stroke across fl_edit, undo and redo,
 * saving through item_ok to PaySavePhotoActivity, and the order of back-button steps. The helpers
 * advance the main looper by fixed amounts of time rather than waiting on conditions, so every
 * step's posted work gets a set 10, 100 or 500 ms. The WOMAN and CHILD constants are the colours
 * the tests expect 10 px above the bottom middle of the picture once those clothes are shown,
 * compared within assertColor's tolerance.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static com.talratia.inzboiehjo.zihghtz.activity.ChangePicBgActivityTest.assertColor;
import static com.talratia.inzboiehjo.zihghtz.activity.ChangePicBgActivityTest.pickOnHome;
import static com.talratia.inzboiehjo.zihghtz.activity.ChangePicBgActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity;
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel;
import com.talratia.inzboiehjo.zihghtz.view.EraserImageView;
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeClothesActivityTest {
    static final int PHOTO = Color.rgb(240, 220, 40);
    static final int WOMAN01 = 0xFFB223A2, WOMAN03 = 0xFFE52DCA, CHILD01 = 0xFFB2A823;

    static String portrait() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        // Every call overwrites the same portrait.png in the cache dir.
        File file = new File(App.getContext().getCacheDir(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static ChangeClothesActivity open(Intent intent) {
        ChangeClothesActivity activity = Robolectric.buildActivity(ChangeClothesActivity.class, intent).setup().get();
        // The 100 ms idle lets the activity's posted start-up work run before the test acts.
        idle(100);
        return activity;
    }

    static ChangeClothesActivity open() throws Exception {
        return open(new Intent().putExtra("path", portrait()));
    }

    static void idle(long ms) {
        // idleFor moves the looper clock forward and runs the tasks that become due within ms,
        // including delayed ones that idle() alone would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void pick(ChangeClothesActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_woman);
        // The list scrolls first so the row's view holder exists. Otherwise
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.scrollToPosition(position);
        idle(10);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(10);
    }

    /** A stroke across the edit area at height y (in the area's own pixels). */
    static void erase(View area, float y) {
        // DOWN at x=0, MOVE to the full width, UP there, all stamped with time t: one horizontal
        // stroke at height y.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, area.getWidth(), y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, area.getWidth(), y, 0));
    }

    static void click(ChangeClothesActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    @Test
    public void clothesErasedUndoneAndRedoneShowInTheSavedPicture() throws Exception {
        User user = new User();
        user.setUserId("1");
        // The save runs with a User whose id is "1" stored in UserManager, and with storage
        // permission granted on the app context.
        UserManager.getInstance().saveUser(user);
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ChangeClothesActivity activity = open(pickOnHome(R.id.ivChangeClothes, portrait()));
        assertNull(shadowOf(activity).getNextStartedActivity());     // opening saves nothing

        // The picks, the stroke and the undo/redo taps are replayed in this exact order, and the
        // assertions below pin the picture that order must produce.
        pick(activity, 1);
        pick(activity, 2);
        click(activity, R.id.qib_graffiti);
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(35);
        View area = activity.findViewById(R.id.fl_edit);
        erase(area, 40);
        click(activity, R.id.ib_right);
        click(activity, R.id.qib_redo);
        click(activity, R.id.qib_undo);
        click(activity, R.id.qib_redo);

        click(activity, R.id.item_ok);
        // This waitFor comes from ChangePicBgActivityTest and returns the first non-null started
        // intent.
        Intent next = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PaySavePhotoActivity.class.getName(), next.getComponent().getClassName());
        SavePhotoModel model = (SavePhotoModel) next.getSerializableExtra("model");
        assertEquals(SavePhotoModel.TYPE_MODIFY_CLOTHES, model.getSaveType());
        Bitmap saved = BitmapFactory.decodeFile(model.getPhotoPath());
        int mid = saved.getWidth() / 2;
        assertColor(Color.BLACK, saved.getPixel(mid, 40 + 15));       // erased, 15 px off the stroke
        assertColor(PHOTO, saved.getPixel(mid, 40 + 35));
        // The bottom middle of the saved picture must show WOMAN01's colour.
        assertColor(WOMAN01, saved.getPixel(mid, saved.getHeight() - 10));

        List<PhotoEntity> rows = LitePal.findAll(PhotoEntity.class);
        // The last PhotoEntity row in LitePal must point at the saved file.
        assertEquals(model.getPhotoPath(), rows.get(rows.size() - 1).getFilePath());
    }

    @Test
    public void undoAfterSwitchingGenderBringsBackTheOtherGendersClothes() throws Exception {
        ChangeClothesActivity activity = open();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // Clothes 3 are picked, then the child tab is opened and clothes 1 picked. After a redo
        // the bitmap still shows WOMAN03 at the bottom, and one undo then shows CHILD01.
        pick(activity, 3);
        click(activity, R.id.qtv_child);
        pick(activity, 1);
        click(activity, R.id.qib_redo);
        // createBitmap renders the sticker view's current content, which is read 10 px above the
        // bottom middle.
        Bitmap shown = stickers.createBitmap();
        assertColor(WOMAN03, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 10));
        click(activity, R.id.qib_undo);
        shown = stickers.createBitmap();
        assertColor(CHILD01, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 10));
    }

    @Test
    public void backClosesTheEraserPanelFirstThenAsksBeforeLeaving() throws Exception {
        ChangeClothesActivity activity = open();
        EraserImageView eraser = activity.findViewById(R.id.eraser_image);
        View panel = activity.findViewById(R.id.cl_draw);
        // The graffiti button opens the cl_draw panel, and a stroke then turns erasing on.
        click(activity, R.id.qib_graffiti);
        assertEquals(View.VISIBLE, panel.getVisibility());
        erase(activity.findViewById(R.id.fl_edit), 40);
        assertTrue(eraser.isDoErase());

        // The first back closes the panel and stops erasing without finishing. The second back
        // shows a QMUIDialog instead of leaving.
        activity.onBackPressed();
        idle(500);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(eraser.isDoErase());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QMUIDialog && dialog.isShowing());
        List<View> actions = new ArrayList<>();
        collectClickable(dialog.getWindow().getDecorView(), actions);
        // The last clickable leaf in the dialog's view tree is tapped, and the test expects it to
        // confirm leaving. Adding or reordering dialog actions changes which view this taps.
        actions.get(actions.size() - 1).performClick();
        idle(500);
        assertTrue(activity.isFinishing());
    }

    static void collectClickable(View view, List<View> into) {
        // A clickable view is collected only when it has no children. Clickable groups with
        // children are skipped but still searched, depth-first in child order.
        if (view.isClickable() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectClickable(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
