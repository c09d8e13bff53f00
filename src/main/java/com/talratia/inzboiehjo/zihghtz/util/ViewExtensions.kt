package com.talratia.inzboiehjo.zihghtz.util

import android.view.View

private const val LAST_CLICK_TIME_TAG = 1766613352

fun <T : View> T.getClickTime(): Long {
    // Reads 0 when no time was stored or the tag holds a non-Long.
    return this.getTag(LAST_CLICK_TIME_TAG) as? Long ?: 0L
}

fun <T : View> T.setClickTime(clickTime: Long) {
    setTag(LAST_CLICK_TIME_TAG, clickTime)
}

/** Sets block as the click listener; a click within 500 ms of the last one that ran is dropped. */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener {
    val now = System.currentTimeMillis()
    if (now - getClickTime() >= 500) {
        setClickTime(now)
        block(this)
    }
}
