/*
 * Exercises the ID-photo flow from taking or picking a photo, through cut-out and editing, to the
 * handoff to the pay-and-save screen. It runs under Robolectric with native graphics, so real
 * bitmaps are drawn and read. Helpers build the one-inch spec (295 by 413 pixels, 25 by 35
 * printed) and write a checkered person block onto a white or transparent ground. Each activity is
 * started with that spec and a photo path. StandIns.start() runs once before any test, and waitFor
 * polls while draining the looper so work finished off the main thread is seen. Tests drive views
 * by clicks, touches and seek-bar drags, then read back started Intents, toasts, dialogs, bitmaps
 * and LitePal rows.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static com.talratia.inzboiehjo.zihghtz.activity.ToolsTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.ui.MediaPickerActivity;
import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.adapter.ChangeAdapter;
import com.talratia.inzboiehjo.zihghtz.adapter.ColorAdapter1;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity;
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel;
import com.talratia.inzboiehjo.zihghtz.view.EraserImageView;
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPhotoTest {
    /**
     * The two colours alternate in 4-pixel squares inside the person block, so a cut-out, crop or
     * erase can be checked pixel by pixel against a known colour.
     */
    private static final int PERSON = Color.rgb(200, 60, 40), PERSON2 = Color.rgb(90, 160, 220);

    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /**
     * Every started activity receives this spec under "IdPhotoModel"; the edit screen's save is
     * later expected at its 295 by 413 electronic size.
     */
    private static IdPhotoModel spec() {
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle("一寸");
        model.setElectronicWidth(295);
        model.setElectronicHeight(413);
        model.setPrintingWidth(25);
        model.setPrintingHeight(35);
        return model;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about ten seconds, draining the main looper each
     * time so results posted back from background work are delivered. A last drain and the
     * assertion fail the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A photo of a person (a checked block) on a plain white ground, or (cutOut) on nothing. */
    private static String photo(boolean cutOut) throws Exception {
        // The picture is 90 by 120 pixels; the block spans x 20 to 69 and y 30 to 119, so it
        // reaches the bottom edge and leaves background on the left, right and top.
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(cutOut ? Color.TRANSPARENT : Color.WHITE);
        for (int y = 30; y < 120; y++) {
            for (int x = 20; x < 70; x++) {
                // Worked example: at (21, 31), x/4 is 5 and y/4 is 7, their sum 12 is even, so the
                // pixel is PERSON, which later cut-out and eraser checks expect.
                bitmap.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? PERSON : PERSON2);
            }
        }
        // nanoTime in the name keeps each call's file distinct, so several photos in one test
        // never overwrite each other.
        File file = new File(App.getContext().getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Every screen gets the same spec and the given path under "path"; the drain after setup lets
     * work posted during creation finish before views are read.
     */
    private static <T extends Activity> T start(Class<T> type, String path) {
        Intent intent = new Intent(App.getContext(), type).putExtra("IdPhotoModel", spec()).putExtra("path", path);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The row at that position must be laid out, since findViewHolderForAdapterPosition returns
     * null for a row that is not, and the click would then throw.
     */
    private static void clickItem(Activity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Grants on the application context's shadow, so permission checks made later by an activity
     * see them.
     */
    private static void grant(String... permissions) {
        shadowOf(App.getContext()).grantPermissions(permissions);
    }

    @Test
    public void takePhotoOrPickOneBothReachSuccess() throws Exception {
        // Both permissions are granted before start, so the no-permission notice stays hidden and
        // the shutter works at once.
        grant(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        PhotographActivity activity = start(PhotographActivity.class, null);
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoPermission).getVisibility());
        activity.findViewById(R.id.qib_photograph).performClick();
        idle();
        // The shutter goes straight to SuccessActivity with the saved shot's path.
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), shot.getComponent().getClassName());
        Bitmap taken = BitmapFactory.decodeFile(shot.getStringExtra("path"));
        View topBar = activity.findViewById(R.id.topBar);
        // The shot is cropped to the camera frame's width and to a height of cl1's y less the top
        // bar's height.
        assertEquals(activity.findViewById(R.id.fl_camera).getWidth(), taken.getWidth());
        assertEquals((int) (activity.findViewById(R.id.cl1).getY() - topBar.getHeight()), taken.getHeight());

        // The picked picture is moved into the app's external Pictures folder, so the media picker
        // finds it as the only item there.
        String picked = photo(false);
        File album = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File inAlbum = new File(album, "picked.png");
        assertTrue(new File(picked).renameTo(inAlbum));
        activity.findViewById(R.id.qib_ablum).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, request.intent).setup().get();
        // The grid is reached by position: it is the second child of the content view's first
        // child.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Position 0 picks the single picture in the album.
        grid.performItemClick(null, 0, 0);
        // The picker's own result code and Intent are fed back to the photograph screen as if it
        // had returned.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), pick.getComponent().getClassName());
        // The album file's path is handed on, and the spec's title travels with it.
        assertEquals(inAlbum.getPath(), pick.getStringExtra("path"));
        assertEquals("一寸", ((IdPhotoModel) pick.getParcelableExtra("IdPhotoModel")).getTitle());
    }

    @Test
    public void cameraNeedsPermissionAndGuidesFollowTheKind() throws Exception {
        // No permission is granted here, so the notice is shown from the start.
        PhotographActivity activity = start(PhotographActivity.class, null);
        View noPermission = activity.findViewById(R.id.tvNoPermission);
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        // Tapping the shutter without permission starts nothing. Tapping the notice asks for the
        // permission, and the following null shows that this request was the only activity
        // started.
        activity.findViewById(R.id.qib_photograph).performClick();
        noPermission.performClick();
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        // After the grant, a tap on the notice hides it and adds one child to the camera frame.
        grant(Manifest.permission.CAMERA);
        Thread.sleep(250); // the button takes no second tap within 200 ms
        noPermission.performClick();
        idle();
        assertEquals(View.GONE, noPermission.getVisibility());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fl_camera)).getChildCount());

        // qib_position and then qtv_man make clt_position visible; choosing position 2 of that
        // list sets img_m2 on img_position and hides clt_position again.
        activity.findViewById(R.id.qib_position).performClick();
        activity.findViewById(R.id.qtv_man).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clt_position).getVisibility());
        clickItem(activity, R.id.recycler_woman, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_position).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clt_position).getVisibility());
        assertEquals(R.mipmap.img_m2, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.img_position))
                .getDrawable()).getCreatedFromResId());
    }

    /** Appearance mode crops above its own bottom bar; a photo the camera could not make ends the loading. */
    @Test
    public void appearanceModeCropsAboveItsBarAndAMissingPhotoEndsTheLoading() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Appearance mode is set by the "is_appearance" extra, and no path is passed.
        Intent intent = new Intent(App.getContext(), PhotographActivity.class).putExtra("IdPhotoModel", spec())
                .putExtra("is_appearance", true);
        PhotographActivity activity = Robolectric.buildActivity(PhotographActivity.class, intent).setup().get();
        idle();
        // This mode has its own shutter, qib_photograph1, and crops the height to clt_ap's y less
        // the top bar's height.
        activity.findViewById(R.id.qib_photograph1).performClick();
        idle();
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), shot.getComponent().getClassName());
        int bar = (int) activity.findViewById(R.id.clt_ap).getY() - activity.findViewById(R.id.topBar).getHeight();
        assertEquals(bar, BitmapFactory.decodeFile(shot.getStringExtra("path")).getHeight());

        ((ViewGroup) activity.findViewById(R.id.fl_camera)).getChildAt(0).layout(0, 0, 0, 0); // no frame to take
        // With nothing to capture, the second press must start no activity and must not leave the
        // loading dialog showing.
        activity.findViewById(R.id.qib_photograph1).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nextCutsOutThePhotoAndOpensEdit() throws Exception {
        SuccessActivity activity = start(SuccessActivity.class, photo(false));
        // qib2 starts the cut-out, whose result arrives off the main thread, so the started Intent
        // is polled for.
        activity.findViewById(R.id.qib2).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        Bitmap cut = BitmapFactory.decodeFile(edit.getStringExtra("path"));
        // (5, 5) lies outside the person block, so the white ground must now be fully transparent,
        // while (21, 31) keeps its PERSON colour.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(PERSON, cut.getPixel(21, 31));
        // Success closes itself once Edit is opened.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cutOutErrorsAndNoNetworkLeaveSuccessOpen() throws Exception {
        // An empty file named note.txt cannot be decoded as a picture, so the cut-out fails.
        File notAnImage = new File(App.getContext().getCacheDir(), "note.txt");
        new FileOutputStream(notAnImage).close();
        SuccessActivity activity = start(SuccessActivity.class, notAnImage.getPath());
        View loading = activity.findViewById(R.id.loding);
        activity.findViewById(R.id.qib2).performClick();
        // Failure shows as the loading view going back to gone; the toast's own text view then
        // holds the failure message.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("人像获取失败，请稍后重试~", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.msg_dismiss_tv)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both reported as disconnected, so the network check fails before
        // any cut-out starts.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.qib2).performClick();
        idle();
        // With no network only a plain toast is shown; loading stays gone, nothing is started and
        // Success remains open.
        assertEquals("网络不可用，请连接网络~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eraserInEditWorksThroughTheStickersAndItsResultStays() throws Exception {
        // A photo on a transparent ground, as a cut-out would leave it, opens Edit.
        EditActivity activity = start(EditActivity.class, photo(true));
        EraserImageView eraser = activity.findViewById(R.id.eraser_image);
        View stickers = activity.findViewById(R.id.sticker_view);
        activity.findViewById(R.id.rb_change).performClick();
        View graffiti = activity.findViewById(R.id.qib_graffiti), undo = activity.findViewById(R.id.ib_undo);
        // The graffiti button opens the draw panel cl_draw; touches then go to the sticker view
        // that lies over the eraser image.
        graffiti.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_draw).getVisibility());
        // Each stroke runs at mid-height across the full width: ACTION_DOWN is 0, so it starts at
        // x 0, and the move and up events end at the right edge.
        float y = stickers.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 0 : stickers.getWidth(), y, 0));
        }
        // The stroke reaches the eraser through the stickers, and the undo button is marked
        // selected while there is an erase to undo.
        assertTrue(eraser.isDoErase());
        assertTrue(undo.isSelected());
        // Undo clears the erase and deselects the button; a second, identical stroke is then drawn
        // and kept.
        undo.performClick();
        assertFalse(eraser.isDoErase());
        assertFalse(undo.isSelected());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 0 : stickers.getWidth(), y, 0));
        }
        // ib_right followed by two graffiti taps leaves drawing mode with the second erase still
        // in the bitmap.
        activity.findViewById(R.id.ib_right).performClick();
        graffiti.performClick();
        graffiti.performClick();
        idle();
        assertFalse(eraser.isDoErase());
        // The centre pixel (45, 60) was PERSON (11 plus 15 is even) and is now transparent; (20,
        // 119) keeps PERSON, since 5 plus 29 is even.
        assertEquals(0, Color.alpha(eraser.getBitmap().getPixel(45, 60)));
        assertEquals(PERSON, eraser.getBitmap().getPixel(20, 119));

        // qtv_child switches the clothes list to a 40-item set whose last item, at index 39, is
        // ic_change_er39.
        activity.findViewById(R.id.qtv_child).performClick();
        ChangeAdapter clothes = (ChangeAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_woman)).getAdapter();
        assertEquals(40, clothes.getItemCount());
        assertEquals(R.mipmap.ic_change_er39, (int) clothes.getItem(39));
    }

    @Test
    public void undoAndRedoOfAColourSelectTheColourTheyRestore() throws Exception {
        EditActivity activity = start(EditActivity.class, photo(true));
        // Swatch 2 and then swatch 4 are chosen, giving two colour steps in the history.
        clickItem(activity, R.id.rv_color, 2);
        clickItem(activity, R.id.rv_color, 4);
        ColorAdapter1 colors = (ColorAdapter1) ((RecyclerView) activity.findViewById(R.id.rv_color)).getAdapter();
        // On this screen qib_redo acts as undo: it restores swatch 2's colour and moves the
        // adapter's check back to position 2. qib_undo then redoes, back to swatch 4.
        activity.findViewById(R.id.qib_redo).performClick();
        assertEquals(Color.parseColor("#FD0203"), background(activity));
        assertEquals(2, colors.getBaseCheckPosition());
        activity.findViewById(R.id.qib_undo).performClick();
        assertEquals(Color.parseColor("#A11C12"), background(activity));
        assertEquals(4, colors.getBaseCheckPosition());
    }

    /** Whitening, the slider's first mode, is undone too, and undoing a smoothing keeps it. */
    @Test
    public void undoOfBeautyBringsBackWhiteningAndItsSlider() throws Exception {
        EditActivity activity = start(EditActivity.class, photo(true));
        EraserImageView eraser = activity.findViewById(R.id.eraser_image);
        SeekBar beauty = activity.findViewById(R.id.sb_beauty);
        // Whole images are compared with sameAs, since the beauty filters change the eraser's
        // bitmap only after the waits.
        Bitmap original = eraser.getBitmap();
        click(activity, R.id.rb_beauty);
        drag(beauty, 50);
        waitFor(() -> !eraser.getBitmap().sameAs(original));
        Bitmap whitened = eraser.getBitmap();
        // iv2_face switches the slider to smoothing; iv2_beauty switches it back before undoing.
        click(activity, R.id.iv2_face);
        drag(beauty, 60);
        waitFor(() -> !eraser.getBitmap().sameAs(whitened));
        click(activity, R.id.iv2_beauty);
        View undo = activity.findViewById(R.id.qib_redo);
        // The first undo drops the smoothing, and the slider shows the whitening level of 50; the
        // second drops the whitening and returns the slider to 0.
        undo.performClick();
        waitFor(() -> eraser.getBitmap().sameAs(whitened));
        assertEquals(50, beauty.getProgress());
        undo.performClick();
        waitFor(() -> eraser.getBitmap().sameAs(original));
        assertEquals(0, beauty.getProgress());
    }

    /**
     * setProgress alone reports onProgressChanged with fromUser false, so the start and stop
     * callbacks are called around it as a user drag would.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void clothesUndoAndRedoAcrossListsBringBackTheStickerThatWasOn() throws Exception {
        EditActivity activity = start(EditActivity.class, photo(true));
        click(activity, R.id.rb_change);
        // Woman item 3 is put on; then the list is switched to the child set and item 2 is chosen,
        // both through the same recycler_woman view.
        clickItem(activity, R.id.recycler_woman, 3);
        click(activity, R.id.qtv_child);
        clickItem(activity, R.id.recycler_woman, 2);
        // Undo brings back the woman sticker even though the child list is showing. Redo brings
        // back the child item and re-checks position 2 in the adapter now shown.
        click(activity, R.id.qib_redo);
        assertClothes(activity, R.mipmap.ic_sticker_woman03);
        click(activity, R.id.qib_undo);
        assertClothes(activity, R.mipmap.ic_change_er02);
        RecyclerView list = activity.findViewById(R.id.recycler_woman);
        assertEquals(2, ((ChangeAdapter) list.getAdapter()).getBaseCheckPosition());
    }

    /**
     * Compares one pixel: the clothes resource at (60, 58) against the sticker view's render at
     * its bottom centre, two rows above the edge.
     */
    private static void assertClothes(Activity activity, int resId) {
        Bitmap shown = ((StickerView) activity.findViewById(R.id.sticker_view)).createBitmap();
        Bitmap clothes = BitmapFactory.decodeResource(activity.getResources(), resId);
        assertEquals(clothes.getPixel(60, 58), shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 2));
    }

    /**
     * Reads the colour of bg_color_view's background, which these tests expect to be a
     * ColorDrawable.
     */
    private static int background(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.bg_color_view).getBackground()).getColor();
    }

    @Test
    public void editUndoRedoAndSave() throws Exception {
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        EditActivity activity = start(EditActivity.class, photo(true));
        EraserImageView eraser = activity.findViewById(R.id.eraser_image);
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        Bitmap original = eraser.getBitmap();
        // #438DDB is the background before any swatch is chosen.
        assertEquals(Color.parseColor("#438DDB"), background(activity));

        clickItem(activity, R.id.rv_color, 2);
        assertEquals(Color.parseColor("#FD0203"), background(activity));
        activity.findViewById(R.id.rb_beauty).performClick();
        activity.findViewById(R.id.iv2_face).performClick();
        drag(activity.findViewById(R.id.sb_beauty), 60);
        waitFor(() -> !eraser.getBitmap().sameAs(original));
        activity.findViewById(R.id.rb_change).performClick();
        idle();
        clickItem(activity, R.id.recycler_woman, 1);
        assertFalse(stickers.isNoneSticker());

        // Named for their roles: here qib_redo undoes and qib_undo redoes.
        View undo = activity.findViewById(R.id.qib_redo), redo = activity.findViewById(R.id.qib_undo);
        // Three undos walk back in reverse order: the sticker, then the smoothing, then the
        // colour, after which undo is disabled.
        undo.performClick();
        assertTrue(stickers.isNoneSticker());
        undo.performClick();
        assertTrue(eraser.getBitmap().sameAs(original));
        undo.performClick();
        assertEquals(Color.parseColor("#438DDB"), background(activity));
        assertFalse(undo.isEnabled());
        // Three redos replay the colour, the smoothing and the sticker in that order; the
        // smoothing needs the wait, and redo is disabled at the end.
        redo.performClick();
        assertEquals(Color.parseColor("#FD0203"), background(activity));
        redo.performClick();
        waitFor(() -> !eraser.getBitmap().sameAs(original));
        redo.performClick();
        idle();
        assertFalse(stickers.isNoneSticker());
        assertFalse(redo.isEnabled());

        // Saving a user with id "1" first lets the save go on to the pay screen.
        User user = new User();
        user.setUserId("1");
        UserManager.getInstance().saveUser(user);
        activity.findViewById(R.id.qiv_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySavePhotoActivity.class.getName(), pay.getComponent().getClassName());
        // The model carries TYPE_PHOTO_EDIT and a file rendered at the spec's 295 by 413 pixels.
        SavePhotoModel model = (SavePhotoModel) pay.getSerializableExtra("model");
        assertEquals(SavePhotoModel.TYPE_PHOTO_EDIT, model.getSaveType());
        Bitmap saved = BitmapFactory.decodeFile(model.getPhotoPath());
        assertEquals(295, saved.getWidth());
        assertEquals(413, saved.getHeight());
        // (2, 2) is plain background, so it shows the chosen red; (147, 405) is near the bottom
        // centre, where the clothes of woman item 1 are drawn.
        ChangePicBgActivityTest.assertColor(Color.parseColor("#FD0203"), saved.getPixel(2, 2));
        Bitmap clothes = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_sticker_woman01);
        ChangePicBgActivityTest.assertColor(clothes.getPixel(60, 58), saved.getPixel(147, 405));
        // The save also writes a PhotoEntity row; the last row is taken as the new one and must
        // match the file, the width and the colour.
        List<PhotoEntity> rows = LitePal.findAll(PhotoEntity.class);
        PhotoEntity row = rows.get(rows.size() - 1);
        assertEquals(model.getPhotoPath(), row.getFilePath());
        assertEquals(295, row.getWidth());
        assertEquals(Color.parseColor("#FD0203"), row.getBgColor());
    }
}
