/*
 * Runs the edit screen for an ID photo: it takes an image path and an IdPhotoModel size spec,
 * sizes the edit frame to the print aspect ratio, and lets the user change the background colour,
 * smooth and whiten the image, overlay one clothing sticker and erase parts of the image.
 * Background, beauty and clothing edits each go through applyColor, applySmooth or applyClothes,
 * which push an EditRecordModel holding before and after values. undo and redo move records
 * between two lists and replay them with recording off. Saving stacks the background view, the
 * eraser image and the sticker layer, scales the result to the electronic pixel size, then writes
 * a file and a database row.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.ChangeAdapter
import com.talratia.inzboiehjo.zihghtz.adapter.ColorAdapter1
import com.talratia.inzboiehjo.zihghtz.model.ColorModel
import com.talratia.inzboiehjo.zihghtz.model.EditRecordModel
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.NetworkColorUtil
import com.talratia.inzboiehjo.zihghtz.util.TimeUtil
import com.talratia.inzboiehjo.zihghtz.view.EraserImageView
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerUtils
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerView
import com.bumptech.glide.Glide
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIVerticalTextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class EditActivity : AdActivity(), View.OnClickListener {
    /**
     * Category, list position and resource id of the sticker now applied. The value -1 means no
     * sticker yet. applyClothes copies these into the next clothes record as its "pre" values
     * before overwriting them.
     */
    private var clothesCheckType = 0
    private var clothesCheckPosition = 0
    private var clothesResId = -1
    private lateinit var dressAdapter: ChangeAdapter
    private lateinit var colorModel: ColorModel
    private lateinit var mPath: String
    private lateinit var mIdPhotoModel: IdPhotoModel
    private lateinit var colorAdapter: ColorAdapter1
    /**
     * Values of smoothValue and whiteSkinValue captured when a drag on sb_beauty starts. They
     * become the "pre" values of the beauty record pushed when the drag ends.
     */
    private var smoothBackup: Float = 0f
    private var whiteBackup: Float = 0f
    /**
     * Both are derived from sb_beauty progress: smoothValue is progress × 5 and whiteSkinValue is
     * progress / 10. For example, progress 40 gives 200 or 4.0. A value of 0 skips that filter in
     * applyBeauty.
     */
    private var smoothValue: Float = 0f
    private var whiteSkinValue: Float = 0f
    /**
     * Backing store for findViewCached. It keeps every looked-up view for the lifetime of the
     * activity.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var isBeautyMode = true     // true 时拖动条调节 whiteSkinValue，false 时调节 smoothValue
    /**
     * Dress category whose list is loaded in dressAdapter. It starts at -1 so the first
     * loadDressCategory(0) is not skipped as a repeat.
     */
    private var category: Int = -1
    /**
     * Edit history stacks; the last element of each list is the top. pushRecord adds to
     * undoRecords and empties redoRecords.
     */
    private val undoRecords = ArrayList<EditRecordModel>()
    private val redoRecords = ArrayList<EditRecordModel>()

    companion object {
        // Launches this screen with the two extras that init reads back under the same keys.
        fun start(context: Context, model: IdPhotoModel, photoPath: String) {
            context.startActivity<EditActivity>(
                "path" to photoPath,
                "IdPhotoModel" to model
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    /**
     * The first lookup of an id stores the view and later calls reuse it. The cast is unchecked,
     * so asking for a different type for the same id fails only where the result is used. An id
     * missing from the layout throws at once because of the !! operator.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T =
        viewCache.getOrPut(id) { findViewById<T>(id)!! } as T

    /**
     * Checks the extras and finishes early if they are bad. The zero check protects the divisions
     * by printingHeight and printingWidth in the layout callback below. The panel setup calls that
     * follow must run before any click, because they initialise the lateinit adapters.
     */
    override fun init() {
        val path = intent.getStringExtra("path") ?: ""
        val idPhotoModel = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        if (path.isEmpty() || idPhotoModel == null) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        if (idPhotoModel.printingWidth == 0 || idPhotoModel.printingHeight == 0) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        this.mPath = path
        this.mIdPhotoModel = idPhotoModel
        // img_init holds the untouched original. It is shown only while ib_review is held down.
        Glide.with(mContext).load(this.mPath).into(findViewCached<ImageView>(R.id.img_init))
        findViewCached<ImageView>(R.id.rb_bg).isSelected = true
        findViewCached<QMUITopBarLayout>(R.id.topBar).run {
            setTitle(this@EditActivity.mIdPhotoModel.title)
            addLeftBackImageButton().setOnClickListener { finish() }
            // The save button goes through onRightButtonClick, which asks for permission before
            // saving.
            addRightImageButton(2131624186, R.id.qiv_save).setOnClickListener { onRightButtonClick() }
        }
        // The top and left labels show the electronic pixel size, and the bottom and right labels
        // show the print size in millimetres.
        findViewCached<TextView>(R.id.tv_top).text = "${this.mIdPhotoModel.electronicWidth}"
        findViewCached<QMUIVerticalTextView>(R.id.tv_left).text = "${mIdPhotoModel.electronicHeight}"
        findViewCached<TextView>(R.id.tv_bottom).text = "${this.mIdPhotoModel.printingWidth}mm"
        findViewCached<QMUIVerticalTextView>(R.id.tv_right).text =
            "${this.mIdPhotoModel.printingHeight}mm"
        //缩放比例：只让缩小，不要放大
        val targetWidth = QMUIDisplayHelper.getScreenWidth(mContext) - QMUIDisplayHelper.dpToPx(80)

        //初始化图片编辑区
        findViewCached<FrameLayout>(R.id.fl_edit).post {
            // The callback runs after layout, so fl_edit's height is known.
            val params = findViewCached<FrameLayout>(R.id.fl_edit).layoutParams
            val editHeight = findViewCached<FrameLayout>(R.id.fl_edit).height
            // This is the width that keeps the print aspect ratio at the current height. For
            // example, a height of 1000 with print 25×35 gives 1000×25/35 = 714, using integer
            // division.
            val expectWidth = editHeight * this.mIdPhotoModel.printingWidth / this.mIdPhotoModel.printingHeight

            // If that width does not fit, the frame is capped at targetWidth and the height is
            // shrunk to match. For example, targetWidth 600 with 25×35 gives a height of 600×35/25
            // = 840. Otherwise only the width changes and the height stays as laid out.
            if (targetWidth < expectWidth) {
                params.width = targetWidth
                val expectHeight = targetWidth * this.mIdPhotoModel.printingHeight / this.mIdPhotoModel.printingWidth
                params.height = expectHeight
            } else {
                params.width = expectWidth
            }

            findViewCached<FrameLayout>(R.id.fl_edit).layoutParams = params
            // 加载照片数据进行操作
            applyBeauty(true)
        }
        //初始化美化面板
        initBeautyPanel()
        //初始化相关监听器
        initListeners()
        //初始化按钮状态
        updateUndoRedoButtons()
        //初始化颜色
        initColorPicker()
    }

    /**
     * Syncs the selection widgets (colour grid, beauty seek bar, dress list) to a record without
     * re-rendering anything. With null it only selects the first colour.
     */
    private fun restoreRecordState(record: EditRecordModel?, undo: Boolean) {
        if (record == null) {
            colorAdapter.updateCheckPosition(0)
            return
        }
        when (record.recordType) {
            // 背景色
            EditRecordModel.TYPE_BG -> {
                val position = if (undo) record.preColorPosition else record.colorPosition
                colorAdapter.updateCheckPosition(position)
            }
            // 美颜
            EditRecordModel.TYPE_BEAUTY -> {
                val progress = if (undo) record.preSmoothValue else record.mSmoothValue
                // This reverses the listener's mapping (white × 10, smooth / 5), so the bar shows
                // the value it would produce.
                findViewCached<SeekBar>(R.id.sb_beauty).progress = if (isBeautyMode) (whiteSkinValue * 10).toInt() else (progress / 5).toInt()
            }
            // 换装
            EditRecordModel.TYPE_CLOTHES -> {
                val type = if (undo) record.preClothesCheckType else record.clothesCheckType
                val position = if (undo) record.preClothesCheckPosition else record.clothesCheckPosition

                // If the record's sticker belongs to a category that is not loaded, or its
                // position is beyond the current list, the first ("none") item is highlighted
                // instead.
                if (type != category || position >= dressAdapter.data.size) {
                    dressAdapter.updateCheckPosition(0)
                } else {
                    dressAdapter.updateCheckPosition(position)
                }
            }
        }
    }

    /**
     * With undo=true it applies the record's "pre" values; with undo=false it applies the new
     * ones. Each apply call gets record=false, so replaying history never pushes new records or
     * clears redoRecords.
     */
    private fun applyRecord(record: EditRecordModel, undo: Boolean = true) {
        when (record.recordType) {
            EditRecordModel.TYPE_BG -> {
                val data = if (undo) record.preColorModel else record.colorModel
                data?.let { applyColor(it, false) }
            }
            EditRecordModel.TYPE_BEAUTY -> {
                val value = if (undo) record.preSmoothValue else record.mSmoothValue
                // whiteSkinValue must be set before applySmooth, because applySmooth re-renders
                // through applyBeauty, which reads both values.
                whiteSkinValue = if (undo) record.preWhiteValue else record.mWhiteValue
                applySmooth(value, false)
            }
            EditRecordModel.TYPE_CLOTHES -> {
                val position = if (undo) record.preClothesCheckPosition else record.clothesCheckPosition
                val type = if (undo) record.preClothesCheckType else record.clothesCheckType
                val resId = if (undo) record.preClothesResId else record.clothesResId
                applyClothes(position, type, resId, false)
            }
        }
        restoreRecordState(record, undo)
    }

    private fun updateUndoRedoButtons() {
        // qib_redo's click runs undo (see initListeners), so its enabled state follows canUndo.
        // qib_undo runs redo and follows canRedo.
        findViewCached<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = canUndo()
        findViewCached<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = canRedo()
    }

    /**
     * Any new edit invalidates the redo branch.
     */
    fun pushRecord(record: EditRecordModel) {
        undoRecords.add(record)
        redoRecords.clear()
        updateUndoRedoButtons()
    }

    /**
     * Views are matched by reference against the cached instances. A view with no matching branch
     * does nothing.
     */
    override fun onClick(v: View?) {
        val selectedColor = Color.parseColor("#3D7BFF")
        val normalColor = Color.parseColor("#888888")
        when (v) {
            // The three bottom tabs are exclusive: each one selects itself and shows only its own
            // panel.
            findViewCached<ImageView>(R.id.rb_bg) -> {
                findViewCached<ImageView>(R.id.rb_bg).isSelected = true
                findViewCached<ImageView>(R.id.rb_beauty).isSelected = false
                findViewCached<ImageView>(R.id.rb_change).isSelected = false
                findViewCached<View>(R.id.cl_bg).visibility = View.VISIBLE
                findViewCached<View>(R.id.cl_change).visibility = View.GONE
                findViewCached<View>(R.id.cl_beauty).visibility = View.GONE
            }
            findViewCached<ImageView>(R.id.rb_beauty) -> {
                findViewCached<ImageView>(R.id.rb_bg).isSelected = false
                findViewCached<ImageView>(R.id.rb_beauty).isSelected = true
                findViewCached<ImageView>(R.id.rb_change).isSelected = false
                findViewCached<View>(R.id.cl_bg).visibility = View.GONE
                findViewCached<View>(R.id.cl_change).visibility = View.GONE
                findViewCached<View>(R.id.cl_beauty).visibility = View.VISIBLE
            }
            findViewCached<ImageView>(R.id.rb_change) -> {
                findViewCached<ImageView>(R.id.rb_bg).isSelected = false
                findViewCached<ImageView>(R.id.rb_beauty).isSelected = false
                findViewCached<ImageView>(R.id.rb_change).isSelected = true
                findViewCached<View>(R.id.cl_bg).visibility = View.GONE
                findViewCached<View>(R.id.cl_change).visibility = View.VISIBLE
                findViewCached<View>(R.id.cl_beauty).visibility = View.GONE
            }
            findViewCached<QMUIAlphaTextView>(R.id.iv2_face) -> {
                val qtvFace = findViewCached<QMUIAlphaTextView>(R.id.iv2_face)
                // The branch runs when face is not yet selected, or when it is selected but the
                // beauty panel is hidden, so that tapping it again reopens the panel.
                if (!qtvFace.isSelected || (findViewCached<ConstraintLayout>(R.id.cl_beauty).visibility == View.GONE && qtvFace.isSelected)) {
                    // This must be set before the progress change on the next lines. Setting
                    // progress fires onProgressChanged, which writes into whichever value
                    // isBeautyMode points at. The round trip is exact: 200 gives progress 40,
                    // which gives 200 again.
                    isBeautyMode = false

                    qtvFace.isSelected = true
                    findViewCached<QMUIAlphaTextView>(R.id.iv2_beauty).isSelected = false
                    findViewCached<TextView>(R.id.tv_beauty_title).text = ""
                    findViewCached<SeekBar>(R.id.sb_beauty).progress = (smoothValue / 5).toInt()

                    QMUIViewHelper.slideIn(findViewCached<ConstraintLayout>(R.id.cl_beauty), 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
                }
            }
            findViewCached<QMUIAlphaTextView>(R.id.iv2_beauty) -> {
                val qtvBeauty = findViewCached<QMUIAlphaTextView>(R.id.iv2_beauty)
                if (!qtvBeauty.isSelected || (findViewCached<ConstraintLayout>(R.id.cl_beauty).visibility == View.GONE && qtvBeauty.isSelected)) {
                    isBeautyMode = true

                    findViewCached<QMUIAlphaTextView>(R.id.iv2_face).isSelected = false
                    qtvBeauty.isSelected = true
                    findViewCached<TextView>(R.id.tv_beauty_title).text = ""

                    // With max 100, whiteSkinValue reaches at most 10.0.
                    findViewCached<SeekBar>(R.id.sb_beauty).max = 100
                    findViewCached<SeekBar>(R.id.sb_beauty).progress =
                        (whiteSkinValue * 10).toInt()

                    QMUIViewHelper.slideIn(findViewCached<ConstraintLayout>(R.id.cl_beauty), 200, null, true, QMUIDirection.RIGHT_TO_LEFT)
                }
            }
            findViewCached<QMUIAlphaTextView>(R.id.qtv_woman) -> {
                findViewCached<QMUIAlphaTextView>(R.id.qtv_woman).setTextColor(selectedColor)
                findViewCached<QMUIAlphaTextView>(R.id.qtv_man).setTextColor(normalColor)
                findViewCached<QMUIAlphaTextView>(R.id.qtv_child).setTextColor(normalColor)
                // Highlights the chosen gender tab and loads its sticker list: 0 woman, 1 man, 2
                // child.
                loadDressCategory(0)
            }
            findViewCached<QMUIAlphaTextView>(R.id.qtv_man) -> {
                findViewCached<QMUIAlphaTextView>(R.id.qtv_woman).setTextColor(normalColor)
                findViewCached<QMUIAlphaTextView>(R.id.qtv_man).setTextColor(selectedColor)
                findViewCached<QMUIAlphaTextView>(R.id.qtv_child).setTextColor(normalColor)
                loadDressCategory(1)
            }
            findViewCached<QMUIAlphaTextView>(R.id.qtv_child) -> {
                findViewCached<QMUIAlphaTextView>(R.id.qtv_woman).setTextColor(normalColor)
                findViewCached<QMUIAlphaTextView>(R.id.qtv_man).setTextColor(normalColor)
                findViewCached<QMUIAlphaTextView>(R.id.qtv_child).setTextColor(selectedColor)
                loadDressCategory(2)
            }
            findViewCached<QMUIAlphaImageButton>(R.id.qib_graffiti) -> {
                findViewCached<QMUIAlphaImageButton>(R.id.qib_graffiti).run {
                    // Toggles erase mode. While it is on, the sticker view is locked so that
                    // touches act on the eraser only.
                    isSelected = !isSelected
                }
                if (findViewCached<QMUIAlphaImageButton>(R.id.qib_graffiti).isSelected) {
                    findViewCached<EraserImageView>(R.id.eraser_image).setErase(true)
                    findViewCached<StickerView>(R.id.sticker_view).setLocked(true)

                    QMUIViewHelper.slideIn(findViewCached<View>(R.id.cl_draw), 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
                } else {
                    // Turning the mode off discards the strokes through reset().
                    findViewCached<EraserImageView>(R.id.eraser_image).reset()
                    findViewCached<EraserImageView>(R.id.eraser_image).setErase(false)
                    findViewCached<StickerView>(R.id.sticker_view).setLocked(false)

                    QMUIViewHelper.slideOut(findViewCached<View>(R.id.cl_draw), 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
                }
            }
            findViewCached<QMUIAlphaImageButton>(R.id.ib_close) -> {
                // Cancels erasing: the strokes are discarded and the draw panel closes.
                findViewCached<EraserImageView>(R.id.eraser_image).reset()
                findViewCached<EraserImageView>(R.id.eraser_image).setErase(false)
                findViewCached<StickerView>(R.id.sticker_view).setLocked(false)
                findViewCached<QMUIAlphaImageButton>(R.id.qib_graffiti).isSelected = false
                QMUIViewHelper.slideOut(findViewCached<View>(R.id.cl_draw), 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            }
            // Confirms erasing. If anything was erased, the erased bitmap is re-set with
            // init=false and written as a PNG to the cache.
            findViewCached<QMUIAlphaImageButton>(R.id.ib_right) -> {
                findViewCached<QMUIAlphaImageButton>(R.id.ib_undo).isSelected = false
                findViewCached<QMUIAlphaImageButton>(R.id.ib_reset).isSelected = false
                findViewCached<StickerView>(R.id.sticker_view).setLocked(false)
                findViewCached<QMUIAlphaImageButton>(R.id.qib_graffiti).isSelected = false
                val eraserImageView = findViewCached<EraserImageView>(R.id.eraser_image)
                eraserImageView.setErase(false)
                QMUIViewHelper.slideOut(findViewCached<View>(R.id.cl_draw), 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
                if (eraserImageView.isDoErase) {
                    val bmp = eraserImageView.bitmap
                    eraserImageView.setBitmap(bmp, false)
                    showLoading("")
                    thread {
                        // mPath then points to the erased PNG, so later applyBeauty calls decode
                        // the erased image rather than the original. The field is assigned on the
                        // worker thread once the write returns.
                        mPath = ImageUtils.saveBitmapPNG(
                            this@EditActivity,
                            bmp,
                            App.getContext().getCacheTempPath()
                        )
                        runOnUiThread { hideLoading() }
                    }
                }
            }
            findViewCached<QMUIAlphaImageButton>(R.id.ib_undo) -> {
                // ib_undo and ib_reset act only on eraser strokes. They are separate from the
                // undoRecords history.
                findViewCached<EraserImageView>(R.id.eraser_image).undo()
            }
            findViewCached<QMUIAlphaImageButton>(R.id.ib_reset) -> {
                findViewCached<EraserImageView>(R.id.eraser_image).reset()
            }
        }
    }

    private fun initListeners() {
        // The button with id qib_redo runs undo, and qib_undo runs redo.
        findViewCached<QMUIAlphaImageButton>(R.id.qib_redo).setOnClickListener {
            undo()
        }
        //重做
        findViewCached<QMUIAlphaImageButton>(R.id.qib_undo).setOnClickListener {
            redo()
        }

        // The sticker view lies over the eraser image and forwards its touches to it. This is how
        // erasing receives input.
        findViewCached<StickerView>(R.id.sticker_view).setMyOnTouchListener { findViewCached<EraserImageView>(R.id.eraser_image).onTouch(it) }
        // Press-and-hold preview: any event other than UP or CANCEL shows the original and hides
        // the edited layers. Returning true keeps the stream, so the UP event arrives and restores
        // the view.
        findViewCached<QMUIAlphaImageButton>(R.id.ib_review).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    //手指移开恢复
                    findViewCached<ImageView>(R.id.img_init).visibility = View.INVISIBLE
                    findViewCached<FrameLayout>(R.id.fl_no_bg).visibility = View.VISIBLE
                    findViewCached<View>(R.id.bg_color_view).visibility = View.VISIBLE
                }
                else -> {
                    //按着不动显示原图
                    findViewCached<ImageView>(R.id.img_init).visibility = View.VISIBLE
                    findViewCached<FrameLayout>(R.id.fl_no_bg).visibility = View.INVISIBLE
                    findViewCached<View>(R.id.bg_color_view).visibility = View.INVISIBLE
                }
            }
            true
        }

        // 拦截面板上的触摸事件
        findViewCached<ConstraintLayout>(R.id.cl_beauty).setOnTouchListener { _, _ -> true }
        findViewCached<ConstraintLayout>(R.id.cl_draw).setOnTouchListener { _, _ -> true }
        findViewCached<QMUIAlphaTextView>(R.id.iv2_beauty).setOnClickListener(this)
        findViewCached<QMUIAlphaTextView>(R.id.iv2_face).setOnClickListener(this)
        findViewCached<QMUIAlphaImageButton>(R.id.qib_graffiti).setOnClickListener(this)
        findViewCached<QMUIAlphaImageButton>(R.id.ib_undo).setOnClickListener(this)
        findViewCached<QMUIAlphaImageButton>(R.id.ib_reset).setOnClickListener(this)
        findViewCached<QMUIAlphaImageButton>(R.id.ib_close).setOnClickListener(this)
        findViewCached<QMUIAlphaImageButton>(R.id.ib_right).setOnClickListener(this)
        findViewCached<SeekBar>(R.id.sb_size).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label is 1-based while the brush size is 5 + progress. For example, progress
                // 0 shows "+1" and uses size 5.
                findViewCached<TextView>(R.id.tv_size).text = "+${progress + 1}"
                findViewCached<EraserImageView>(R.id.eraser_image).setSize(5f + progress)
            }
        })

        // The eraser reports whether strokes exist, and ib_undo and ib_reset show that as their
        // selected state.
        findViewCached<EraserImageView>(R.id.eraser_image)
            .setDrawCallBack {
                findViewCached<QMUIAlphaImageButton>(R.id.ib_undo).isSelected = it
                findViewCached<QMUIAlphaImageButton>(R.id.ib_reset).isSelected = it
            }
    }
    //初始化颜色选择器
    private fun initColorPicker() {
        // The colour choices are laid out in six columns.
        findViewCached<RecyclerView>(R.id.rv_color).layoutManager = GridLayoutManager(this, 6)
        colorAdapter = ColorAdapter1()
        colorAdapter.setOnItemClickListener { _, _, position ->
            val clickedColor = colorAdapter.getItem(position)
            // applyColor runs only when updateCheckPosition returns true.
            if (colorAdapter.updateCheckPosition(position)) {
                applyColor(clickedColor)
            }
        }
        colorAdapter.setList(NetworkColorUtil.getColorOptions())
        findViewCached<RecyclerView>(R.id.rv_color).adapter = colorAdapter
        // The first option is the default. It is applied without a record, so the history starts
        // empty.
        colorModel = colorAdapter.getItem(0)
        applyColor(colorModel, false)
    }

    private fun applyColor(model: ColorModel, record: Boolean = true) {
        if (record) {
            pushRecord(EditRecordModel(EditRecordModel.TYPE_BG).apply {
                this.colorModel = model
                this.preColorModel = this@EditActivity.colorModel
                colorPosition = colorAdapter.getItemPosition(model)
                preColorPosition = colorAdapter.getItemPosition(this@EditActivity.colorModel)
            })
        }
        colorModel = model
        if (model.colorAry.size > 1) {
            this.findViewCached<View>(R.id.bg_color_view).setBackgroundResource(model.resId)
        } else {
            this.findViewCached<View>(R.id.bg_color_view).setBackgroundColor(model.colorAry[0])
        }
        // Re-renders the photo from mPath with the current beauty values.
        applyBeauty()
    }
    //应用美颜设置
    private fun applySmooth(value: Float, record: Boolean = true) {
        // Renders before recording. The record takes its "pre" values from the backups made when
        // the drag started.
        smoothValue = value
        applyBeauty()
        if (record) {
            pushRecord(EditRecordModel(EditRecordModel.TYPE_BEAUTY).apply {
                mSmoothValue = value
                preSmoothValue = smoothBackup
                mWhiteValue = whiteSkinValue
                preWhiteValue = whiteBackup
            })
        }
    }

    //加载着装类型
    private fun loadDressCategory(category: Int) {
        // Choosing the loaded category again does nothing, which keeps the current list and its
        // check state.
        if (category == this.category) {
            return
        }
        this.category = category
        val list = ArrayList<Int>()
        val maxNumber: Int
        val pattern: String
        when (category) {
            0 -> {
                maxNumber = 60
                pattern = "ic_sticker_woman%02d"
            }
            1 -> {
                maxNumber = 50
                pattern = ""
            }
            else -> {
                maxNumber = 39
                pattern = "ic_change_er%02d"
            }
        }
        // 首项对应取消贴纸
        list.add(2131624020)
        for (i in 1..maxNumber) {
            // Builds numbered mipmap names with two-digit padding; for example, pattern
            // "ic_change_er%02d" with i = 7 gives ic_change_er07. getIdentifier returns 0 when no
            // resource has that name.
            val id = resources.getIdentifier(String.format(pattern, i), "mipmap", packageName)
            list.add(id)
        }
        dressAdapter.setNewInstance(list)
        // The applied sticker is highlighted only if it belongs to this category; otherwise
        // nothing is checked (-1).
        dressAdapter.updateCheckPosition(if (clothesCheckType == category) clothesCheckPosition else -1)
    }

    private fun applyClothes(
        position: Int,
        type: Int,
        resId: Int,
        record: Boolean = true
    ) {
        // At most one sticker is shown. Position 0 only clears it, and any other position replaces
        // it with resId.
        if (position == 0) {
            //0是表示取消贴纸
            findViewCached<StickerView>(R.id.sticker_view).removeAllStickers()
        } else {
            findViewCached<StickerView>(R.id.sticker_view).removeAllStickers()
            StickerUtils.addSticker2ViewBottom(findViewCached<StickerView>(R.id.sticker_view), resId)
        }
        if (record) {
            pushRecord(EditRecordModel(EditRecordModel.TYPE_CLOTHES).apply {
                clothesResId = resId
                clothesCheckType = type
                clothesCheckPosition = position

                preClothesResId = this@EditActivity.clothesResId
                preClothesCheckType = this@EditActivity.clothesCheckType
                preClothesCheckPosition = this@EditActivity.clothesCheckPosition
            })
        }
        clothesCheckType = type
        clothesCheckPosition = position
        clothesResId = resId
    }

    //做美颜任务
    private fun applyBeauty(init: Boolean = false) {
        // The file is decoded again on every call, so the filters start from the unfiltered image
        // each time and never stack. If both values are 0, the bitmap is set directly on the UI
        // thread.
        val bitmap = BitmapFactory.decodeFile(mPath)
        if (smoothValue == 0f && whiteSkinValue == 0f) {
            findViewCached<EraserImageView>(R.id.eraser_image).setBitmap(bitmap, init)
        } else {
            showLoading("")
            // The filters run on a worker thread and read smoothValue and whiteSkinValue as they
            // are when it runs. The same bitmap object is then shown on the UI thread.
            thread {
                if (smoothValue > 0f) {
                    PhotoProcessing.handleSmooth(bitmap, smoothValue)
                }
                if (whiteSkinValue > 0f) {
                    PhotoProcessing.handleWhiteSkin(bitmap, whiteSkinValue)
                }
                runOnUiThread {
                    hideLoading()
                    findViewCached<EraserImageView>(R.id.eraser_image).setBitmap(bitmap, init)
                }
            }
        }
    }

    private fun initBeautyPanel() {
        findViewCached<QMUIAlphaTextView>(R.id.qtv_woman).setOnClickListener(this)
        findViewCached<QMUIAlphaTextView>(R.id.qtv_man).setOnClickListener(this)
        findViewCached<QMUIAlphaTextView>(R.id.qtv_child).setOnClickListener(this)
        findViewCached<ImageView>(R.id.rb_change).setOnClickListener(this)
        findViewCached<ImageView>(R.id.rb_beauty).setOnClickListener(this)
        findViewCached<ImageView>(R.id.rb_bg).setOnClickListener(this)

        dressAdapter = ChangeAdapter(ArrayList())
        dressAdapter.setOnItemClickListener { adapter, view, position ->
            if (dressAdapter.updateCheckPosition(position) && findViewCached<View>(R.id.cl_draw).visibility != View.VISIBLE) {
                applyClothes(position, category, adapter.getItem(position) as Int)
            }
        }
        findViewCached<RecyclerView>(R.id.recycler_woman).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        (findViewCached<RecyclerView>(R.id.recycler_woman).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        findViewCached<RecyclerView>(R.id.recycler_woman).adapter = dressAdapter
        // Runs with category still -1, so the woman list loads.
        loadDressCategory(0)

        findViewCached<SeekBar>(R.id.sb_beauty).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Dragging only updates the numbers. Rendering and recording wait for
            // onStopTrackingTouch.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (isBeautyMode) {
                    whiteSkinValue = findViewCached<SeekBar>(R.id.sb_beauty).progress / 10f
                } else {
                    smoothValue = findViewCached<SeekBar>(R.id.sb_beauty).progress * 5f
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                smoothBackup = smoothValue
                whiteBackup = whiteSkinValue
            }

            // One TYPE_BEAUTY record stores both smooth and white values, whichever of the two the
            // bar was adjusting.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                applySmooth(smoothValue)
            }
        })

    }

    override fun doOnBackPressed() {
        // If the draw panel is open, back acts like its close button. Otherwise it asks for
        // confirmation, and only the second action leaves the screen.
        if (findViewCached<View>(R.id.cl_draw).visibility == View.VISIBLE) {
            findViewCached<QMUIAlphaImageButton>(R.id.ib_close).performClick()
        } else {
            QMUIDialog.MessageDialogBuilder(mContext)
                .run {
                    setMessage("确定要退出编辑吗？")
                    addAction("") { dialog, _ ->
                        dialog.dismiss()
                    }
                    addAction("") { dialog, _ ->
                        dialog.dismiss()
                        super@EditActivity.doOnBackPressed()
                    }
                    show()
                }
        }
    }

    private fun onRightButtonClick() {
        // saveResult runs only after the permission is granted.
        findViewCached<QMUITopBarLayout>(R.id.topBar).post {
            PermissionRequester.request(
                this,
                "用于保存图片。",
                object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        saveResult()
                    }
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        }
    }

    /**
     * Stacks the layers from bottom to top: background view, eraser image, then the sticker layer
     * if any. The result is then scaled to electronicWidth × electronicHeight. For example, a
     * 714×1000 composite with a 295×413 target gives scale factors of about 0.413 on each axis.
     */
    private fun saveResult() {
        showLoading("")
        thread {
            val eraseBitmap =
                ImageUtils.getViewBitmap(findViewCached<EraserImageView>(R.id.eraser_image))
            //贴纸
            var stickerBmp = eraseBitmap
            if (!findViewCached<StickerView>(R.id.sticker_view).isNoneSticker) {
                // The sticker view is locked while its bitmap is taken and unlocked afterwards.
                findViewCached<StickerView>(R.id.sticker_view).setLocked(true)
                stickerBmp = ImageUtils.mergeBitmap(
                    eraseBitmap,
                    findViewCached<StickerView>(R.id.sticker_view).createBitmap()
                )
                findViewCached<StickerView>(R.id.sticker_view).setLocked(false)
            }
            // 背景
            val bgBmp = ImageUtils.mergeBitmap(
                ImageUtils.getViewBitmap(findViewCached<View>(R.id.bg_color_view)),
                stickerBmp
            )
            // 缩放
            val matrix = Matrix().apply {
                this.postScale(
                    mIdPhotoModel.electronicWidth.toFloat() / bgBmp.width,
                    mIdPhotoModel.electronicHeight.toFloat() / bgBmp.height
                )
            }
            val scaleBmp = Bitmap.createBitmap(
                bgBmp,
                0,
                0,
                bgBmp.width,
                bgBmp.height,
                matrix,
                true
            )
            // 保存
            val saveImagePath =
                ImageUtils.saveBitmap(this@EditActivity, scaleBmp, App.getContext().getSavePath())
            // 保存数据库
            val photoEntity = PhotoEntity()
            photoEntity.filePath = saveImagePath
            photoEntity.name = mIdPhotoModel.title
            photoEntity.width = mIdPhotoModel.electronicWidth
            photoEntity.height = mIdPhotoModel.electronicHeight
            // Only the first entry of colorAry is stored as the colour, even for a multi-colour
            // background; resId is stored alongside it.
            photoEntity.bgColor = colorModel.colorAry[0]
            photoEntity.bgColorResId = colorModel.resId
            photoEntity.bgColorDesc = colorModel.colorName
            photoEntity.time = TimeUtil.getCurrentTime()
            photoEntity.save()
            // Event 10000 is posted only after the row is saved.
            EventBus.getDefault().post(EventBusBean(10000))
            PaySavePhotoActivity.start(this@EditActivity,  SavePhotoModel(saveImagePath, photoEntity))
            runOnUiThread {
                hideLoading()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Tag 10001 closes this screen; other tags are ignored.
        if (event.tag == 10001) {
            finish()
        }
    }

    /**
     * Pops the newest record, reapplies its "pre" values and moves it to redoRecords. With nothing
     * to undo, it only resets the colour selection to the first item.
     */
    fun undo() {
        if (canUndo()) {
            val record = undoRecords.last()
            applyRecord(record)
            redoRecords.add(record)
            undoRecords.remove(record)
            updateUndoRedoButtons()
        } else {
            restoreRecordState(null, true)
            updateUndoRedoButtons()
        }
    }

    /**
     * Reapplies the newest redo record's new values and moves it back to undoRecords. Unlike
     * pushRecord, it leaves the remaining redo records in place.
     */
    fun redo() {
        if (canRedo()) {
            val record = redoRecords.last()
            applyRecord(record, false)
            undoRecords.add(record)
            redoRecords.remove(record)
            updateUndoRedoButtons()
        } else {
            updateUndoRedoButtons()
        }
    }

    fun canUndo(): Boolean = undoRecords.isNotEmpty()

    fun canRedo(): Boolean = redoRecords.isNotEmpty()
}
