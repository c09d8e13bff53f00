/*
 * Closes the given activity on a click only if more than interval milliseconds have passed since
 * the last accepted click, or whenever the target is Checkable. The accepted click time is kept on
 * the target view through getClickTime and setClickTime.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.view.View
import android.widget.Checkable
import com.talratia.inzboiehjo.zihghtz.util.getClickTime
import com.talratia.inzboiehjo.zihghtz.util.setClickTime

/**
 * 防重复点击：距上次点击超过 interval 毫秒（或目标为 Checkable）时关闭页面
 */
class ClickThrottleListener(
    private val target: View,
    private val interval: Long,
    private val activity: GuideOperateActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        val lastClickTime = target.getClickTime()

        // Example: with interval 200 and the last accepted click at 1000, a click at 1150 is
        // ignored and one at 1201 finishes the activity. The time is saved only on an accepted
        // click, so ignored clicks don't extend the window.
        if (currentTime - lastClickTime > interval || target is Checkable) {
            target.setClickTime(currentTime)
            activity.finish()
        }
    }
}
