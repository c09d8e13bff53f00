/*
 * Shows a confirmation dialog with a title, a message and two buttons, which the user cannot
 * cancel with back press or an outside touch. The companion show builds a new instance from texts
 * and color resource ids. onCreate then inflates the layout, sizes the window, turns cancelling
 * off and binds the texts and clicks. Each button click goes through a companion handler that
 * first calls the optional listener with the dialog and then dismisses it, so the listener runs
 * while the dialog is still showing.
 */
package com.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talratia.inzboiehjo.zihghtz.R
import org.jetbrains.anko.textColor

/**
 * 确认框
 */
class ConfirmDialog(context: Context, private val title: String, private val content: String, private val leftText: String, private val leftColor: Int, private val rightText: String, private val rightColor: Int, private val listener: ConfirmDialogListener?) : Dialog(context, R.style.MyDialogNotPadding) {

    /**
     * 拓宽 Dialog
     */
    private fun setDialogWidth() {
        val windowManager: WindowManager? = window?.windowManager
        val display: Display? = windowManager?.defaultDisplay // 获取屏幕宽、高度
        val params: WindowManager.LayoutParams? = window?.attributes
        val point = Point()
        display?.getSize(point)
        // For a display 1080 px wide this gives (1080 * 0.75).toInt() = 810 px; the attributes are
        // written back on the next line so the window applies the new width.
        params?.width = (point.x * 0.75).toInt() // 宽度设置为屏幕宽度的0.75
        window?.attributes=params
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_confirm)
        setDialogWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // setupButtons must run after setContentView, because its view lookups search the inflated
        // layout.
        setupButtons()
    }

    private fun setupButtons() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvLeftBtn).text = leftText
        // leftColor and rightColor are color resource ids, not color values;
        // ContextCompat.getColor resolves each against the dialog's context.
        findViewById<TextView>(R.id.tvLeftBtn).textColor = ContextCompat.getColor(context , leftColor)
        findViewById<TextView>(R.id.tvRightBtn).text = rightText
        findViewById<TextView>(R.id.tvRightBtn).textColor = ContextCompat.getColor(context , rightColor)
        // Clicks are routed through the companion handlers with this dialog, so each click
        // notifies the listener and then closes the dialog.
        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener { onLeftClick(this, it) }
        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener { onRightClick(this, it) }
    }


    /**
     * Button callbacks; each receives the dialog before it is dismissed.
     */
    interface ConfirmDialogListener{
        fun onLeftClick(dialog: ConfirmDialog)
        fun onRightClick(dialog: ConfirmDialog)
    }


    companion object{

        private fun onLeftClick(dialog: ConfirmDialog, v: View){
            // With a null listener the click only dismisses.
            dialog.listener?.onLeftClick(dialog)
            dialog.dismiss()
        }

        private fun onRightClick(dialog: ConfirmDialog, v: View){
            dialog.listener?.onRightClick(dialog)
            dialog.dismiss()
        }

        /**
         * Only content and listener must be given; the other arguments default to the shown labels
         * and the black color resource.
         */
        fun show(context: Context, title: String="提示", content: String, leftText: String = "取消", leftColor: Int = R.color.black, rightText: String = "确认", rightColor: Int = R.color.black, listener: ConfirmDialogListener?){
            ConfirmDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener).show()
        }
    }
}
