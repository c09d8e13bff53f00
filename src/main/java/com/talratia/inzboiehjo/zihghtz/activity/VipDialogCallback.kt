/*
 * Passes VipDialog events to MainActivity. Dismissing runs only the default onDismiss, and opening
 * the VIP center starts VipCenterActivity from the activity's context.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.VipCenterActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.VipDialog

class VipDialogCallback(private val activity: MainActivity) : VipDialog.Callback {
    override fun onDismiss() {
        super.onDismiss()
    }

    override fun onOpenVipCenter() {
        // 跳转到VIP会员中心页面
        VipCenterActivity.start(activity.mContext)
    }
}
