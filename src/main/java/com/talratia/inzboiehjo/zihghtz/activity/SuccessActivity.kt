/*
 * Shows the photo at the intent's "path" under a top bar titled from the IdPhotoModel extra, and
 * lets the user go back or continue. Continuing checks the network, shows the loading view and has
 * ImageDownloader process the path on a worker thread. Both download callbacks switch back to the
 * UI thread. On success, the result is saved as a PNG and passed with the model to EditActivity,
 * and this screen closes. On error, an error tip is shown and the user stays here.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.util.Log
import android.view.View
import android.widget.Toast
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.NetworkColorUtil
import com.talratia.inzboiehjo.zihghtz.util.loader.ImageDownloader
import com.talratia.inzboiehjo.zihghtz.util.loader.LoadListener
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_success.*
import kotlin.concurrent.thread

class SuccessActivity : AdActivity() {
    lateinit var model: IdPhotoModel

    override fun init() {
        // The model must arrive under the "IdPhotoModel" key, and the image path under "path".
        model = intent.getParcelableExtra("IdPhotoModel")!!
        if (model == null) {
            finish()
            return
        }
        topBar.setTitle(model.title)
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        val path = intent.getStringExtra("path")
        Glide.with(mActivity).load(path).into(iv)

        qib1.setOnClickListener {
            finish()
        }

        qib2.setOnClickListener {
            // If the intent carried no path, the button does nothing.
            if (null != path) {
                next(path)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_success
    }

    /**
     * The network check runs first so that no thread is started while offline.
     */
    private fun next(path: String) {
        if (!NetworkColorUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不可用，请连接网络~", Toast.LENGTH_SHORT).show()
            return
        }
        // The loading view's visibility doubles as the in-progress flag, so a second tap while the
        // download is running only shows a toast.
        if (loding.visibility == View.VISIBLE) {
            Toast.makeText(this, "正在处理，请勿重复操作~", Toast.LENGTH_SHORT).show()
            return
        }

        loding.visibility = View.VISIBLE
        // The download is started off the main thread. Each callback uses runOnUiThread because it
        // touches views.
        thread {
            ImageDownloader.download(object : LoadListener {
                override fun onError(msg: String) {
                    super.onError(msg)
                    runOnUiThread {
                        Log.i("aaa", "name " + Thread.currentThread().name)
                        hideLoading()
                        showErrorTip(
                            topBar,
                            "人像获取失败，请稍后重试~"
                        )

                        loding.visibility = View.GONE
                    }
                }

                override fun onSuccess(result: String) {
                    runOnUiThread {
                        // The downloaded result is decoded to a bitmap and written as a PNG under
                        // the app's image path. The returned file path is what EditActivity
                        // receives.
                        val resultPath = ImageUtils.saveBitmapPNG(
                            mContext,
                            ImageUtils.path2Bitmap(result),
                            App.getContext().getImagePath()
                        )
                        hideLoading()
                        EditActivity.start(mContext, model, resultPath)
                        loding.visibility = View.GONE
                        finish()
                    }
                }


            }, path)
        }
    }
}
