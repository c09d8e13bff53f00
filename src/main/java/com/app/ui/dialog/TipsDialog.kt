/*
 * Shows a message in a dialog with the bottom-dialog style, sized to the full screen width in
 * onCreate. Back press and outside touch cancel it only when the cancelable argument is true; null
 * counts as false.
 */
package com.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.talratia.inzboiehjo.zihghtz.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TipsDialog(context: Context, private val tipsContent: String, private val cancelable: Boolean?): Dialog(context, R.style.BaseBottomDialogStyle) {

    private val tipsContext = context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        window?.attributes?.width = QMUIDisplayHelper.getScreenWidth(tipsContext)
        setCanceledOnTouchOutside(cancelable ?: false)
        setCancelable(cancelable ?: false)
        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }


}
