/*
 * Shows one toast of each kind through ToastUtil and checks the latest one each time: the text in
 * msg_dismiss_tv, the drawable resource behind msg_dismiss_iv, and centre gravity.
 */
package com.talratia.inzboiehjo.zihghtz.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talratia.inzboiehjo.zihghtz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Success, fail and info toasts show their icon and text, centred. */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    private static void assertShown(int icon, String text) {
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(text, ((TextView) toast.getView().findViewById(R.id.msg_dismiss_tv)).getText().toString());
        ImageView iv = toast.getView().findViewById(R.id.msg_dismiss_iv);
        // getCreatedFromResId tells which drawable resource the image was loaded from, and it is
        // compared against a fixed resource id.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }

    @Test
    public void eachToastShowsItsIconAndText() {
        ToastUtil.showSuccessToast("保存成功");
        assertShown(0x7f0e010d, "保存成功");
        ToastUtil.showFailToast("保存失败");
        assertShown(0x7f0e010e, "保存失败");
        ToastUtil.showInfoToast("已复制");
        assertShown(0x7f0e010f, "已复制");
        // Each of the three calls showed its own toast; none was merged into another or dropped.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
