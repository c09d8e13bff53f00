/*
 * Shows a photo whose path arrives in the launching intent, and turns it into a compressed copy
 * whose size the user picks in KB. On start it compresses the photo toward 5 KB in the background
 * to learn the smallest size it can reach, then fills that in as the lowest allowed value. Saving
 * checks the entered range against that value and the original size, compresses to the entered
 * maximum, and opens PaySavePhotoActivity with the result. Until the first compression finishes,
 * the lower bound stays at its default of 5.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.bumptech.glide.Glide
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.size
import kotlinx.android.synthetic.main.activity_photo_compress.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.io.File

/**
 *  @Description:    照片压缩
 */
class PhotoCompressActivity : AdActivity() {

    /**
     * Sizes are in KB; loadMinCompressSize replaces both defaults, and checkInput tests input
     * against minSize.
     */
    private var minSize = 5L
    private var maxSize = 5L
    private var photoPath = ""

    companion object Launcher {
        fun start(context: Context, photoPath: String) {
            context.startActivity<PhotoCompressActivity>("path" to photoPath)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_compress
    }

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClick()
        }

        // A missing extra becomes an empty path, which closes the screen before any compression
        // starts.
        photoPath = intent.getStringExtra("path") ?: ""
        if (photoPath.isEmpty()) {
            finish()
            return
        }

        loadMinCompressSize()
        showPreview()

        ivSave.setOnClickListener {
            onSaveClick()
        }
    }

    /**
     * An EventBus event tagged 10001 closes this screen on the main thread; other tags are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.tag) {
            10001 -> {
                finish()
            }
        }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onSaveClick() {
        // 检查规则：1. 小值必须大于最小压缩值，大值必须小于原图
        // 2.大值必须大于小值
        checkInput()
    }

    // 规则检查
    private fun checkInput() {
        if (TextUtils.isEmpty(etMinSize.text.toString())) {
            Toast.makeText(this, "请输入最小文件大小", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(etMaxSize.text.toString())) {
            Toast.makeText(this, "请输入最大文件大小", Toast.LENGTH_SHORT).show()
            return
        }

        val minSize = etMinSize.text.toString().toInt()
        val maxSize = etMaxSize.text.toString().toInt()
        // Checks run in order and stop at the first failure with a toast; for example, min 20 and
        // max 10 is rejected here.
        if (maxSize < minSize) {
            Toast.makeText(this, "最大值不能低于最小值", Toast.LENGTH_SHORT).show()
            return
        }

        if (minSize < this.minSize) {
            Toast.makeText(this, "最小不能低于${this.minSize}", Toast.LENGTH_SHORT).show()
            return
        }

        // Integer division rounds down, so a 3,500,000-byte file gives 3417 KB, and a max of 3418
        // is rejected.
        val fileSize = FileUtils.getFileSize(File(photoPath)) / 1024
        if (maxSize > fileSize) {
            Toast.makeText(this, "最大不能高于文件大小：${fileSize}", Toast.LENGTH_SHORT).show()
            return
        }

        compressPhoto()
    }

    private fun compressPhoto(path: String = photoPath) {
        showLoading("")
        // The entered maximum in KB is the compression target.
        val targetSize = etMaxSize.text.toString().toInt()
        lifecycleScope.launch(Dispatchers.IO) {
            // A file already at or under the target is passed on unchanged; a 200 KB target means
            // 204800 bytes.
            val compressedPath = if (FileUtils.getFileSize(File(photoPath)) <= targetSize * 1024L) {
                path
            } else {
                Compressor.compress(mContext, File(photoPath)) {
                    format(Bitmap.CompressFormat.JPEG)
                    size(targetSize * 1024L)
                }.absolutePath
            }
            // Opening the next screen and hiding the loader must happen on the UI thread, not the
            // IO coroutine.
            runOnUiThread {
                PaySavePhotoActivity.start(mContext, SavePhotoModel(compressedPath, true, SavePhotoModel.TYPE_PHOTO_COMPRESS))
                hideLoading()
            }
        }
    }

    private fun loadMinCompressSize() {
        showLoading("")
        // 先以最大压缩看看能压到多大
        lifecycleScope.launch(Dispatchers.IO) {
            // Asking for 5 KB shows the smallest size compression can reach; that result becomes
            // the lower bound and the original size the upper.
            val compressedFile = Compressor.compress(mContext, File(photoPath)) {
                format(Bitmap.CompressFormat.JPEG)
                size(5 * 1024L)
            }
            minSize = FileUtils.getFileSize(compressedFile) / 1024
            maxSize = FileUtils.getFileSize(File(photoPath)) / 1024
            runOnUiThread {
                // The reachable minimum is prefilled so that the first check passes by default.
                etMinSize.setText(minSize.toString())
                tvSizeTips.visibility = View.VISIBLE
                tvSizeTips.text = "*最小值不能低于${minSize}KB，最大值不能高于${maxSize}"
                hideLoading()
            }
        }
    }

    @SuppressLint("")
    private fun showPreview() {
        Glide.with(mContext).load(photoPath).into(show_img)
    }

}
