/*
 * Single-button dialog that back press and outside touch cannot cancel. The button uses the
 * caller's background resource, and each tap calls event with the constant 1; the click handler
 * itself does not dismiss the dialog.
 */
package com.app.ui.dialog

import android.app.Dialog
import android.content.Context
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.util.click
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class PositiveButtonDialog(context: Context, backgroundRes: Int, event: (Int) -> Unit) : Dialog(context, R.style.MyDialogNotPadding)
{
    init {
        setContentView(R.layout.dialog_positive)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setBackgroundResource(backgroundRes)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).click {
            event(1)
        }
    }
}
