package com.talratia.inzboiehjo.zihghtz.loginAndVip.model

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R

/**
 * The app's distribution channel, as the backend knows it.
 */
object ChannelIdConfig {
    @JvmStatic
    fun getValue(): String = App.getContext().getString(R.string.channel)
}
