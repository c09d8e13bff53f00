package com.talratia.inzboiehjo.zihghtz.view

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.talratia.inzboiehjo.zihghtz.R

/**
 * The first-run consent to the privacy policy and the user agreement. Agreeing is remembered, so
 * later starts skip the dialog.
 */
object PrivacyDialog {
    private const val KEY_AGREED = "privacy_agreed"

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    /** Shows the dialog unless the user has agreed before; returns whether it is shown. */
    @JvmStatic
    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        val prefs = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_AGREED, false)) return false
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_agree) { _, _ ->
                prefs.edit().putBoolean(KEY_AGREED, true).apply()
                listener.onPositiveClick()
            }
            .setNegativeButton(R.string.privacy_disagree) { _, _ -> listener.onNegtiveClick() }
            .show()
        return true
    }
}
