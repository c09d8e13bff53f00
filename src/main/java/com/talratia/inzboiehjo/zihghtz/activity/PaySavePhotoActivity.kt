/*
 * Shows a preview of a processed photo and saves it to the app's save folder, with the clean
 * result reserved for VIP users. init reads a SavePhotoModel from the intent and builds the goods
 * list and the agreement text. VIP users get the preview at once. Others first request goods
 * through BasePayActivity, whose onVipRefresh and onPayResult callbacks draw the preview later.
 * Each preview path runs on a worker thread, fills bitmapSave and sometimes writes a temporary
 * file into convertPathTemp. saveImageAsync reads those, merges a watermark for non-VIP users,
 * writes the output, deletes intermediates and finishes the activity.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import com.talratia.inzboiehjo.zihghtz.adapter.VipSaveConfigAdapter
import com.app.ui.dialog.PayTypeDialog
import com.app.ui.dialog.PrivacyAgreementDialog
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipGoodsModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.BasePayActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.LoginCodeActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.VipCenterActivity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.ClickUtils
import com.talratia.inzboiehjo.zihghtz.util.SpanUtils
import com.talratia.inzboiehjo.zihghtz.util.click
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.activity_pay_save_photo.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class PaySavePhotoActivity : BasePayActivity() {


    /**
     * Lateinit and created in initVipConfigList during init, so onVipRefresh may refill it later
     * without a null check.
     */
    private lateinit var mVipConfigAdapter: VipSaveConfigAdapter

    /**
     * Copied from the model; it picks both the preview processing in loadPreviewImage and the
     * write strategy in saveImageAsync.
     */
    private var saveType: Int = 0
    private lateinit var photoModel: SavePhotoModel
    /**
     * Source image path from the model; if it is empty, init finishes the activity before anything
     * is set up.
     */
    private var mPicturePath: String = ""

    /**
     * Path of the file written by DPI or format conversion. It stays empty for other types, and it
     * is deleted on back navigation and after saving those two types.
     */
    private var convertPathTemp: String = ""

    /**
     * Lateinit, assigned on worker threads by the preview methods and replaced by the watermark
     * merge in saveImageAsync, so saving relies on a preview path having assigned it.
     */
    private lateinit var bitmapSave: Bitmap

    companion object {

        /**
         * When called through this entry point, a user who is not logged in is sent to
         * LoginCodeActivity with false instead, and the activity is not opened.
         */
        fun start(context: Context, model: SavePhotoModel) {

            if (UserManager.getInstance().isLogin()) {
                context.startActivity<PaySavePhotoActivity>("model" to model)
            } else {
                LoginCodeActivity.start(context, false)
            }

        }

    }

    override fun init() {

        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }

        // The non-null cast throws if the extra is missing, so callers must pass the model under
        // the key "model", as start does.
        photoModel = intent.getSerializableExtra("model") as SavePhotoModel

        saveType = photoModel.saveType
        mPicturePath = photoModel.photoPath

        // Returning here skips list setup and image loading, because the rest of init and the
        // preview code all depend on this path.
        if (mPicturePath.isEmpty()) {
            this@PaySavePhotoActivity.finish()
            return
        }

        initVipConfigList()
        setupAgreementText()
        bindClickListeners()

        // Non-VIP users see no preview until the goods request reports back through onVipRefresh
        // with code 10002.
        if (UserManager.getInstance().isVip()) {
            loadPreviewImage()
        } else {
            requestVipGoods()
        }

    }

    /**
     * Posting to ivSave's queue defers the simulated click until pending UI work has run; the
     * click goes through the same permission request as a real tap.
     */
    override fun clickSaveButtonAfterLoad(){
        ivSave.post {
            clickSaveButton()
        }
    }

    /**
     * Only code 10002 redraws the preview; any other result code is ignored here.
     */
    override fun onPayResult(code:Int){
        if(code ==  10002){
            loadPreviewImage()
        }

    }
    /**
     * On code 10002 this draws the preview, then loads the goods list into the adapter. It marks
     * each item whose isSelect is 1 as checked and shows the price of the current goods, or an
     * empty-string price when there are none.
     */
    override fun onVipRefresh(code:Int){
        if(code ==  10002){
            hideLoading()

            loadPreviewImage()
            mVipConfigAdapter.setList(getVipGoodsList())
            getVipGoodsList().forEachIndexed {
                    index,item ->
                if(item.isSelect == 1)
                    mVipConfigAdapter.updateCheckPosition(index)
            }

            tvTotalPrice.text = formatPrice(getVipGoods()?.productPrice.orEmpty())



        }


    }

    /**
     * Re-evaluated on every resume, so visibility follows VIP status after returning from payment
     * or VipCenterActivity.
     */
    override fun onResume() {
        super.onResume()

        updateVipViews()
    }

    override fun getPageType(): Int {
        return BasePayActivity.PageTypeEnum.PAGE_TYPE_SAVE.type
    }
    /**
     * Deferred through topBar's message queue, so saving starts on the main thread after the
     * permission callback has returned; saveImageAsync then moves the work to a thread.
     */
    private fun onPermissionGranted() {
        topBar.post {
            saveImageAsync()
        }
    }



    override fun getLayoutId(): Int {
        return R.layout.activity_pay_save_photo
    }

    override fun getPages(): QMUITopBarLayout  {
        return topBar
    }



    private fun clickSaveButton() {
        ivSave.performClick()
    }



    //协议
    private fun setupAgreementText() {
        // The first clickable span toggles buyNow's selected state, which startPay reads as
        // agreement acceptance. The second opens PrivacyActivity with argument 2 and is drawn
        // black without an underline.
        val utils = SpanUtils()

        utils.append("我已阅读并同意")
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                buyNow.isSelected = !buyNow.isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.pink)
            }
        })

        utils.append("")
        utils.setForegroundColor(ContextCompat.getColor(mContext, R.color.black))
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.black)
                ds.isUnderlineText = false
            }
        })

        buyNow.text = utils.create()
        // ClickableSpan only receives taps when a LinkMovementMethod is set; the transparent
        // highlight hides the tap flash.
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    /**
     * VIP shows only the save button. Non-VIP hides it and shows the watermark overlay and both
     * pay panels, so those users reach saving only through the performClick in
     * clickSaveButtonAfterLoad.
     */
    private fun updateVipViews() {
        if (UserManager.getInstance().isVip()) {
            ivWatermark.visibility = View.GONE
            viewPayBottom.visibility = View.GONE
            viewPayContent.visibility = View.GONE
            ivSave.visibility = View.VISIBLE
        } else {
            ivWatermark.visibility = View.VISIBLE
            viewPayBottom.visibility = View.VISIBLE
            viewPayContent.visibility = View.VISIBLE
            ivSave.visibility = View.GONE
        }
    }

    /**
     * Horizontal goods list. Tapping an item selects that goods entry, and tapping its payNow
     * child opens VipCenterActivity instead.
     */
    private fun initVipConfigList() {
        mVipConfigAdapter = VipSaveConfigAdapter()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        rvVipConfig.layoutManager = layoutManager
        rvVipConfig.adapter = mVipConfigAdapter
        mVipConfigAdapter.setOnItemClickListener { adapter, view, position ->
            onVipConfigClick(adapter, view, position)
        }
        mVipConfigAdapter.addChildClickViewIds(R.id.payNow)
        mVipConfigAdapter.setOnItemChildClickListener { adapter, view, position ->
            onVipConfigChildClick(adapter, view, position)
        }
    }

    /**
     * Keeps the adapter's checked row, the goods stored by setVipGoods and the shown total in
     * step; the item is cast to VipGoodsModel.
     */
    private fun onVipConfigClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mVipConfigAdapter.updateCheckPosition(position)
        setVipGoods(mVipConfigAdapter.getItem(position) as VipGoodsModel)
        tvTotalPrice.text = formatPrice(getVipGoods()?.productPrice.orEmpty())
    }

    private fun onVipConfigChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.payNow -> {
                VipCenterActivity.start(mContext)
            }
        }
    }

    private fun bindClickListeners() {
        // Only the granted callback is handled, so a denied permission leaves the screen
        // unchanged.
        ivSave.click {
            PermissionRequester.request(this@PaySavePhotoActivity, "用于保存图片。",
                object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        onPermissionGranted()
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }

        // getVipData's result is passed as startPay's savePath argument, which is checked only for
        // null or empty.
        openVip.click {
            startPay(getVipData())
        }
    }

    private fun loadPreviewImage() {
        // The preview may be at most the screen width minus 40dp. Resizing is posted so that
        // layout_view has a measured height when it is read.
        val maxImageWidth = QMUIDisplayHelper.getScreenWidth(mContext) - QMUIDisplayHelper.dpToPx(40)
        layout_view.post { adjustPreviewSize(maxImageWidth) }

        when (saveType) {
            SavePhotoModel.TYPE_MODIFY_PHOTO_SIZE -> {
                modifySizeAsync()
            }

            SavePhotoModel.TYPE_MODIFY_PHOTO_FORMAT -> {
                modifyFormatAsync()
            }

            SavePhotoModel.TYPE_MODIFY_PHOTO_DPI -> {
                modifyDpiAsync()
            }

            SavePhotoModel.TYPE_ADD_WATERMARK, SavePhotoModel.TYPE_PHOTO_ROTATE, SavePhotoModel.TYPE_PHOTO_COMPRESS,
            SavePhotoModel.TYPE_PHOTO_EDIT, SavePhotoModel.TYPE_MODIFY_CLOTHES, SavePhotoModel.TYPE_MODIFY_BG -> {
                addWatermarkAsync()
            }

            else -> {
                Glide.with(mContext).load(mPicturePath).into(show_img)
            }
        }
    }

    /**
     * Width is derived from the card height and the image's aspect ratio, with integer division.
     * For a card 1000px high and a 3000x2000 image, w is 1500. With a max of 1000, the width
     * becomes 1000 and the height 2000*1000/3000 = 666. Otherwise only the width changes and the
     * height stays.
     */
    private fun adjustPreviewSize(maxImageWidth: Int) {
        val layoutParams = layout_view.layoutParams
        val cardHeight = layout_view.height
        val whSize = ImageUtils.getImageSize(mPicturePath)
        var w = cardHeight * whSize[0] / whSize[1]
        if (maxImageWidth < w) {
            val h = whSize[1] * maxImageWidth / whSize[0]
            w = maxImageWidth
            layoutParams.width = w
            layoutParams.height = h
        } else {
            layoutParams.width = w
        }
        layout_view.layoutParams = layoutParams
    }

    /**
     * Removes any conversion file before leaving; when no conversion ran, the empty path is
     * passed.
     */
    private fun onBackClick(view: View) {
        FileUtils.deleteFile(convertPathTemp)
        this@PaySavePhotoActivity.finish()
    }

    /**
     *  图片增加水印
     */
    private fun addWatermarkAsync() {
        // Shared by six types and only decodes the source for display; for non-VIP users the
        // watermark is merged later, in saveImageAsync.
        showLoading()
        thread {
            try {
                bitmapSave = ImageUtils.path2Bitmap(mPicturePath)
                runOnUiThread {
                    hideLoading()
                    show_img.setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Toast.makeText(this, if (saveType == SavePhotoModel.TYPE_ADD_WATERMARK) "" else "", Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
        }
    }

    /**
     *  图片修改dpi
     */
    private fun modifyDpiAsync() {
        // changeDpi writes into the cache folder and returns that path. It is kept in
        // convertPathTemp because saving copies this file rather than re-encoding bitmapSave.
        showLoading("")
        thread {
            try {
                val bitmap = ImageUtils.path2Bitmap(mPicturePath)
                convertPathTemp = ImageUtils.changeDpi(bitmap, photoModel.dpi, App.getContext().cacheTempPath)
                bitmapSave = ImageUtils.path2Bitmap(convertPathTemp)
                runOnUiThread {
                    hideLoading()
                    show_img.setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
        }
    }

    /**
     *  图片修改格式
     */
    private fun modifyFormatAsync() {
        showLoading("")
        thread {
            try {
                // This first path is overwritten by the return value of saveBmp or saveBitmap
                // below. Only those returned paths are decoded and later deleted.
                convertPathTemp = App.getContext().cacheTempPath + "/Img_" + FileUtils.getCurrentTime() + "." + photoModel.format
                // jpg and jpeg map to JPEG and png to PNG, and names not listed keep the JPEG
                // default. "bmp" bypasses this and is written by saveBmp.
                var format = Bitmap.CompressFormat.JPEG
                when (photoModel.format) {
                    "jpg" -> format = Bitmap.CompressFormat.JPEG
                    "jpeg" -> format = Bitmap.CompressFormat.JPEG
                    "png" -> format = Bitmap.CompressFormat.PNG
                    "" -> format = Bitmap.CompressFormat.WEBP
                }
                convertPathTemp = if (TextUtils.equals(photoModel.format, "bmp")) {
                    ImageUtils.saveBmp(ImageUtils.path2Bitmap(mPicturePath), convertPathTemp)
                } else {
                    ImageUtils.saveBitmap(mContext, ImageUtils.path2Bitmap(mPicturePath), format, App.getContext().cacheTempPath, "Img_" + FileUtils.getCurrentTime() + "." + photoModel.format, 100)
                }
                bitmapSave = ImageUtils.path2Bitmap(convertPathTemp)
                runOnUiThread {
                    show_img.setImageBitmap(bitmapSave)
                    hideLoading()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Toast.makeText(this, "修改图片大小失败", Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
        }
    }

    /**
     *  图片修改大小
     */
    private fun modifySizeAsync() {
        showLoading("")
        thread {
            try {
                // zoomImg returns the scaled bitmap directly with no temporary file, so saving
                // re-encodes bitmapSave through the default branch.
                bitmapSave = ImageUtils.zoomImg(mPicturePath, photoModel.photoWidth, photoModel.photoHeight)
                runOnUiThread {
                    hideLoading()
                    show_img.setImageBitmap(bitmapSave)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Toast.makeText(this, "修改图片大小失败", Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }
        }
    }

    /**
     * Checks run in order: fast-click debounce, already VIP, missing goods data, then agreement.
     * If the agreement box is unchecked, a dialog appears, and accepting it ticks the box and
     * continues to the payment dialog.
     */
    private fun startPay(savePath: String?) {
        if (ClickUtils.isFastClick()) return

        if (UserManager.getInstance().isVip()) {
            showNormalTip(topBar, "您已经是会员了")
            return
        }
        if (savePath.isNullOrEmpty()) {
            showErrorTip(topBar, "会员数据加载失败")
            return
        }
        if (buyNow.isSelected) {
            showPayWayDialog(savePath)
        } else {
            PrivacyAgreementDialog.show(mContext, object : PrivacyAgreementDialog.OnOpenVipListener {
                override fun onOpenVip() {
                    buyNow.isSelected = true
                    showPayWayDialog(savePath)
                }
            })
        }
    }

    /**
     * The vipGoods default is evaluated when the function is called. pay receives true only when
     * the chosen type string equals "wxpay".
     */
    private fun showPayWayDialog(savePath: String, vipGoods: VipGoodsModel? = getVipGoods()) {
        val dialog = PayTypeDialog(mContext, {
            pay(TextUtils.equals("wxpay", it), vipGoods)
        })
        dialog.show()
    }

    /**
     * For non-VIP users the watermark is merged into bitmapSave first. Format saves re-encode
     * bitmapSave, while DPI and compress saves copy files (the conversion file and the source
     * file) rather than writing bitmapSave. All other types write bitmapSave through saveBitmap.
     */
    private fun saveImageAsync() {
        showLoading("")

        thread {
            if (!UserManager.getInstance().isVip()) {
                val watermark = loadWatermark()
                bitmapSave = ImageUtils.mergeBitmap(bitmapSave, watermark)
            }
            if (saveType == SavePhotoModel.TYPE_MODIFY_PHOTO_FORMAT) {
                writeBitmapToFile()
            } else if (saveType == SavePhotoModel.TYPE_MODIFY_PHOTO_DPI) {
                FileUtils.copyFile(convertPathTemp, App.getContext().savePath + "/" + ImageUtils.getPhotoFileName())
            } else if (saveType == SavePhotoModel.TYPE_PHOTO_COMPRESS) {
                FileUtils.copyFile(mPicturePath, App.getContext().savePath + "/" + ImageUtils.getPhotoFileName())
            } else {
                ImageUtils.saveBitmap(mContext, bitmapSave, App.getContext().savePath)
            }

            // Deletes intermediates after writing: the source file for watermark, rotate and
            // compress, and the conversion file for format and DPI.
            when (saveType) {
                SavePhotoModel.TYPE_ADD_WATERMARK, SavePhotoModel.TYPE_PHOTO_ROTATE, SavePhotoModel.TYPE_PHOTO_COMPRESS -> FileUtils.deleteFile(mPicturePath)
                SavePhotoModel.TYPE_MODIFY_PHOTO_FORMAT, SavePhotoModel.TYPE_MODIFY_PHOTO_DPI -> FileUtils.deleteFile(convertPathTemp)
            }

            // Triggers a media scan of the save folder, posts EventBusBean(10001) and finishes, so
            // the screen closes after every save that reaches this point.
            runOnUiThread {
                hideLoading()
                MediaUtils.refreshMedia(this, App.getContext().savePath)
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                EventBus.getDefault().post(EventBusBean(10001))
                this@PaySavePhotoActivity.finish()
            }
        }
    }

    /**
     * Uses the same format mapping as modifyFormatAsync, but writes bitmapSave, which may include
     * the watermark, into the save folder. The non-bmp file name is built with a second
     * getCurrentTime call, separate from path.
     */
    private fun writeBitmapToFile() {
        val path = App.getContext().savePath + "/Img_" + FileUtils.getCurrentTime() + "." + photoModel.format
        var format = Bitmap.CompressFormat.JPEG
        when (photoModel.format) {
            "jpg" -> format = Bitmap.CompressFormat.JPEG
            "jpeg" -> format = Bitmap.CompressFormat.JPEG
            "png" -> format = Bitmap.CompressFormat.PNG
            "" -> format = Bitmap.CompressFormat.WEBP
        }
        if (TextUtils.equals(photoModel.format, "bmp")) {
            ImageUtils.saveBmp(bitmapSave, path)
        } else {
            ImageUtils.saveBitmap(mContext, bitmapSave, format, App.getContext().savePath, "Img_" + FileUtils.getCurrentTime() + "." + photoModel.format, 100)
        }
    }

    /**
     * Decoded again on every call; the result is merged over bitmapSave by ImageUtils.mergeBitmap.
     */
    private fun loadWatermark(): Bitmap {
        return BitmapFactory.decodeResource(this.resources, R.mipmap.icon_water_mark)
    }
}
