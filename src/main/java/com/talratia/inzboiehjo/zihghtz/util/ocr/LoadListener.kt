/*
 * Callback pair for OCR: recognised text on success, a message on failure.
 */
package com.talratia.inzboiehjo.zihghtz.util.ocr

interface LoadListener {
    fun onSuccess(result: String)
    fun onFail(msg: String)
}
