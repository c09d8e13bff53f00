package com.talratia.inzboiehjo.zihghtz.util.ocr

import android.util.Base64

/** Encodes image bytes as base64 for the OCR service. */
object ImageEncoder {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
