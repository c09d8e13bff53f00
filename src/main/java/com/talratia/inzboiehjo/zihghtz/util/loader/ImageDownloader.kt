package com.talratia.inzboiehjo.zihghtz.util.loader

import android.util.Base64
import android.util.Log
import com.talratia.inzboiehjo.zihghtz.App
import rxhttp.wrapper.param.RxHttp
import java.io.File

/** Hears how a cut-out ended: the path of the PNG written, or why it failed. */
interface LoadListener {
    fun onSuccess(result: String)

    fun onError(msg: String) {
        Log.w("ImageDownloader", msg)
    }
}

/**
 * The cut-out (person segmentation) of the backend: the picture goes up as base64 (api/photo/cutout,
 * field image), the transparent PNG that comes back is written to the temp folder and its path
 * handed to the listener. It blocks: call it off the main thread.
 */
object ImageDownloader {
    private class Answer(val code: Int, val msg: String?, val obj: String?)

    @JvmStatic
    fun download(listener: LoadListener, path: String) {
        val file = File(App.getContext().getCacheTempPath(), "cutout_${System.currentTimeMillis()}.png")
        try {
            val image = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
            val answer = RxHttp.postForm("api/photo/cutout").add("image", image)
                .asClass(Answer::class.java).blockingFirst()
            if (answer.code != 200 || answer.obj.isNullOrEmpty()) {
                listener.onError(answer.msg ?: "")
                return
            }
            file.writeBytes(Base64.decode(answer.obj, Base64.DEFAULT))
        } catch (e: Exception) {
            listener.onError(e.message ?: e.toString())
            return
        }
        listener.onSuccess(file.absolutePath)
    }
}
