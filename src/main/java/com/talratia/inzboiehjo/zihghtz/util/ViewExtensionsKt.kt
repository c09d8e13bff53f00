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

/** Runs block on a click, dropping clicks that come within 500 ms of the last one taken. */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener {
    val currentTime = System.currentTimeMillis()
    if (currentTime - getClickTime() > 500) {
        setClickTime(currentTime)
        @Suppress("UNCHECKED_CAST")
        block(it as T)
    }
}
