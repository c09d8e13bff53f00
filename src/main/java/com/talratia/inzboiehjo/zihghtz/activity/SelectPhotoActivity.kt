/*
 * Lets the user pick one photo and then, based on the "position" extra, opens one of several photo
 * tool screens with its path, or runs text recognition on it. The media picker result fills
 * photoPath and switches the layout from the add placeholder to the preview. For text recognition,
 * the save button either starts recognition at once or shows an ad first, depending on a saved
 * flag. Recognition always enters through adCloseCallBack, which posts distinguishPostedPhoto; the
 * file is read and encoded on a background thread and the recognizer is called on the UI thread.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.talratia.inzboiehjo.zihghtz.util.SharedPrefsHelper
import com.talratia.inzboiehjo.zihghtz.util.ocr.ImageEncoder
import com.talratia.inzboiehjo.zihghtz.util.ocr.LoadListener
import com.talratia.inzboiehjo.zihghtz.util.ocr.TextRecognizer
import com.bumptech.glide.Glide
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class SelectPhotoActivity : AdActivity() {

    /**
     * Filled lazily by getCachedView and keyed by view id, so each view is looked up once.
     */
    val viewCache = mutableMapOf<Int, View>()
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>
    /**
     * Set from the intent in init; picks the title and the action of the save button, where 6
     * means text recognition.
     */
    private var position = 0
    private lateinit var spUtil: SharedPrefsHelper
    /**
     * Stays empty until the picker returns a selection, and is passed on unchanged to the next
     * screen.
     */
    private var photoPath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_select_photo
    }

    /**
     * Runs when an ad closes and is also called directly from the save button when no ad is shown;
     * posting on the top bar runs recognition after the current UI work finishes.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        (getCachedView(R.id.topBar) as QMUITopBarLayout).post {
            distinguishPostedPhoto()
        }
    }

    override fun init() {
        (getCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        position = intent.getIntExtra("position", 0)
        val titles = listOf("", "", "", "", "", "", "", "")
        if (position < titles.size) {
            (getCachedView(R.id.topBar) as QMUITopBarLayout).setTitle(titles[position])
        } else {
            (getCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("")
        }
        // Holds the "key_get_photo_text" flag, which controls whether text recognition shows an ad
        // first.
        spUtil = SharedPrefsHelper(mContext, "UseCount")
        // Before anything is picked, only the add placeholder is shown.
        updatePreviewVisibility(true)
        (getCachedView(R.id.ivSelectPhoto) as ImageView).setOnClickListener {
            pickerMedia.launch(MediaPickerParameter().requestCode(position))
        }
        (getCachedView(R.id.ivAddPhoto) as ImageView).setOnClickListener {
            pickerMedia.launch(MediaPickerParameter().requestCode(position))
        }
        (getCachedView(R.id.save) as QMUIAlphaImageButton).setOnClickListener {
            when (position) {
                0 -> ModifyPhotoSizeActivity.start(this, photoPath)
                1 -> AddWatermarkActivity.launch(this, photoPath)
                2 -> ModifyPhotoDpiActivity.start(this, photoPath)
                3 -> ModifyPhotoFormatActivity.start(this, photoPath)
                4 -> PhotoRotateActivity.start(this, photoPath)
                5 -> PhotoCompressActivity.start(this, photoPath)
                // On first use the flag is 0, so the ad is skipped and recognition starts
                // directly; after a successful recognition it is set to 1, and later uses show the
                // ad and recognize once it closes.
                6 -> if (spUtil.getInt2("key_get_photo_text", 0) <= 0) {
                    adCloseCallBack()
                }else{
                    showAd()
                }
                7 -> PhotoExifActivity.start(this, photoPath)
            }
        }
        // The launcher is used only from click handlers, which fire after init returns, so it is
        // assigned by then; a cancelled pick (isPicker false) leaves the screen unchanged.
        pickerMedia = registerForActivityResult(MediaPickerContract()) {
            if (it.isPicker) {
                updatePreviewVisibility(false)
                photoPath = it.firstPath
                Glide.with(mActivity).load(photoPath).into(getCachedView(R.id.ivSelectPhoto) as ImageView)
            }
        }
    }

    /**
     * Ad closes on other positions do nothing.
     */
    private fun distinguishPostedPhoto() {
        if (position == 6) {
            doDistinguish(photoPath)
        }
    }

    private fun doDistinguish(path: String) {
        showLoading("")
        Thread {
            // If the file cannot be read, the loading indicator is cleared, a tip is shown and the
            // thread ends without recognizing.
            val bytes = FileUtils.readBytes(path) ?: run {
                runOnUiThread {
                    hideLoading()
                    showNormalTip(getCachedView(R.id.topBar)!! as QMUITopBarLayout, "")
                }
                return@Thread
            }
            val encoded = ImageEncoder.encode(bytes)
            runOnUiThread {
                TextRecognizer.recognize(this, encoded, object : LoadListener {
                    override fun onFail(msg: String) {
                        hideLoading()
                        showNormalTip(getCachedView(R.id.topBar)!! as QMUITopBarLayout, msg)
                    }

                    override fun onSuccess(result: String) {
                        hideLoading()
                        // An empty result keeps the user on this screen; a non-empty one sets the
                        // flag, opens the result screen and closes this one.
                        if (result.isEmpty()) {
                            showTip(getCachedView(R.id.topBar)!! as QMUITopBarLayout, "未识别到内容")
                        } else {
                            spUtil.putInt2("key_get_photo_text",1)
                            ExtractPhotoTextActivity.start(this@SelectPhotoActivity, result)
                            finish()
                        }
                    }
                })
            }
        }.start()
    }

    /**
     * true shows only the add placeholder; false shows the preview and the tip instead.
     */
    private fun updatePreviewVisibility(placeholderVisible: Boolean) {
        (getCachedView(R.id.ivAddPhoto) as ImageView).visibility = if (placeholderVisible) View.VISIBLE else View.GONE
        (getCachedView(R.id.ivSelectPhoto) as ImageView).visibility = if (placeholderVisible) View.GONE else View.VISIBLE
        (getCachedView(R.id.tvTip) as TextView).visibility = if (placeholderVisible) View.GONE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Delivered on the main thread; tag 10001 closes this screen and other tags are ignored.
        when (event.tag) {
            10001 -> {
                finish()
            }
            else -> {
                // ignore unrelated events
            }
        }
    }


    fun getCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId) {
            // The `return null` leaves getCachedView before getOrPut stores anything, so ids that
            // are not found are not cached and are looked up again on the next call.
            findViewById<View?>(viewId) ?: return null
        }
    }
    companion object {
        /**
         * The position goes in as the "position" extra, which init reads with a default of 0.
         */
        fun start(context: Context, position: Int) {
            context.startActivity<SelectPhotoActivity>(
                "position" to position
            )
        }
    }
}
