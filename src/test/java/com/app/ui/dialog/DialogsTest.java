/*
 * Robolectric tests of the app's dialogs: texts and colours from the show arguments, button
 * callbacks and dismissal, BaseDialog window sizing, the half-second tap filter, and which dialogs
 * close on back. Callbacks append to the shared calls list, so one list assertion checks both what
 * fired and in what order.
 */
package com.app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity;
import com.talratia.inzboiehjo.zihghtz.base.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private AppCompatActivity activity;
    /**
     * Every listener under test appends here; the tests read its contents and its size.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup drives the activity to the resumed state so dialogs can attach to its window.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private ConfirmDialog.ConfirmDialogListener confirmListener() {
        return new ConfirmDialog.ConfirmDialogListener() {
            // Records whether the dialog was still showing when the listener ran; "right true"
            // shows the callback runs before the dialog is dismissed.
            @Override public void onLeftClick(ConfirmDialog dialog) { calls.add("left " + dialog.isShowing()); }
            @Override public void onRightClick(ConfirmDialog dialog) { calls.add("right " + dialog.isShowing()); }
        };
    }

    /** Each dialog opens with its layout and texts, and its buttons call back. */
    @Test
    public void eachDialogOpensWithItsTextsAndItsButtonsCallBack() {
        ConfirmDialog.Companion.show(activity, "Title", "Content", "No", R.color.black, "Yes", R.color.text_blue, confirmListener());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Title", "Content", "No", "Yes"), Arrays.asList(text(confirm, R.id.tvTitle),
                text(confirm, R.id.tvContent), text(confirm, R.id.tvLeftBtn), text(confirm, R.id.tvRightBtn)));
        // The colour argument is a resource id, so the expected value is resolved through
        // ContextCompat.
        assertEquals(ContextCompat.getColor(activity, R.color.text_blue), ((TextView) confirm.findViewById(R.id.tvRightBtn)).getCurrentTextColor());
        confirm.findViewById(R.id.tvRightBtn).performClick();
        assertFalse(confirm.isShowing());
        ConfirmDialog.Companion.show(activity, "Title", "Content", "No", R.color.black, "Yes", R.color.black, confirmListener());
        // A second confirm dialog, this time for the left button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLeftBtn).performClick();
        assertEquals(Arrays.asList("right true", "left true"), calls);

        // The Kotlin callback must return Unit, so the Java lambda returns Unit.INSTANCE.
        PayTypeDialog pay = new PayTypeDialog(activity, way -> { calls.add(way); return Unit.INSTANCE; });
        pay.show();
        // Choosing WeChat records "wxpay" and closes the dialog, so the Alipay choice gets a fresh
        // dialog.
        pay.findViewById(R.id.tv_pay_type_wechat).performClick();
        assertFalse(pay.isShowing());
        pay = new PayTypeDialog(activity, way -> { calls.add(way); return Unit.INSTANCE; });
        pay.show();
        pay.findViewById(R.id.tv_pay_type_alipay).performClick();

        PositiveButtonDialog positive = new PositiveButtonDialog(activity, R.drawable.bg_dialog_white, n -> { calls.add(n); return Unit.INSTANCE; });
        positive.show();
        // The positive button passes 1 to its callback and, as the next assertion shows, leaves
        // the dialog open.
        positive.findViewById(R.id.tvPositive).performClick();
        assertTrue(positive.isShowing());

        TipsDialog tips = new TipsDialog(activity, "Some tips", true);
        tips.show();
        assertEquals("Some tips", text(tips, R.id.tvTipsContent));

        PrivacyAgreementDialog.Companion.show(activity, () -> calls.add("open vip"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.tvContent);
        // The first clickable span in the agreement text opens PrivacyActivity with the extra
        // "type" set to 2.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("type", 0));
        privacy.findViewById(R.id.tvOpenVip).performClick();
        assertFalse(privacy.isShowing());
        // The full order: both confirm buttons, the two payment choices, the positive button's 1,
        // then the agreement dialog's button.
        assertEquals(Arrays.asList("right true", "left true", "wxpay", "alipay", 1, "open vip"), calls);
    }

    /** A caller's own BaseDialog (public and static, as a fragment must be). */
    public static class PlainDialog extends BaseDialog<ViewDataBinding> {
        @Override protected int getLayoutId() { return R.layout.dialog_tips; }
    }

    /** A BaseDialog subclass shows centred, 40dp in from each side of the screen, and dismisses. */
    @Test
    public void baseDialogSubclassShowsWithItsWidthAndMarginsAndDismisses() {
        PlainDialog dialog = new PlainDialog();
        dialog.show(activity.getSupportFragmentManager(), "plain");
        // Idling the main looper runs the pending fragment transaction that creates and shows the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        WindowManager.LayoutParams params = shown.getWindow().getAttributes();
        // 320 - 2 * 40 = 240 px. This equals 40dp per side only because the test screen has
        // density 1.
        assertEquals(Arrays.asList(Gravity.CENTER, 320 - 2 * 40, ViewGroup.LayoutParams.WRAP_CONTENT),
                Arrays.asList(params.gravity, params.width, params.height)); // a 320 px wide screen
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismiss, the window is closed and the fragment is removed from the manager.
        assertFalse(shown.isShowing() || dialog.isAdded());
    }

    /** The click extension drops a second tap within half a second; a later tap counts again. */
    @Test
    public void quickRepeatedTapsCountOnce() throws InterruptedException {
        PositiveButtonDialog positive = new PositiveButtonDialog(activity, R.drawable.bg_dialog_white, n -> { calls.add(n); return Unit.INSTANCE; });
        positive.show();
        positive.findViewById(R.id.tvPositive).performClick();
        positive.findViewById(R.id.tvPositive).performClick();
        // The second immediate tap is dropped, so only one callback is recorded.
        assertEquals(1, calls.size());
        // A real sleep of 600 ms, not looper time, passes the half-second window before the third
        // tap.
        Thread.sleep(600);
        positive.findViewById(R.id.tvPositive).performClick();
        assertEquals(2, calls.size());
    }

    /** Back closes only a dialog that is cancelable: TipsDialog follows its flag (null = not). */
    @Test
    public void backClosesOnlyCancelableDialogs() {
        // A null cancelable flag makes TipsDialog ignore back.
        TipsDialog notCancelable = new TipsDialog(activity, "a", null);
        notCancelable.show();
        notCancelable.onBackPressed();
        assertTrue(notCancelable.isShowing());
        TipsDialog cancelable = new TipsDialog(activity, "b", true);
        cancelable.show();
        cancelable.onBackPressed();
        assertFalse(cancelable.isShowing());
        // A null listener is accepted; the confirm dialog still ignores back.
        ConfirmDialog.Companion.show(activity, "t", "c", "l", R.color.black, "r", R.color.black, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.onBackPressed();
        assertTrue(confirm.isShowing());
        new PositiveButtonDialog(activity, R.drawable.bg_dialog_white, n -> Unit.INSTANCE).show();
        Dialog positive = ShadowDialog.getLatestDialog();
        positive.onBackPressed();
        assertTrue(positive.isShowing());
    }
}
