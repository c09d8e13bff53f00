package com.talratia.inzboiehjo.zihghtz.util

import com.talratia.inzboiehjo.zihghtz.App

/** Reads a bundled asset as UTF-8 text. */
object AssetReader {
    fun readAssetText(path: String): String =
        App.getContext().assets.open(path).bufferedReader().use { it.readText() }
}
