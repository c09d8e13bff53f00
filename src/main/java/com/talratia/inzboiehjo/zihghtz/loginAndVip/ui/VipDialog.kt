/*
 * Shows the banner in an AlertDialog. Tapping the image or the positive button calls
 * onOpenVipCenter, and every way of closing ends in onDismiss.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.talratia.inzboiehjo.zihghtz.R

/**
 * The VIP banner offered to a non-VIP: the backend's banner image, whose button opens the VIP
 * center.
 */
object VipDialog {
    interface Callback {
        fun onDismiss() {}
        fun onOpenVipCenter()
    }

    @JvmStatic
    fun show(context: Context, banner: Drawable, callback: Callback) {
        val image = ImageView(context)
        image.setImageDrawable(banner)
        image.adjustViewBounds = true
        // lateinit because the click listener needs the dialog before it is built; no tap can come
        // before show returns.
        lateinit var dialog: AlertDialog
        image.setOnClickListener {
            dialog.dismiss()
            callback.onOpenVipCenter()
        }
        dialog = AlertDialog.Builder(context)
            .setView(image)
            .setPositiveButton(R.string.vip_open) { _, _ -> callback.onOpenVipCenter() }
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }
}
