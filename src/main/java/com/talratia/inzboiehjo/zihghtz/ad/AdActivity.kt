package com.talratia.inzboiehjo.zihghtz.ad

import com.talratia.inzboiehjo.zihghtz.base.BaseActivity

/**
 * Screens that may show an ad. Ads are a plain stand-in here: no ad shows and the close callback
 * follows at once.
 */
abstract class AdActivity : BaseActivity() {
    fun showAd() {
        adCloseCallBack()
    }

    fun showVideoAd() {
        adCloseCallBack()
    }

    /** Runs when an ad has closed. */
    open fun adCloseCallBack() {}
}
