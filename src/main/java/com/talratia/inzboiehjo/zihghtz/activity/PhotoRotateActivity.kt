/*
 * Shows the image whose file path arrives in the "path" extra and lets the user rotate it 90°
 * either way, mirror it horizontally or vertically, or reset it by reloading the file. Every edit
 * runs on a new background thread, replaces the shared currentBitmap under a lock on the activity,
 * then posts the new bitmap to show_img on the UI thread, so edits stack on each other. Saving
 * asks for storage permission, writes currentBitmap on a worker thread and opens
 * PaySavePhotoActivity with the saved path. An EventBus event tagged 10001 closes the screen.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.doris.media.picker.utils.permission.PermissionRequester
import kotlinx.android.synthetic.main.activity_photorotate.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class PhotoRotateActivity : AdActivity(), View.OnClickListener {
    /**
     * Stays empty only when the extra is missing, in which case init finishes before any image is
     * loaded.
     */
    private var picturePath = ""
    /**
     * Assigned first by loadCurrentImage in init; any earlier read throws
     * UninitializedPropertyAccessException, which is what the existing check in onSaveClick relies
     * on.
     */
    private lateinit var currentBitmap: Bitmap

    override fun getLayoutId(): Int = R.layout.activity_photorotate

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { view -> onBackClick(view) }
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.top_bar_right_image).setOnClickListener { view -> onSaveClick(view) }

        // A missing extra becomes "" and ends the activity at once, so no bitmap is loaded and no
        // edit button gets a listener.
        picturePath = intent.getStringExtra("path") ?: ""
        if (picturePath.isEmpty()) {
            finish()
            return
        }

        // The image must be loaded before the listeners are bound, because every edit reads
        // currentBitmap.
        loadCurrentImage()
        bindClickListeners()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun loadCurrentImage() {
        // Always decodes the original file, so calling this again drops every rotation and mirror
        // applied so far.
        currentBitmap = ImageUtils.path2Bitmap(picturePath)
        show_img.setImageBitmap(currentBitmap)
    }

    private fun bindClickListeners() {
        ivLeft.setOnClickListener(this)
        ivResume.setOnClickListener(this)
        ivRight.setOnClickListener(this)
        ivHorizontal.setOnClickListener(this)
        ivVertical.setOnClickListener(this)
    }

    private fun onSaveClick(view: View) {
        // Fails fast when no image has been loaded yet
        currentBitmap
        // Only onGranted is overridden, so a refusal leaves the screen as it is with nothing
        // saved.
        PermissionRequester.request(this, "用于保存图片。", object : PermissionRequester.PermissionCallback {
            override fun onGranted() {
                showLoading("")
                // Encoding and writing the bitmap happen off the main thread; the loading
                // indicator shown above stays up until the UI-thread block below runs.
                thread {
                    val path = ImageUtils.saveBitmap(
                        this@PhotoRotateActivity,
                        currentBitmap,
                        App.getContext().getSavePath()
                    )
                    // Started from the worker thread once saveBitmap has returned a path; the flag
                    // and type tell the next screen which tool the photo came from.
                    PaySavePhotoActivity.start(mContext, SavePhotoModel(path, true, SavePhotoModel.TYPE_PHOTO_ROTATE))
                    runOnUiThread {
                        hideLoading()
                    }
                }
            }

        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * Delivered on the main thread; only tag 10001 is acted on and all other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        if (event.tag == 10001) {
            finish()
        }
    }

    override fun onClick(view: View?) {
        if (view == ivResume) {
            // Reset reloads from disk on the UI thread instead of undoing edits one by one.
            loadCurrentImage()
        }
        else if (view == ivLeft) {
            thread {
                // Inside the thread lambda "this" is still the activity, so all edits share one
                // lock and each reads the bitmap the previous one produced: two fast right taps
                // give 180°.
                synchronized(this) { currentBitmap = ImageUtils.rotateBitmap(-90, currentBitmap) }
                runOnUiThread {
                    // Views may only be touched on the UI thread, so the result is posted back
                    // there.
                    show_img.setImageBitmap(currentBitmap)
                }
            }
        }
        else if (view == ivRight) {
            thread {
                synchronized(this) { currentBitmap = ImageUtils.rotateBitmap(90, currentBitmap) }
                runOnUiThread {
                    show_img.setImageBitmap(currentBitmap)
                }
            }
        }
        else if (view == ivHorizontal) {
            thread {
                // Mirroring goes through the same lock-then-post pattern as the rotations.
                synchronized(this) { currentBitmap = ImageUtils.toHorizontalMirror(currentBitmap) }
                runOnUiThread {
                    show_img.setImageBitmap(currentBitmap)
                }
            }
        }
        else if (view == ivVertical) {
            thread {
                synchronized(this) { currentBitmap = ImageUtils.toVerticalMirror(currentBitmap) }
                runOnUiThread {
                    show_img.setImageBitmap(currentBitmap)
                }
            }
        }
    }

    companion object {
        /**
         * The photo path travels in the "path" extra that init reads.
         */
        fun start(context: Context, photoPath: String) {
            context.startActivity<PhotoRotateActivity>("path" to photoPath)
        }
    }
}
