/*
 * Covers what follows editing: the pay-and-save screen for a non-VIP user, the plain save screen,
 * the saved-photo records and the VIP center. Shared helpers from ToolsTestSupport start screens,
 * log in, write photos, click views and dialog buttons, poll with waitFor and list saved files.
 * The private pay helper walks the agreement and pay-type dialogs to an unfinished payment, so the
 * user is still not VIP until StandIns marks the account. The records test builds PhotoEntity rows
 * directly with LitePal and reads the adapter back.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static com.talratia.inzboiehjo.zihghtz.activity.ToolsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.adapter.RecordAdapter;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.LoginCodeActivity;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.VipCenterActivity;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity;
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel;
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StandIns;

/** The pay/save screen (non-VIP and pay), the save screen, the records and the VIP center. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayAndRecordsTest {

    /** Agrees (through the agreement dialog the first time) and pays by the given type. */
    private static void pay(Activity screen, boolean firstTime, int payType) throws Exception {
        Thread.sleep(600); // past the fast-click guard
        click(screen, R.id.openVip);
        // The agreement dialog appears only on the first pay in a test; tvOpenVip in it accepts
        // and leads on to the pay-type dialog.
        if (firstTime) clickInDialog(ShadowDialog.getLatestDialog(), R.id.tvOpenVip, null);
        clickInDialog(ShadowDialog.getLatestDialog(), payType, null);
        // Each pay ends on the unfinished-payment toast, and the user must still not be VIP
        // afterward.
        waitFor(() -> "支付未完成".equals(toast()));
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void nonVipMeetsGoodsAndUnpaidBillingThenSavesOnceMadeVip() throws Exception {
        login(false);
        String path = photo(200, 100, false);
        Intent intent = new Intent(App.getContext(), PaySavePhotoActivity.class)
                .putExtra("model", new SavePhotoModel(path, true, SavePhotoModel.TYPE_PHOTO_ROTATE));
        ActivityController<PaySavePhotoActivity> controller = Robolectric.buildActivity(PaySavePhotoActivity.class, intent).setup();
        PaySavePhotoActivity screen = controller.get();
        RecyclerView goods = screen.findViewById(R.id.rvVipConfig);
        // Three goods are loaded after the screen starts; the default total is ¥68.0, and choosing
        // item 0 changes it to ¥19.9.
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        assertEquals("¥68.0", ((TextView) screen.findViewById(R.id.tvTotalPrice)).getText().toString());
        // A non-VIP sees the watermark and has no save button, and neither failed pay reveals the
        // button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivWatermark).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivSave).getVisibility());
        clickItem(screen, R.id.rvVipConfig, 0);
        assertEquals("¥19.9", ((TextView) screen.findViewById(R.id.tvTotalPrice)).getText().toString());
        pay(screen, true, R.id.tv_pay_type_alipay);
        pay(screen, false, R.id.tv_pay_type_wechat);
        assertEquals(View.GONE, screen.findViewById(R.id.ivSave).getVisibility());

        // Once StandIns marks the account VIP, pausing and resuming the screen makes it save and
        // close.
        StandIns.markVip("13800000000", true);
        controller.pause().resume(); // back from paying: the user is read again
        waitFor(screen::isFinishing);
        assertTrue(UserManager.getInstance().isVip());
        // The photo's pixel at (10, 10) reads near pure red, so no watermark was drawn over it.
        int pixel = BitmapFactory.decodeFile(saved()[0].getPath()).getPixel(10, 10);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15 && Color.blue(pixel) < 15); // no watermark
    }

    @Test
    public void saveScreenNeedsALogin() throws Exception {
        login(false);
        // Logging out after the login leaves no user, so starting the pay-save screen sends the
        // caller to the code login instead.
        UserManager.getInstance().logout();
        // A bare Activity serves only as the caller whose started Intent can be read.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PaySavePhotoActivity.Companion.start(from, new SavePhotoModel(photo(20, 10, false), 100, 50));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savePhotoWritesTheWatermarkForANonVip() throws Exception {
        login(false);
        Intent intent = new Intent(App.getContext(), SavePhotoActivity.class)
                .putExtra("model", new SavePhotoModel(photo(200, 100, false), true, SavePhotoModel.TYPE_PHOTO_ROTATE));
        SavePhotoActivity screen = start(SavePhotoActivity.class, intent);
        // Save is pressed only after the preview has a drawable.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.show_img)).getDrawable() != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivWatermark).getVisibility());
        click(screen, R.id.ivSave);
        waitFor(screen::isFinishing);
        int pixel = BitmapFactory.decodeFile(saved()[0].getPath()).getPixel(10, 10);
        // red under the see-through grey watermark
        assertTrue(Color.red(pixel) < 230 && Color.green(pixel) > 25 && Color.blue(pixel) > 25);
    }

    /** An unreadable photo: the preparation ends its loading with a tip, and save has nothing to write. */
    @Test
    public void savePhotoOfAnUnreadableFileEndsTheLoadingAndSavesNothing() throws Exception {
        login(false);
        File broken = new File(App.getContext().getCacheDir(), "broken.png");
        // Text bytes in a .png file cannot be decoded as a picture.
        Files.write(broken.toPath(), "not a picture".getBytes());
        SavePhotoActivity screen = start(SavePhotoActivity.class, new Intent(App.getContext(), SavePhotoActivity.class)
                .putExtra("model", new SavePhotoModel(broken.getPath(), true, SavePhotoModel.TYPE_PHOTO_ROTATE)));
        // The first toast ends the preparation, and the loading dialog must not be left showing.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Resetting the toasts means the next text read comes from the save click alone.
        ShadowToast.reset();
        click(screen, R.id.ivSave);
        // Save shows a failure toast, keeps the dialog closed and leaves the screen open.
        assertEquals("处理失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    /**
     * Saves a row for a fresh photo; with keepFile false the file is deleted after the save,
     * leaving a row that points at no file.
     */
    private static PhotoEntity record(String name, boolean keepFile) throws Exception {
        PhotoEntity entity = new PhotoEntity();
        entity.setFilePath(photo(20, 30, false));
        entity.setName(name);
        entity.save();
        if (!keepFile) new File(entity.getFilePath()).delete();
        return entity;
    }

    @Test
    public void recordsListNewestFirstDropMissingFilesAndDeleteAfterConfirm() throws Exception {
        new File(App.getContext().getApplicationInfo().dataDir, "databases").mkdirs();
        // Rows are saved from oldest to newest, with the middle one's file removed.
        PhotoEntity older = record("older", true);
        record("gone", false);
        PhotoEntity newer = record("newer", true);
        RecordActivity screen = start(RecordActivity.class, new Intent(App.getContext(), RecordActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv);
        RecordAdapter adapter = (RecordAdapter) list.getAdapter();
        // The list shows the two rows that still have files, newest first. The database also drops
        // to two rows, so the row without a file is removed on load.
        assertEquals(2, adapter.getData().size());
        assertEquals("newer", adapter.getData().get(0).getName());
        assertEquals("older", adapter.getData().get(1).getName());
        assertEquals(2, LitePal.findAll(PhotoEntity.class).size());

        // Deleting the top row needs the "确定" button of the confirm dialog; then that row and its
        // file are gone while the older one stays.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickInDialog(confirm, 0, "确定");
        assertEquals(1, adapter.getData().size());
        assertEquals("older", adapter.getData().get(0).getName());
        assertFalse(new File(newer.getFilePath()).exists());
        assertEquals(1, LitePal.findAll(PhotoEntity.class).size());

        // A new row is not shown until an EventBusBean with code 10000 is posted; the list then
        // reloads with it on top.
        record("latest", true);
        EventBus.getDefault().post(new EventBusBean(10000));
        idle();
        assertEquals("latest", adapter.getData().get(0).getName());
        assertTrue(new File(older.getFilePath()).exists());
    }

    @Test
    public void vipCenterListsGoodsAndPaysUnpaid() throws Exception {
        login(false);
        VipCenterActivity screen = start(VipCenterActivity.class, new Intent(App.getContext(), VipCenterActivity.class));
        RecyclerView goods = screen.findViewById(R.id.rvVipConfig);
        // Three goods load, and the first, "永久会员", is chosen by default; tapping item 1 selects
        // "季度会员".
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        assertEquals("永久会员", screen.getVipGoods().getAccName());
        clickItem(screen, R.id.rvVipConfig, 1);
        assertEquals("季度会员", screen.getVipGoods().getAccName());
        // An unfinished pay leaves the center open.
        pay(screen, true, R.id.tv_pay_type_wechat);
        assertFalse(screen.isFinishing());
    }
}
