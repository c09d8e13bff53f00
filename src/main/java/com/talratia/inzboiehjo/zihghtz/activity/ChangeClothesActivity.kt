/*
 * Lets the user lay a clothing sticker over a photo read from the "path" extra, erase parts of the
 * base image, and save the combined result. Tapping a list item runs applyClothes, which swaps the
 * sticker and pushes an EditRecordModel holding both the new and the previous selection onto
 * undoRecords. Undo and redo move records between the two lists and replay them through
 * restoreClothes and restoreDressCheck. The clothesCheck* and clothesResId fields hold the current
 * selection and become the "pre" values of the next record, so they change only after that record
 * is built. Saving flattens the image view and any stickers into one bitmap and writes it on a
 * background thread.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.Manifest
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.ChangeAdapter
import com.talratia.inzboiehjo.zihghtz.model.EditRecordModel
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.TimeUtil
import com.talratia.inzboiehjo.zihghtz.view.stickerview.StickerUtils
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_change_clothes.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class ChangeClothesActivity : AdActivity(), View.OnClickListener {
    /**
     * Current selection: the gender tab it came from, its list position (0 is the "no item" entry)
     * and its drawable id. The initial values mean nothing is applied yet.
     */
    private var clothesCheckType = 0
    private var clothesCheckPosition: Int = 0
    private var clothesResId = -1
    private var clickTarget: ImageView? = null
    /**
     * Starts at -1 so the first selectGender(0) in initDressList is not skipped by the early
     * return for an unchanged tab.
     */
    private var gender = -1
    /**
     * Edits already applied sit in undoRecords; undone ones move to redoRecords. Any new edit
     * clears redoRecords in addRecord.
     */
    private val undoRecords = mutableListOf<EditRecordModel>()
    private val redoRecords = mutableListOf<EditRecordModel>()
    private lateinit var mPath: String
    private lateinit var dressAdapter: ChangeAdapter

    companion object {
        fun start(context: Context, photoPath: String) {
            context.startActivity<ChangeClothesActivity>("path" to photoPath)
        }
    }

    /**
     * Re-highlights the list item for a restored state. A null model, passed when there is nothing
     * to undo, falls back to position 0.
     */
    private fun restoreDressCheck(model: EditRecordModel?, isUndo: Boolean) {
        if (model == null) {
            dressAdapter.updateCheckPosition(0)
        } else {
            val clothesCheckType: Int
            val clothesCheckPosition: Int
            if (isUndo) {
                clothesCheckType = model.preClothesCheckType
                clothesCheckPosition = model.preClothesCheckPosition
            } else {
                clothesCheckType = model.clothesCheckType
                clothesCheckPosition = model.clothesCheckPosition
            }
            when(model.recordType) {
                EditRecordModel.TYPE_CLOTHES -> {
                    // Highlights the saved position only if it came from the tab shown now and
                    // still fits the list. Example: a record from tab 0 at position 12, replayed
                    // while tab 2 is shown, highlights position 0.
                    if(clothesCheckType == gender && clothesCheckPosition < dressAdapter.data.size) {
                        dressAdapter.updateCheckPosition(clothesCheckPosition)
                    } else {
                        dressAdapter.updateCheckPosition(0)
                    }
                }
            }
        }
    }

    /**
     * Undo replays the record's pre* values and redo replays its own values. record is false so
     * the replay doesn't push a new record.
     */
    private fun restoreClothes(model: EditRecordModel, isUndo: Boolean) {
        when(model.recordType) {
            EditRecordModel.TYPE_CLOTHES -> {
                if (isUndo) {
                    applyClothes(model.preClothesCheckPosition, model.preClothesCheckType, model.preClothesResId, false)
                } else {
                    applyClothes(model.clothesCheckPosition, model.clothesCheckType, model.clothesResId, false)
                }
            }
        }
        restoreDressCheck(model, isUndo)
    }

    /**
     * qib_redo is wired to undo() and qib_undo to redo(), so each button is enabled by the list
     * its own click consumes.
     */
    private fun updateButtons() {
        qib_redo.isEnabled = canUndo()
        qib_undo.isEnabled = canRedo()
    }

    private fun save() {

        // The bitmap is captured on the UI thread from the views. Only file writing and the
        // database save run on the background thread.
        var bitmap = ImageUtils.getViewBitmap(eraser_image)
        val stickerView = sticker_view
        // The sticker layer is locked while it renders to a bitmap and unlocked afterward, then
        // merged over the base image.
        if (!stickerView.isNoneSticker()) {
            stickerView.setLocked(true)
            bitmap = ImageUtils.mergeBitmap(bitmap, stickerView.createBitmap())
            stickerView.setLocked(false)
        }
        showLoading("")
        thread {
            val filePath = ImageUtils.saveBitmap(this, bitmap, App.getContext().getImagePath())
            val photo = PhotoEntity()
            photo.setFilePath(filePath)
            photo.setName("")
            photo.setBgColorDesc("")
            photo.setTime(TimeUtil.getCurrentTime())
            photo.save()
            // Posts tag 10000 to subscribers once the photo entity has been stored.
            EventBus.getDefault().post(EventBusBean(10000))
            PaySavePhotoActivity.start(this, SavePhotoModel(filePath, true, SavePhotoModel.TYPE_MODIFY_CLOTHES))
            runOnUiThread { hideLoading() }
        }
    }

    /**
     * Position 0 only clears the stickers. Any other position replaces the current sticker with
     * resId, so at most one clothing sticker is shown.
     */
    private fun applyClothes(checkPosition: Int, genderType: Int, resId: Int, record: Boolean) {
        if(checkPosition == 0) {
            sticker_view.removeAllStickers()
        } else {
            val stickerView = sticker_view
            stickerView.removeAllStickers()
            StickerUtils.addSticker2ViewBottom(stickerView, resId)
        }

        // The pre* fields are read from the current selection before lines below overwrite it;
        // reversing this order would make undo restore the new state.
        if(record) {
            val editRecordModel = EditRecordModel(EditRecordModel.TYPE_CLOTHES)
            editRecordModel.clothesResId = resId
            editRecordModel.clothesCheckType = genderType
            editRecordModel.clothesCheckPosition = checkPosition
            editRecordModel.preClothesResId = clothesResId
            editRecordModel.preClothesCheckType = clothesCheckType
            editRecordModel.preClothesCheckPosition = clothesCheckPosition
            addRecord(editRecordModel)
        }

        clothesCheckType = genderType
        clothesCheckPosition = checkPosition
        clothesResId = resId
    }

    /**
     * Rebuilds the list for a tab and returns at once if that tab is already shown. Example: index
     * 0 yields 61 ids, ic_no_bottom first, then ic_sticker_woman01 to ic_sticker_woman60.
     */
    private fun selectGender(index: Int) {
        if(index == gender) {
            return
        }
        gender = index
        val list = mutableListOf<Int>()
        val (pattern, size) = when (index) {
            0 -> "ic_sticker_woman%02d" to 60
            1 -> "" to 50
            else -> "ic_change_er%02d" to 39
        }
        // The leading entry is the "no item" choice, so list positions line up with applyClothes
        // where 0 means remove.
        list.add(R.mipmap.ic_no_bottom)
        for (i in 1..size) {
            // getIdentifier returns 0 when no drawable has the formatted name.
            list.add(resources.getIdentifier(String.format(pattern, i), "mipmap", packageName))
        }

        dressAdapter.setNewInstance(list)
        // The applied item is highlighted only on the tab it came from; other tabs get -1.
        dressAdapter.updateCheckPosition(if(clothesCheckType == gender) clothesCheckPosition else -1)
    }

    /**
     * Loads the base image, then waits for fl_edit to be laid out so its real height can size it
     * to the image's aspect ratio, capped at the screen width minus 80dp.
     */
    private fun loadEditBitmap(initMask: Boolean) {
        val bitmap = BitmapFactory.decodeFile(mPath)
        eraser_image.setBitmap(bitmap, initMask)
        val maxWidth = QMUIDisplayHelper.getScreenWidth(mContext) - QMUIDisplayHelper.dpToPx(80)
        fl_edit.post {
            val lp = fl_edit.layoutParams
            val maxHeight = fl_edit.height
            val size = ImageUtils.getImageSize(mPath)
            // Width that fits the full height. Example: a 600x1200 image in a 1000px-high frame
            // gives 500. A 1200x600 image gives 2000, which exceeds maxWidth (say 840), so width
            // becomes 840 and height 600*840/1200 = 420.
            val width = maxHeight * size[0] / size[1]
            if(maxWidth < width) {
                lp.width = maxWidth
                lp.height = size[1] * maxWidth / size[0]
            } else {
                lp.width = width
            }

            fl_edit.layoutParams = lp
        }
    }

    private fun initDressList() {
        qtv_woman.setOnClickListener(this)
        qtv_man.setOnClickListener(this)
        qtv_child.setOnClickListener(this)

        dressAdapter = ChangeAdapter(mutableListOf())
        // applyClothes runs, and a record is pushed, only when updateCheckPosition returns true.
        // The list holds drawable ids, so getItem gives the resource to apply.
        dressAdapter.setOnItemClickListener { _, _, position ->
            clickTarget?.callOnClick()
            if(dressAdapter.updateCheckPosition(position)) {
                applyClothes(position, gender, dressAdapter.getItem(position), true)
            }
        }
        // Change animations are turned off below so updating the checked item redraws it in place
        // without the default fade.
        recycler_woman.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (recycler_woman.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_woman.adapter = dressAdapter
        // Fills the list with tab 0. Its highlight is position 0 because clothesCheckType and
        // gender are both 0.
        selectGender(0)
    }

    private fun initEditButtons() {
        qib_redo.setOnClickListener { undo() }
        qib_undo.setOnClickListener { redo() }
        // While the button is held the sticker layer is hidden to show the bare image. Up or
        // cancel shows it again.
        ib_review.setOnTouchListener { _, ev ->
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                sticker_view.visibility = View.VISIBLE
            } else {
                sticker_view.visibility = View.INVISIBLE
            }
            // Consumes the touch so this view keeps getting the gesture up to ACTION_UP.
            true
        }
        qib_graffiti.setOnClickListener(this)
        ib_close.setOnClickListener(this)
        ib_right.setOnClickListener(this)
        ib_reset.setOnClickListener(this)

        sb_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 shows "+1" and sets the eraser size to 5; each step adds 1 to both.
                findViewById<TextView>(R.id.tv_size).text = "+${progress + 1}"
                eraser_image.setSize((progress + 5).toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // The callback's flag sets the selected state of the eraser's undo and reset buttons.
        eraser_image.setDrawCallBack {
            ib_undo.isSelected = it
            ib_reset.isSelected = it
        }

    }

    override fun getLayoutId() = R.layout.activity_change_clothes
    override fun init() {
        // A missing or empty path ends the screen before mPath is set, so nothing later reads the
        // uninitialized lateinit.
        val path = intent.getStringExtra("path")
        if(path == null || path.isEmpty()) {
            finish()
            return
        }
        mPath = path
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.mipmap.ic_ok_24dp, R.id.item_ok).setOnClickListener {
            onRightButtonClick()
        }

        initEditButtons()
        updateButtons()
        loadEditBitmap(true)
        initDressList()
    }

    /**
     * Takes the newest record, restores its previous state, then moves it to redoRecords. With
     * nothing to undo it only resets the list highlight to position 0.
     */
    fun undo() {
        if(canUndo()) {
            val last = undoRecords.last()
            restoreClothes(last, true)
            redoRecords.add(last)
            undoRecords.remove(last)
            updateButtons()
        } else {
            restoreDressCheck(null, true)
            updateButtons()
        }
    }

    /**
     * Replays the newest undone record forward and moves it back to undoRecords.
     */
    fun redo() {
        if(canRedo()) {
            val last = redoRecords.last()
            restoreClothes(last, false)
            undoRecords.add(last)
            redoRecords.remove(last)
            updateButtons()
        } else {
            updateButtons()
        }
    }

    private fun onRightButtonClick() {
        topBar.post {
            PermissionRequester.request(this, "用于保存图片。", object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    save()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Any other tag is ignored; tag 10001 closes this screen.
        if (event.tag == 10001) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when(v) {
            qtv_woman -> {
                qtv_woman.setTextColor(Color.parseColor("#3D7BFF"))
                qtv_man.setTextColor(Color.parseColor("#222222"))
                qtv_child.setTextColor(Color.parseColor("#222222"))
                selectGender(0)
            }
            qtv_man -> {
                qtv_woman.setTextColor(Color.parseColor("#222222"))
                qtv_man.setTextColor(Color.parseColor("#3D7BFF"))
                qtv_child.setTextColor(Color.parseColor("#222222"))
                selectGender(1)
            }
            qtv_child -> {
                qtv_woman.setTextColor(Color.parseColor("#222222"))
                qtv_man.setTextColor(Color.parseColor("#222222"))
                qtv_child.setTextColor(Color.parseColor("#3D7BFF"))
                selectGender(2)
            }
            qib_graffiti -> {
                // Toggles erase mode. Stickers stay locked while erasing. Leaving through this
                // button calls reset before erasing is turned off.
                qib_graffiti.isSelected = !qib_graffiti.isSelected
                if(qib_graffiti.isSelected) {
                    eraser_image.setErase(true)
                    sticker_view.setLocked(true)
                    QMUIViewHelper.slideIn(cl_draw, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
                } else {
                    eraser_image.reset()
                    eraser_image.setErase(false)
                    sticker_view.setLocked(false)
                    QMUIViewHelper.slideOut(cl_draw, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
                }
            }
            // Closes the erase panel through the same reset steps as toggling qib_graffiti off,
            // and clears that button's selected state.
            ib_close -> {
                eraser_image.reset()
                eraser_image.setErase(false)
                sticker_view.setLocked(false)
                qib_graffiti.isSelected = false
                QMUIViewHelper.slideOut(cl_draw, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
            }
            // Confirms the erase: leaves erase mode, then, if anything was erased, makes the
            // current bitmap the new base.
            ib_right -> {
                ib_undo.isSelected = false
                ib_reset.isSelected = false
                sticker_view.setLocked(false)
                qib_graffiti.isSelected = false
                eraser_image.setErase(false)
                QMUIViewHelper.slideOut(cl_draw, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)

                if (eraser_image.isDoErase()) {
                    // The erased bitmap becomes the new base image and is stored as a temporary file
                    val srcBitmap = eraser_image.bitmap
                    // Passing false as the second argument here, unlike the true passed when the
                    // file is first loaded.
                    eraser_image.setBitmap(srcBitmap, false)
                    thread {
                        // mPath is reassigned once the write finishes, so later loads read the
                        // erased copy. These files go under the cache path that onDestroy deletes.
                        mPath = ImageUtils.saveBitmapPNG(this, srcBitmap, App.getContext().getCachePath())
                    }
                }
            }
            ib_undo -> {
                eraser_image.undo()
            }
            ib_reset -> {
                eraser_image.reset()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FileUtils.deleteFile(App.getContext().getCachePath())
    }

    /**
     * Back is handled in order: clickTarget's click if set, then closing an open erase panel, and
     * only then a dialog asking whether to leave editing.
     */
    override fun doOnBackPressed() {
        if (clickTarget != null) {
            clickTarget?.callOnClick()
            return
        }
        if (cl_draw.visibility == View.VISIBLE) {
            ib_close.performClick()
        } else {
            QMUIDialog.MessageDialogBuilder(mContext)
                .setMessage("确定要退出编辑吗？")
                .addAction("") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction("") { dialog, _ ->
                    dialog.dismiss()
                    // Only the second dialog action runs the default back handling; the first just
                    // dismisses.
                    super.doOnBackPressed()
                }
                .show()
        }
    }

    /**
     * A new edit discards the redo history, since those states no longer follow from the current
     * one.
     */
    fun addRecord(record: EditRecordModel) {
        undoRecords.add(record)
        redoRecords.clear()
        updateButtons()
    }

    fun canUndo(): Boolean {
        return undoRecords.isNotEmpty()
    }

    fun canRedo(): Boolean {
        return redoRecords.isNotEmpty()
    }
}
