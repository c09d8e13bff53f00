/*
 * Lets the user lay text stickers over a photo and save the combined picture. init reads the photo
 * path from the intent and wires the save button, the confirm button, the color list, the font
 * list and the alpha slider. onStart sizes the photo frame and the sticker layer to the image's
 * aspect ratio. The chosen color, typeface and alpha are kept in fields and used for each new
 * sticker, and are also applied straight to the currently selected TextSticker. Saving runs off
 * the main thread: the sticker layer is drawn over the decoded photo, written to the app's image
 * folder and handed to PaySavePhotoActivity.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.ColorAdapter
import com.talratia.inzboiehjo.zihghtz.adapter.PptTxtFontAdapter
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.ThemeResources
import com.talratia.inzboiehjo.zihghtz.view.SoftKeyboardUtils
import com.bumptech.glide.Glide
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerUtils
import com.talratia.inzboiehjo.zihghtz.view.stickerview.TextSticker
import kotlinx.android.synthetic.main.activity_article_edit.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class AddWatermarkActivity : AdActivity() {

    private var photoPath = ""
    private lateinit var mTxtFontAdapter: PptTxtFontAdapter
    private var fontTypeface: Typeface? = Typeface.DEFAULT
    /**
     * Keyed by the font adapter's item, so each font file is turned into a Typeface at most once
     * per cached key. It is a ConcurrentHashMap because load threads write to it while the main
     * thread reads it.
     */
    private val fontCache = ConcurrentHashMap<String, Typeface>()
    private var textColor: Int = Color.BLACK
    /**
     * Kept in the 0..255 range, converted from the slider's 0..100 percentage. onStopTrackingTouch
     * reads it back through getAlpha to restyle the selected sticker.
     */
    private var alpha: Int = 255
    private lateinit var mColorAdapter: ColorAdapter

    companion object {
        /**
         * The extra key "path" must match the one init reads; a missing or empty value makes the
         * activity finish at once.
         */
        fun launch(context: Context, photoPath: String) {
            context.startActivity<AddWatermarkActivity>("path" to photoPath)
        }
    }

    /**
     * Called from a background thread in onGranted. When the sticker layer yields a bitmap it is
     * merged over the decoded photo; otherwise the bare photo is saved. Returns the path
     * ImageUtils.saveBitmap reports.
     */
    fun saveImage(): String {
        // The layer stays locked while its bitmap is taken and the file is written, then it is
        // unlocked so editing can resume.
        stickerView.setLocked(true)
        val saveBit = if (stickerView.getStickerBitmap() != null) {
            ImageUtils.mergeBitmap(ImageUtils.path2Bitmap(photoPath), stickerView.getStickerBitmap())
        } else {
            ImageUtils.path2Bitmap(photoPath)
        }
        val path = ImageUtils.saveBitmap(
            mContext,
            saveBit,
            App.getContext().getImagePath()
        )
        stickerView.setLocked(false)
        return path
    }

    /**
     * Scales the frame to fit the image within the screen width minus 60dp and the container's
     * current height. Integer math throughout. Example: available width 900, height 1200, image
     * 2000x1000 gives viewWidth 2400, so the frame becomes 900x450. A 1000x2000 image gives
     * viewWidth 600, so only the width is set and the height stays as laid out.
     */
    private fun loadPhoto(configChanged: Boolean) {
        Glide.with(mContext).load(photoPath).into(imageView)
        val width = QMUIDisplayHelper.getScreenWidth(mContext) - QMUIDisplayHelper.dpToPx(60)
        // Posted so flPhotoPage.height holds its measured value rather than the pre-layout zero.
        flPhotoPage.post {
            val pageParams = flPhotoPage.layoutParams
            val containerHeight = flPhotoPage.height
            val size = ImageUtils.getImageSize(photoPath)
            val viewWidth = containerHeight * size[0] / size[1]
            if (width < viewWidth) {
                val viewHeight = size[1] * width / size[0]
                pageParams.width = width
                pageParams.height = viewHeight
            } else {
                pageParams.width = viewWidth
            }
            flPhotoPage.layoutParams = pageParams
            // The sticker layer copies the frame's size so sticker positions line up with the
            // photo when the two bitmaps are merged on save.
            val stickerParams = stickerView.layoutParams
            stickerParams.width = pageParams.width
            stickerParams.height = pageParams.height
            stickerView.layoutParams = stickerParams
        }
    }

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightImageButton(2131624186, 2131297399).setOnClickListener {
            PermissionRequester.request(
                this,
                "用于保存图片。",
                object : PermissionRequester.PermissionCallback {
                    // Loading is shown first, the save and the launch of the next screen run on a
                    // worker thread, and only hideLoading is sent back to the UI thread.
                    override fun onGranted() {
                        showLoading("")
                        thread {
                            val path = saveImage()
                            PaySavePhotoActivity.start(
                                mContext, SavePhotoModel(
                                    path,
                                    true,
                                    SavePhotoModel.TYPE_ADD_WATERMARK
                                )
                            )
                            runOnUiThread {
                                hideLoading()
                            }
                        }
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }
        // Checked before the sticker, font and color controls are wired, so an empty path leaves
        // them untouched.
        photoPath = intent.getStringExtra("path") ?: ""
        if (photoPath.isEmpty()) {
            finish()
            return
        }
        ivFontConfirm.setOnClickListener { view ->
            val content = etContent.text.toString()
            if (TextUtils.isEmpty(content)) {
                showNormalTip(topBar, "")
                return@setOnClickListener
            }
            // Alpha comes from the slider rather than the alpha field. Example: progress 50 gives
            // 50*255/100 = 127.
            StickerUtils.addTextSticker(
                stickerView,
                content,
                textColor,
                fontTypeface,
                sbAlpha.progress * 255 / 100
            )
            etContent.setText("")
            SoftKeyboardUtils.hideSoftKeyboard(this, etContent)
        }
        initFontType()
        // init color list
        mColorAdapter = ColorAdapter()
        // The picked color becomes the default for new stickers and, if a TextSticker is selected,
        // recolors it right away.
        mColorAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            textColor = mColorAdapter.getItem(position)
            mColorAdapter.updateCheckPosition(position)
            val sticker = stickerView.getCurrentSticker()
            if (sticker is TextSticker) {
                sticker.setTextColor(textColor)
                stickerView.invalidate()
            }
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        rvColor.setLayoutManager(linearLayoutManager)
        rvColor.setAdapter(mColorAdapter)
        // init alpha
        sbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only stores the value; the selected sticker is updated when the drag ends, in
                // onStopTrackingTouch.
                setAlpha((progress * 255) / 100)
                tvAlphaValue.text = "${progress}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val sticker = stickerView.getCurrentSticker()
                if (sticker != null) {
                    (sticker as TextSticker).setAlpha(getAlpha())
                    stickerView.invalidate()
                }
            }
        })
        stickerView.setOnCheckStickerListener { sticker ->
            if (sticker is TextSticker) {
                // Syncs the slider to the newly selected sticker. setProgress fires
                // onProgressChanged, which also refreshes the alpha field and label. Integer
                // division truncates: alpha 127 shows as 49%.
                sbAlpha.setProgress(sticker.getAlpha() * 100 / 255)
            }
        }
    }

    fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    fun getAlpha(): Int {
        return alpha
    }

    private fun initFontType() {
        mTxtFontAdapter = PptTxtFontAdapter()
        // The font is applied only when updateCheckPosition returns true for this position.
        mTxtFontAdapter.setOnItemClickListener { baseQuickAdapter, view, pos ->
            // 刷新被选中的状态
            if (mTxtFontAdapter.updateCheckPosition(pos)) {
                // 加载字体
                val item = mTxtFontAdapter.getItem(pos)
                // getFontPath hands back a file path through the callback. Cache hits are applied
                // at once; misses are decoded on a new thread and then applied on the UI thread.
                mTxtFontAdapter.getFontPath(view, pos) { fontPath ->
                    val typeface = fontCache[item]
                    if (typeface == null) {
                        thread {
                            val loadedTypeface = Typeface.createFromFile(fontPath)
                            fontCache[item] = loadedTypeface
                            runOnUiThread {
                                // A load can finish after the user has picked another font, so the
                                // result is applied only if this position is still the checked
                                // one. Either way it stays cached.
                                if (mTxtFontAdapter.baseCheckPosition == pos) {
                                    fontTypeface = fontCache[item]
                                    val sticker = stickerView.getCurrentSticker()
                                    if (sticker is TextSticker) {
                                        sticker.setTypeface(fontTypeface)
                                        // resizeText follows the typeface change, since a new font
                                        // can change the text's measured size.
                                        sticker.resizeText()
                                        stickerView.invalidate()
                                    }
                                }
                            }
                        }
                    } else {
                        if (mTxtFontAdapter.baseCheckPosition == pos) {
                            fontTypeface = typeface
                            val sticker = stickerView.getCurrentSticker()
                            if (sticker is TextSticker) {
                                sticker.setTypeface(fontTypeface)
                                sticker.resizeText()
                                stickerView.invalidate()
                            }
                        }
                    }
                }
            }
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        rvFont.setLayoutManager(linearLayoutManager)
        (rvFont.getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
        rvFont.setAdapter(mTxtFontAdapter)
        // Seeds the cache so the key ThemeResources.fontPaths[0] resolves to Typeface.DEFAULT
        // without reading a file.
        fontCache[ThemeResources.fontPaths[0]] = Typeface.DEFAULT
    }

    override fun getLayoutId() = R.layout.activity_article_edit

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, so the frame is sized again after returning
        // from another screen.
        loadPhoto(true)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where finish may be called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.tag) {
            10001 -> {
                finish()
            }
        }
    }

    override fun isSwipeBackEnabled() = true

}
