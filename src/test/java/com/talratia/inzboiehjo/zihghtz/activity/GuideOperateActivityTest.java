/*
 * Drives the guide screen from a tap on the home's banner and checks its list, its copy action and
 * its back button in one pass. The Intent that HomeFragmentTest builds from the banner starts
 * GuideOperateActivity. Rows fetched through HomeFragmentTest.row are checked for their text,
 * image resource and copy label. The fifth row's copy label is then tapped, the main looper is
 * drained, and the clipboard and latest toast are read. Finally the top bar's back item must
 * finish the activity.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.idphoto.app.fragment.HomeFragmentTest;
import com.talratia.inzboiehjo.zihghtz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home's banner opens the guide: its ten steps, the link copied to the clipboard, and the back button. */
@RunWith(RobolectricTestRunner.class)
public class GuideOperateActivityTest {
    private static final String LINK = "http://www.cpta.com.cn/tooldown.html";

    @Test
    public void tenStepsAndTheFifthCopiesTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        // The Intent comes from tapping the banner on the home, so this also checks that the
        // banner targets the guide.
        Intent intent = HomeFragmentTest.tap(HomeFragmentTest.home(), R.id.banner);
        GuideOperateActivity activity = Robolectric.buildActivity(GuideOperateActivity.class, intent).setup().get();

        RecyclerView rv = activity.findViewById(R.id.recyclerGuide);
        assertEquals(10, rv.getAdapter().getItemCount());
        View first = HomeFragmentTest.row(rv, 0);
        // Only the fifth row, at position 4, shows a copy label; the first keeps it gone.
        assertEquals(View.GONE, first.findViewById(R.id.tv_copy).getVisibility());
        assertEquals(R.mipmap.operate_1,
                shadowOf(((ImageView) first.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        // Position 9 is the tenth and last step, with image operate_10.
        View last = HomeFragmentTest.row(rv, 9);
        assertTrue(((TextView) last.findViewById(R.id.tv)).getText().toString().startsWith("第十步"));
        assertEquals(R.mipmap.operate_10,
                shadowOf(((ImageView) last.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());

        TextView copy = HomeFragmentTest.row(rv, 4).findViewById(R.id.tv_copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        assertTrue(copy.getText().toString().endsWith(LINK));
        copy.performClick();
        // Draining the main looper lets work posted by the click, such as the toast, run before
        // the clipboard and the toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.msg_dismiss_iv);
        // The toast's dismiss icon is compared by its raw resource id.
        assertEquals(0x7f0e010f, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The back item's id comes from the QMUI library's R, not the app's.
        activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
