package com.talratia.inzboiehjo.zihghtz.ad

import android.content.Context
import com.talratia.inzboiehjo.zihghtz.App

/**
 * The personalised-recommendation switch (on until the user turns it off), kept in the app's
 * preferences.
 */
object RecommendSwitch {
    private val prefs get() = App.getContext().getSharedPreferences("recommend", Context.MODE_PRIVATE)

    /** The app shows ads, so the notice about them and the switch are offered. */
    @JvmStatic
    fun opNoticeState(): Boolean = true

    @JvmStatic
    fun isRecommendOpen(): Boolean = prefs.getBoolean("open", true)

    @JvmStatic
    fun setRecommendOpen(open: Boolean) {
        prefs.edit().putBoolean("open", open).apply()
    }
}
