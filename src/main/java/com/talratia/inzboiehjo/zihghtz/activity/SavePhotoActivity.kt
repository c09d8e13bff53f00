/*
 * Shows a photo passed in as a SavePhotoModel under the intent extra "model", runs one processing
 * step for its saveType on a worker thread, and saves the result when the save button is pressed
 * and storage permission is granted. Each processing step stores its result in bitmapSave and may
 * leave an intermediate file in tempPath. save() reads both, so it depends on a step having
 * finished first. It adds a watermark for non-VIP users, writes to savePath, deletes the file that
 * belongs to the type, posts EventBusBean(10001) and closes the screen.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.LoginCodeActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.VipCenterActivity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.bumptech.glide.Glide
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class SavePhotoActivity : AdActivity() {
    /**
     * Copied from the model in init. It chooses the processing step there, and in save() it
     * chooses the writer and which file is deleted.
     */
    private var saveType: Int = 0
    private lateinit var photoModel: SavePhotoModel
    private var photoPath: String = ""
    /**
     * Set only by the worker threads of the processing steps, and in save() by the watermark
     * merge. It stays unset if a step throws or if init takes the Glide branch, which is why
     * save() checks isInitialized.
     */
    private lateinit var bitmapSave: Bitmap
    /**
     * Empty until modifyDpi or modifyFormat writes a cache file. Read by the back button and by
     * save() to delete that file.
     */
    private var tempPath: String = ""

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("保存图片")
        // The top-bar back button deletes the intermediate cache file before closing.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { v ->
            FileUtils.deleteFile(tempPath)
            finish()
        }

        // The extra must be a SavePhotoModel; a missing or differently typed extra makes this cast
        // throw.
        photoModel = intent.getSerializableExtra("model") as SavePhotoModel
        saveType = photoModel.saveType
        photoPath = photoModel.photoPath
        // An empty path closes the screen before any views are wired or processing starts.
        if (photoPath.isEmpty()) {
            finish()
            return
        }

        initViews()

        // 根据保存类型处理图片
        when (saveType) {
            // Rotate, edit, clothes and background share addWatermark, which only decodes the
            // file; the watermark itself is added in save(). Any type not listed falls to the
            // Glide branch, which never sets bitmapSave, so saving then reports failure.
            SavePhotoModel.TYPE_ADD_WATERMARK, SavePhotoModel.TYPE_PHOTO_ROTATE -> addWatermark()
            SavePhotoModel.TYPE_MODIFY_PHOTO_DPI -> modifyDpi()
            SavePhotoModel.TYPE_MODIFY_PHOTO_FORMAT -> modifyFormat()
            SavePhotoModel.TYPE_MODIFY_PHOTO_SIZE -> modifySize()
            SavePhotoModel.TYPE_PHOTO_EDIT -> addWatermark()
            SavePhotoModel.TYPE_MODIFY_CLOTHES -> addWatermark()
            SavePhotoModel.TYPE_MODIFY_BG -> addWatermark()
            else -> Glide.with(mContext).load(photoPath).into(findViewById<ImageView>(R.id.show_img))
        }
    }

    private fun initViews() {
        // VIP 按钮
        findViewById<ImageView>(R.id.ivVip).setVisibility(if (UserManager.getInstance().isVip()) View.GONE else View.VISIBLE)
        // Logged-in users open the VIP center; others go to the code login screen first.
        findViewById<ImageView>(R.id.ivVip).setOnClickListener {
            if (UserManager.getInstance().isLogin()) {
                startActivity<VipCenterActivity>()
            } else {
                LoginCodeActivity.start(this, true)
            }
        }

        // 保存按钮
        findViewById<QMUIAlphaImageButton>(R.id.ivSave).setOnClickListener {
            // save() runs only after MANAGE_EXTERNAL_STORAGE is granted, reached through
            // onPermissionGranted.
            PermissionRequester.request(this, "用于保存图片。", object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    onPermissionGranted()
                }
            }, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    /**
     * The VIP state is re-read every time the screen resumes, for example on return from
     * VipCenterActivity, so the preview watermark and the VIP button hide as soon as the user is
     * VIP.
     */
    override fun onResume() {
        super.onResume()
        // 如果已经成为VIP，隐藏水印和VIP按钮
        if (UserManager.getInstance().isVip()) {
            findViewById<ImageView>(R.id.ivWatermark).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.ivVip).setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.ivWatermark).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.ivVip).setVisibility(View.VISIBLE)
        }
    }

    /**
     * 加载水印图片
     */
    private fun loadWatermarkBitmap(): Bitmap {
        // Decoded fresh on each call; only save() uses it, and only for non-VIP users.
        return BitmapFactory.decodeResource(resources, R.mipmap.icon_water_mark)
    }

    /***
     * 读取原图并显示，水印在保存时添加
     */
    private fun addWatermark() {
        showLoading()
        // Decoding runs off the main thread; both the preview and the loading dialog are updated
        // back on it through runOnUiThread.
        thread {
            try {
                bitmapSave = ImageUtils.path2Bitmap(photoPath)
                runOnUiThread {
                    hideLoading()
                    findViewById<ImageView>(R.id.show_img).setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    hideLoading()
                    // Only TYPE_ADD_WATERMARK gets the watermark-specific failure message.
                    Toast.makeText(this, if (saveType == SavePhotoModel.TYPE_ADD_WATERMARK) "添加水印失败！" else "处理失败！", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /***
     * 修改DPI
     */
    private fun modifyDpi() {
        showLoading("正在处理...")
        thread {
            try {
                val bitmap = ImageUtils.path2Bitmap(photoPath)
                // The re-encoded file is written under cacheTempPath. Its path is kept in tempPath
                // so save() can delete it, and the preview is decoded from that file rather than
                // from the in-memory bitmap.
                tempPath = ImageUtils.changeDpi(bitmap, photoModel.dpi, App.getContext().cacheTempPath)
                bitmapSave = ImageUtils.path2Bitmap(tempPath)
                runOnUiThread {
                    hideLoading()
                    findViewById<ImageView>(R.id.show_img).setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this, "修改DPI失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /***
     * 修改图片格式
     */
    private fun modifyFormat() {
        showLoading()
        thread {
            try {
                // A provisional name that is replaced below by the path the writer returns.
                tempPath = App.getContext().cacheTempPath + "/Img_" + FileUtils.getCurrentTime() + "." + photoModel.format
                // jpg and jpeg map to JPEG, png to PNG and webp to WEBP; anything else maps to
                // JPEG. For example, format "png" yields a PNG file named "Img_<time>.png" in
                // cacheTempPath, written at quality 100.
                val format = when {
                    TextUtils.equals(photoModel.format, "jpg") -> Bitmap.CompressFormat.JPEG
                    TextUtils.equals(photoModel.format, "jpeg") -> Bitmap.CompressFormat.JPEG
                    TextUtils.equals(photoModel.format, "png") -> Bitmap.CompressFormat.PNG
                    TextUtils.equals(photoModel.format, "webp") -> Bitmap.CompressFormat.WEBP
                    else -> Bitmap.CompressFormat.JPEG
                }
                // bmp takes its own writer, so the CompressFormat chosen above is not used for it.
                tempPath = if (TextUtils.equals(photoModel.format, "bmp")) {
                    ImageUtils.saveBmp(ImageUtils.path2Bitmap(photoPath), tempPath)
                } else {
                    ImageUtils.saveBitmap(mContext, ImageUtils.path2Bitmap(photoPath), format, App.getContext().cacheTempPath, "Img_" + FileUtils.getCurrentTime() + "." + photoModel.format, 100)
                }
                // Decoding the written file lets the preview show the converted encoding rather
                // than the source.
                bitmapSave = ImageUtils.path2Bitmap(tempPath)
                runOnUiThread {
                    hideLoading()
                    findViewById<ImageView>(R.id.show_img).setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this, "修改图片大小失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /***
     * 修改图片大小
     */
    private fun modifySize() {
        showLoading("正在处理...")
        thread {
            try {
                // The resized result exists only in memory, so TYPE_MODIFY_PHOTO_SIZE leaves no temp
                // file for save() to remove.
                bitmapSave = ImageUtils.zoomImg(photoPath, photoModel.photoWidth, photoModel.photoHeight)
                runOnUiThread {
                    hideLoading()
                    findViewById<ImageView>(R.id.show_img).setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this, "修改图片大小失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 保存图片到相册
     */
    private fun save() {
        // Without a processed photo (its step failed) there is nothing to save.
        if (!this::bitmapSave.isInitialized) {
            Toast.makeText(this, "处理失败！", Toast.LENGTH_SHORT).show()
            return
        }
        // The work below runs on a worker thread. bitmapSave has already been checked, so the
        // merge and the write always have an image.
        showLoading("正在处理...")
        thread {
            // 如果不是VIP用户，添加水印
            if (!UserManager.getInstance().isVip()) {
                // VIP is checked again here, so a user who became VIP after processing saves
                // without the watermark. The merged result replaces bitmapSave.
                val watermarkBitmap = loadWatermarkBitmap()
                bitmapSave = ImageUtils.mergeBitmap(bitmapSave, watermarkBitmap)
            }

            // Format conversion writes in the chosen format. Every other type goes to the gallery
            // through ImageUtils.saveBitmap.
            if (saveType == SavePhotoModel.TYPE_MODIFY_PHOTO_FORMAT) {
                // Writes to savePath in the requested format instead of the default gallery
                // format.
                doSaveBitmap()
            } else {
                // 保存到相册
                ImageUtils.saveBitmap(mContext, bitmapSave, App.getContext().savePath)
            }

            // 删除临时文件
            when (saveType) {
                // For these types the input file itself is deleted, so callers must pass a
                // disposable copy. The edit, clothes and background types keep their source.
                SavePhotoModel.TYPE_ADD_WATERMARK, SavePhotoModel.TYPE_PHOTO_ROTATE -> FileUtils.deleteFile(photoPath)
                // DPI and format conversion remove their cache copy in cacheTempPath, not the
                // user's source file.
                SavePhotoModel.TYPE_MODIFY_PHOTO_FORMAT, SavePhotoModel.TYPE_MODIFY_PHOTO_DPI -> FileUtils.deleteFile(tempPath)
            }

            // Runs only after the write and the deletes above. It rescans savePath so the new
            // image appears in media queries, notifies subscribers with event code 10001, then
            // closes the screen.
            runOnUiThread {
                hideLoading()
                MediaUtils.refreshMedia(this, App.getContext().savePath)
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(EventBusBean(10001))
                finish()
            }
        }
    }

    /***
     * 保存Bitmap
     */
    private fun doSaveBitmap() {
        // Used only for bmp; the other formats rebuild the file name with a second timestamp call
        // and pass savePath as the folder.
        val path = App.getContext().savePath + "/Img_" + FileUtils.getCurrentTime() + "." + photoModel.format
        val format = when {
            TextUtils.equals(photoModel.format, "jpg") -> Bitmap.CompressFormat.JPEG
            TextUtils.equals(photoModel.format, "jpeg") -> Bitmap.CompressFormat.JPEG
            TextUtils.equals(photoModel.format, "png") -> Bitmap.CompressFormat.PNG
            TextUtils.equals(photoModel.format, "webp") -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        if (TextUtils.equals(photoModel.format, "bmp")) {
            ImageUtils.saveBmp(bitmapSave, path)
        } else {
            ImageUtils.saveBitmap(mContext, bitmapSave, format, App.getContext().savePath, "Img_" + FileUtils.getCurrentTime() + "." + photoModel.format, 100)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_save_photo
    }

    private fun onPermissionGranted() {
        // Posting through the top bar queues save() on the main thread after the permission
        // callback returns, so the loading dialog and toasts are created there.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { save() }
    }
}
