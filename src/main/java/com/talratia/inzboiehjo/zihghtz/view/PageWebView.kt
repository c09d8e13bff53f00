/*
 * A WebView with JavaScript on and a client that passes each finished page load to one stored
 * listener; a new listener replaces the old one, and without one the event is dropped.
 */
package com.talratia.inzboiehjo.zihghtz.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView that runs the pages' scripts and tells when a page has finished loading.
 */
@SuppressLint("SetJavaScriptEnabled")
class PageWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var onPageFinished: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        // With a WebViewClient set, links load inside this view.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                onPageFinished?.invoke()
            }
        }
    }

    fun setOnPageFinishedListener(listener: () -> Unit) {
        onPageFinished = listener
    }
}
