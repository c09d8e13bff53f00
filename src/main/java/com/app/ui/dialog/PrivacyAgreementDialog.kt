/*
 * Shows an agreement prompt three quarters of the screen wide, which back press and outside touch
 * cannot cancel. onCreate inflates the layout, sizes the window and wires the cancel and confirm
 * buttons through companion handlers. The confirm path calls the optional listener's onOpenVip
 * before dismissing, while cancel only dismisses. The body text is a span built from a plain
 * prefix and a blue bracketed title. Tapping the title opens PrivacyActivity with argument 2.
 */
package com.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity
import com.talratia.inzboiehjo.zihghtz.util.SpanUtils

class PrivacyAgreementDialog(context: Context, private val listener: OnOpenVipListener?) : Dialog(context, R.style.MyDialogNotPadding) {

    /**
     * 拓宽 Dialog
     */
    private fun setDialogWidth() {
        val windowManager: WindowManager? = window?.windowManager
        val display: Display? = windowManager?.defaultDisplay // 获取屏幕宽、高度
        val params: WindowManager.LayoutParams? = window?.attributes
        val point = Point()
        display?.getSize(point)
        // For a 720 px wide display the width becomes 540 px.
        params?.width = (point.x * 0.75).toInt() // 宽度设置为屏幕宽度的0.75
        window?.attributes=params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_privacy_agreement)
        setDialogWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setupButtons()
    }

    private fun setupButtons(){
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { onCancelClick(this, it) }
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener { onOpenVipClick(this, it) }
        setupPrivacyText()
    }

    private fun setupPrivacyText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.text_blue))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(context, 2)
            }

            // Overrides the default link look, so the title keeps the blue color and loses the
            // underline a ClickableSpan otherwise draws.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.text_blue)
                ds.isUnderlineText = false
            }
        })
        findViewById<TextView>(R.id.tvContent).text = spanUtils.create()
        //可点击文字并高亮显示 设置后点击文字没有颜色点击
        findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvContent).highlightColor = Color.TRANSPARENT
    }


    /**
     * Callback for the confirm button only; cancelling notifies no one.
     */
    interface OnOpenVipListener{
        fun onOpenVip()
    }


    companion object{
        private fun onCancelClick(dialog: PrivacyAgreementDialog, v: View){

            // Cancel only closes the dialog, with no listener call.
            dialog.dismiss()
        }

        private fun onOpenVipClick(dialog: PrivacyAgreementDialog, v: View){
            dialog.listener?.onOpenVip()
            dialog.dismiss()
        }

        /**
         * Creates and shows a fresh dialog on each call; with a null listener, confirm behaves
         * like cancel.
         */
        fun show(context: Context, listener: OnOpenVipListener?){
            PrivacyAgreementDialog(context, listener).show()
        }
    }
}
