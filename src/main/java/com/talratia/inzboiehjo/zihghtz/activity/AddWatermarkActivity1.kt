/*
 * Lets the user place text stickers over the photo passed in the "path" extra, style them, and
 * export the result. init reads the path, installs a BaseLogoFragment in flPhotoContainer and
 * wires the font, color and alpha pickers; onStart loads the photo into that fragment's imageView
 * and sizes the page once layout is done. Picker choices are kept in textColor, currentTypeface
 * and alpha and pushed to the fragment, while a click on a text sticker copies that sticker's
 * style back into the pickers. Save asks for storage permission, exports the fragment's logo on a
 * worker thread and passes it to PaySavePhotoActivity.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.ColorAdapter
import com.talratia.inzboiehjo.zihghtz.adapter.PptTxtFontAdapter
import com.bramerel.idphoto.app.fragment.BaseLogoFragment
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FragmentUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.ThemeResources
import com.talratia.inzboiehjo.zihghtz.view.SoftKeyboardUtils
import com.talratia.inzboiehjo.zihghtz.view.stickerview.Sticker
import com.talratia.inzboiehjo.zihghtz.view.stickerview.TextSticker
import com.bumptech.glide.Glide
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.activity_add_watermark1.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class AddWatermarkActivity1 : AdActivity(), BaseLogoFragment.EditListener {

    private var photoPath = ""
    private lateinit var currentFragment: BaseLogoFragment
    /**
     * Typeface handed to the fragment when text is confirmed; font picks and sticker clicks
     * replace it.
     */
    private var currentTypeface = Typeface.DEFAULT

    /**
     * Concurrent map because font threads write entries while the UI thread reads them; keys are
     * font adapter items, and the first ThemeResources font path is seeded with Typeface.DEFAULT.
     */
    private val typefaceMap = ConcurrentHashMap<String, Typeface>()
    private var textColor = Color.BLACK
    /**
     * Alpha on a 0–255 scale, while the seek bar works in percent.
     */
    private var alpha = 255

    private lateinit var colorAdapter: ColorAdapter
    private lateinit var txtFontAdapter: PptTxtFontAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_add_watermark1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // An event with tag 10001 closes this screen.
        if (event.tag == 10001) {
            finish()
        }
    }

    override fun init() {
        topBar.setTitle("图片加水印")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.mipmap.ic_save, R.id.topbar_right_button)
            .setOnClickListener {
                PermissionRequester.request(this,
                    "用于保存图片。",
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            showLoading("正在处理")
                            // Exporting the logo runs off the main thread. hideLoading is
                            // posted back to the UI thread.
                            thread {
                                // exportLogo and the start of PaySavePhotoActivity both run on
                                // this worker thread; only hideLoading goes back to the UI thread.
                                val logo = currentFragment.exportLogo()
                                PaySavePhotoActivity.start(
                                    mContext,
                                    SavePhotoModel(logo, true, SavePhotoModel.TYPE_ADD_WATERMARK)
                                )
                                runOnUiThread {
                                    hideLoading()
                                }
                            }
                        }
                    },
                    "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        photoPath = intent.getStringExtra("path") ?: ""
        if (photoPath.isEmpty()) {
            finish()
            return
        }
        // Must run before onStart, because loadPhoto reads currentFragment.imageView.
        setCurrentFragment(BaseLogoFragment())
        initFontConfirm()
        initTxtFont()
        initColorList()
        initAlphaSeekBar()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the photo is reloaded and the page resized each time the
        // screen becomes visible.
        loadPhoto(true)
    }

    private fun setCurrentFragment(fragment: BaseLogoFragment) {
        // The fragment returned by switchFragment becomes current, and this activity becomes its
        // listener for sticker clicks.
        currentFragment =
            FragmentUtils.switchFragment(supportFragmentManager, fragment, R.id.flPhotoContainer) as BaseLogoFragment
        currentFragment.setListener(this)
    }

    // Fits the page to the image's aspect ratio within the available width
    private fun resizePhotoPage(pageMaxWidth: Int) {
        val photoPage = findViewById<FrameLayout>(R.id.flPhotoPage)
        val pageParams = photoPage.layoutParams
        val pageMaxHeight = photoPage.height
        val imageSize = ImageUtils.getImageSize(photoPath)
        // Width the page would need at full height. Example: a 1000x500 image in an 800 px high
        // page gives 1600; with a max width of 1000 the first branch sets 1000x500, otherwise the
        // height stays and only the width changes. Integer division truncates.
        val fittedWidth = pageMaxHeight * imageSize[0] / imageSize[1]
        if (pageMaxWidth < fittedWidth) {
            val height = imageSize[1] * pageMaxWidth / imageSize[0]
            pageParams.width = pageMaxWidth
            pageParams.height = height
        } else {
            pageParams.width = fittedWidth
        }
        photoPage.layoutParams = pageParams
    }

    private fun loadPhoto(isLoadTemplate: Boolean) {
        Glide.with(mContext)
            .load(photoPath)
            .into(currentFragment.imageView)
        // Screen width minus 40 dp is the widest the page may get.
        val maxWidth = QMUIDisplayHelper.getScreenWidth(mContext) - QMUIDisplayHelper.dpToPx(40)
        // Posted so the page has been laid out and its height is measured before the fit is
        // computed.
        findViewById<FrameLayout>(R.id.flPhotoPage).post { resizePhotoPage(maxWidth) }
    }

    fun getAlpha(): Int {
        return alpha
    }

    fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    override fun onStickerClicked(sticker: Sticker?) {
        if (sticker is TextSticker) {
            etContent.setText(sticker.text)
            colorAdapter.updateCheckPositionByData(sticker.textColor)
            // Converts 0–255 alpha to percent, e.g. 128 * 100 / 255 = 50.
            findViewById<SeekBar>(R.id.sbAlpha).progress = sticker.alpha * 100 / 255
            var fontPath = ""
            // Reverse lookup of the font key by typeface; if several keys match, the last one
            // wins, and with no match the key stays empty.
            for (key in typefaceMap.keys) {
                if (typefaceMap[key] == sticker.typeface) {
                    fontPath = key
                }
            }
            currentTypeface = sticker.typeface
            txtFontAdapter.updateCheckPosition(txtFontAdapter.getItemPosition(fontPath))
        } else {
            // Any other sticker, or null, clears the text field.
            etContent.setText("")
        }
    }

    override fun onUndoRedoStateChanged(canUndo: Boolean, canRedo: Boolean) {

    }

    override fun isTranslucent(): Boolean {
        return true
    }

    override fun onOtherAreaClick(view: View) {

    }

    private fun initFontConfirm() {
        findViewById<QMUIAlphaImageButton>(R.id.ivFontConfirm).setOnClickListener {
            val txtContent = etContent.text.toString()
            if (TextUtils.isEmpty(txtContent)) {
                showTip(topBar, "请输入内容")
                return@setOnClickListener
            }
            // Adds new text or updates the selected one with the current color and typeface.
            currentFragment.addOrUpdateText(txtContent, textColor, currentTypeface)
            SoftKeyboardUtils.hideSoftKeyboard(this, etContent)
        }
    }

    private fun initTxtFont() {
        txtFontAdapter = PptTxtFontAdapter()
        txtFontAdapter.setOnItemClickListener { _, view, position ->
            if (txtFontAdapter.updateCheckPosition(position)) {
                val fontPath = txtFontAdapter.getItem(position)
                txtFontAdapter.getFontPath(view, position) { typefacePath ->
                    val typeface = typefaceMap[fontPath]
                    if (typeface == null) {
                        thread {
                            typefaceMap[fontPath] =
                                Typeface.createFromFile(typefacePath)
                            runOnUiThread {
                                // Applies the loaded font only if its item is still selected, so a
                                // slow load does not override a later pick; the typeface stays
                                // cached anyway.
                                if (txtFontAdapter.getBaseCheckPosition() == position) {
                                    currentTypeface = typefaceMap[fontPath]
                                    currentFragment.changeTypeface(typefaceMap[fontPath])
                                }
                            }
                        }
                    } else {
                        if (txtFontAdapter.getBaseCheckPosition() == position) {
                            currentTypeface = typeface
                            currentFragment.changeTypeface(typeface)
                        }
                    }
                }
            }
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvFont).run {
            this.layoutManager = layoutManager
            (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = txtFontAdapter
        }
        // Seeds the first font path with the default typeface so that entry never loads a file.
        typefaceMap[ThemeResources.fontPaths[0]] = Typeface.DEFAULT

    }

    private fun initAlphaSeekBar() {
        findViewById<SeekBar>(R.id.sbAlpha).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Percent to 0–255, e.g. 50 gives 50 * 255 / 100 = 127.
                setAlpha(progress * 255 / 100)
                findViewById<TextView>(R.id.tvAlphaValue).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The alpha reaches the fragment only when the drag ends; during the drag only the
                // label changes.
                currentFragment.changeTextAlpha(getAlpha())
            }

        })
    }

    private fun initColorList() {
        colorAdapter = ColorAdapter()
        colorAdapter.setOnItemClickListener { _, _, position ->
            textColor = colorAdapter.getItem(position)
            colorAdapter.updateCheckPosition(position)
            currentFragment.changeTextColor(textColor)
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvColor).run {
            this.layoutManager = layoutManager
            adapter = colorAdapter
        }
    }
}
