/*
 * Bottom dialog with two payment choices, fully set up in init at construction. A tap dismisses
 * the dialog first and then passes the fixed key "alipay" or "wxpay" to the event callback. The
 * window sits at the bottom, full width and content height.
 */
package com.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.util.click

class PayTypeDialog(context: Context, event: (String) -> Unit) : Dialog(context, R.style.MyDialogNotPadding)
{

    init {
        setContentView(R.layout.dialog_pay_type)
        findViewById<TextView>(R.id.tv_pay_type_alipay).click {
            dismiss()
            event("alipay")
        }
        findViewById<TextView>(R.id.tv_pay_type_wechat).click {
            dismiss()
            event("wxpay")
        }
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.MyDialogBottomAnim)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}
