/*
 * Hosts a sticker canvas where text stickers are added and restyled, and records each edit for
 * undo and redo. The sticker view reports the checked sticker through onCheckedSticker, which
 * keeps it as the current text selection and passes it on to the listener. addOrUpdateText,
 * changeTextColor, changeTextAlpha and changeTypeface then act on that selection. Each of these
 * builds a PptEditRecordModel holding the old and new values and hands it to pushRecord, which
 * clears the redo stack and reports the new undo/redo availability. setListener has to be called
 * before any of this, because the listener is read in these paths.
 */
package com.bramerel.idphoto.app.fragment

import android.graphics.Matrix
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.talratia.inzboiehjo.zihghtz.model.PptEditRecordModel
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.view.stickerview.Sticker
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerView
import com.talratia.inzboiehjo.zihghtz.view.stickerview.TextSticker
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout2

class BaseLogoFragment : BaseFragment(),
    StickerView.OnStickerOperationListener {

    /**
     * Callbacks to the host: selection changes, taps outside the canvas, and undo/redo
     * availability after each recorded edit.
     */
    interface EditListener {
        fun onStickerClicked(sticker: Sticker?)
        fun onOtherAreaClick(view: View)
        fun onUndoRedoStateChanged(canUndo: Boolean, canRedo: Boolean)
    }

    override fun getLayoutId(): Int = R.layout.fragment_base_logo

    /**
     * Records are appended in the order the edits were made, so the last entry is the most recent.
     */
    private val undoStack: ArrayList<PptEditRecordModel> = ArrayList()
    /**
     * Cleared on every new record, because a fresh edit makes any pending redo history stale.
     */
    private val redoStack: ArrayList<PptEditRecordModel> = ArrayList()

    // 当前选中的文字贴纸
    private var selectedSticker: TextSticker? = null

    /**
     * Appends the record, drops the redo history, then reports the state. For example, with 2 undo
     * records and 1 redo record, a push leaves 3 and 0, so the listener receives (true, false).
     */
    private fun pushRecord(pptEditRecordModel: PptEditRecordModel) {
        undoStack.add(pptEditRecordModel)
        redoStack.clear()
        mListener.onUndoRedoStateChanged(canUndo(), canRedo())
    }

    /**
     * Called after a text content edit in addOrUpdateText; it has no body in this class.
     */
    protected fun onContentChanged() {}

    /**
     * Sets the typeface and color before the text, so resizeText measures the final styled text.
     * The sticker is returned but not added to the view here.
     */
    fun createTextSticker(text: String, color: Int, font: Typeface): TextSticker {
        val sticker = TextSticker(mContext)
        sticker.setTypeface(font)
        sticker.setTextColor(color)
        sticker.setText(text)
        sticker.resizeText()
        return sticker
    }

    /**
     * Removes every sticker from the canvas without pushing an undo record.
     */
    fun clearStickers() {
        stickerView.removeAllStickers()
    }

    /**
     * Locks the sticker view only while logoPageView is captured to a bitmap and saved under the
     * app image path. It then unlocks the view so editing can continue, and returns the saved
     * file's path.
     */
    fun exportLogo(): String {
        stickerView.setLocked(true)
        val localImagePath = ImageUtils.saveBitmap(
            mContext,
            ImageUtils.getViewBitmap(logoPageView),
            App.getContext().getImagePath()
        )
        stickerView.setLocked(false)
        return localImagePath
    }

    /**
     * Assigned by setListener; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mListener: EditListener

    fun setListener(editListener: EditListener) {
        this.mListener = editListener
    }

    /**
     * Does nothing when there is no selection or the color is unchanged, so picking the current
     * color again adds no undo entry. The old color goes into preRes and the new one into res.
     */
    fun changeTextColor(color: Int) {
        if (selectedSticker != null && selectedSticker!!.getTextColor() != color) {
            // 9：文字颜色记录
            val pptEditRecordModel = PptEditRecordModel(PptEditRecordModel.textColor)
            pptEditRecordModel.preType = PptEditRecordModel.textColor
            pptEditRecordModel.preRes = selectedSticker?.getTextColor()!!
            pptEditRecordModel.res = color
            pptEditRecordModel.sticker = selectedSticker
            pushRecord(pptEditRecordModel)
            // 更改选中贴纸的颜色
            selectedSticker?.setTextColor(color)
            stickerView.invalidate()
        }
    }

    /**
     * Unlike color and typeface, there is no equality check here, so every call with a selection
     * records an entry, even if the alpha stays the same. The old value is stored in preAlpha and
     * the new one in res.
     */
    fun changeTextAlpha(alpha: Int) {
        if (selectedSticker != null) {
            // 17：透明度记录
            val pptEditRecordModel = PptEditRecordModel(PptEditRecordModel.textAlpha)
            pptEditRecordModel.preType = PptEditRecordModel.textAlpha
            pptEditRecordModel.preAlpha = selectedSticker?.getAlpha()!!
            pptEditRecordModel.res = alpha
            pptEditRecordModel.sticker = selectedSticker
            pushRecord(pptEditRecordModel)
            // 更改选中贴纸的透明度
            selectedSticker?.setAlpha(alpha)
            stickerView.invalidate()
        }
    }

    /**
     * The font may be null. Because it is compared with !=, passing the current typeface records
     * nothing. resizeText runs after setTypeface because the text's measured size depends on the
     * font.
     */
    fun changeTypeface(font: Typeface?) {
        if (selectedSticker != null && selectedSticker!!.getTypeface() != font) {
            // 10：字体记录
            val pptEditRecordModel = PptEditRecordModel(PptEditRecordModel.textTypeface)
            pptEditRecordModel.preType = PptEditRecordModel.textTypeface
            pptEditRecordModel.preTypeface = selectedSticker?.getTypeface()
            pptEditRecordModel.typeface = font
            pptEditRecordModel.sticker = selectedSticker
            pushRecord(pptEditRecordModel)
            // 更改选中贴纸的字体
            selectedSticker?.setTypeface(font)
            selectedSticker?.resizeText()
            stickerView.invalidate()
        }
    }

    /**
     * Registers this fragment for sticker events, starts from an empty canvas, and forwards taps
     * on viewOtherArea to the listener.
     */
    override fun initView() {
        stickerView.setOnStickerOperationListener(this)
        clearStickers()
        requireView().findViewById<QMUIWindowInsetLayout2>(R.id.viewOtherArea).setOnClickListener {
            mListener.onOtherAreaClick(requireView().findViewById<QMUIWindowInsetLayout2>(R.id.viewOtherArea))
        }
    }

    /**
     * This and the following sticker callbacks have no behavior; only onCheckedSticker acts on
     * sticker events.
     */
    override fun onStickerDragFinished(sticker: Sticker?, matrix: Matrix?) {
    }

    override fun onStickerZoomFinished(sticker: Sticker?, matrix: Matrix?) {
    }

    override fun onStickerSizeChange(size: Int) {
    }

    override fun onStickerClicked(sticker: Sticker?) {
    }

    override fun onStickerDoubleTapped(sticker: Sticker?) {
    }

    override fun onStickerDeleted(sticker: Sticker?) {
    }

    override fun onTextStickerEditClicked(sticker: Sticker?) {
    }

    /**
     * The listener receives the sticker unchanged, even when it is null or not a text sticker. The
     * selection, however, keeps only a TextSticker, and anything else clears it, so the next
     * addOrUpdateText creates a new sticker.
     */
    override fun onCheckedSticker(sticker: Sticker?) {
        mListener.onStickerClicked(sticker)

        selectedSticker = sticker as? TextSticker

    }

    /**
     * With no selection, this creates and adds a sticker and records stickerAdd. With a selection
     * whose text differs, it records the old and new content and updates the sticker in place.
     * With identical text it does nothing. color and font are used only for a new sticker, and
     * that new sticker does not become the selection here.
     */
    fun addOrUpdateText(content: String, color: Int, font: Typeface) {
        var textSticker = selectedSticker
        if (textSticker == null) {
            textSticker = createTextSticker(content, color, font)
            stickerView.addSticker(textSticker)
            // 4：添加贴纸记录
            val pptEditRecordModel = PptEditRecordModel(PptEditRecordModel.stickerAdd)
            pptEditRecordModel.sticker = textSticker
            pushRecord(pptEditRecordModel)
        } else if (textSticker.getText() != content) {
            // 8：文字内容记录
            val pptEditRecordModel = PptEditRecordModel(PptEditRecordModel.textContent)
            pptEditRecordModel.preContent = selectedSticker?.getText() ?: ""
            pptEditRecordModel.content = content
            pptEditRecordModel.sticker = selectedSticker
            pushRecord(pptEditRecordModel)
            // 更改选中贴纸的文字
            selectedSticker?.setText(content)
            selectedSticker?.resizeText()
            stickerView.invalidate()
            onContentChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * True while at least one edit record is stacked; pushRecord reports this value together with
     * canRedo.
     */
    fun canUndo() = undoStack.isNotEmpty()

    fun canRedo() = redoStack.isNotEmpty()

    /**
     * Each access looks the view up again, and requireView throws if the fragment's view is not
     * created.
     */
    val logoPageView: View
        get() = requireView().findViewById<ConstraintLayout>(R.id.flLogoPage)

    val imageView: ImageView
        get() = requireView().findViewById<ImageView>(R.id.imageView)

    val stickerView: StickerView
        get() = requireView().findViewById<StickerView>(R.id.sticker_view)
}
