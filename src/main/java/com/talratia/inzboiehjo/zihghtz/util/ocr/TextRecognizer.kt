package com.talratia.inzboiehjo.zihghtz.util.ocr

import androidx.lifecycle.LifecycleOwner
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/** Sends a base64 image to the backend's OCR (api/ocr) and hands the recognised text to the listener on the main thread. */
object TextRecognizer {
    private class OcrModel(val code: Int, val msg: String?, val obj: String?)

    fun recognize(owner: LifecycleOwner, encoded: String, listener: LoadListener) {
        RxHttp.postForm("api/ocr").add("image", encoded).asClass(OcrModel::class.java)
            .to(RxLife.toMain(owner))
            .subscribe({
                if (it.code == 200) listener.onSuccess(it.obj ?: "") else listener.onFail(it.msg ?: "")
            }, { listener.onFail(it.message ?: "") })
    }
}
