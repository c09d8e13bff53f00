/*
 * Puts a downloaded photo over a selectable background colour and saves the composed view as a new
 * image. init reads the "path" extra, builds the colour grid, then next downloads the image on a
 * worker thread. A successful download sets saved and shows the bitmap. Picking a colour updates
 * colorModel and view_bg_img, and holding ib_review hides the background while pressed. doSave
 * renders layout_view to a bitmap, stores a PhotoEntity with the chosen colour, posts event tag
 * 10000 and opens PaySavePhotoActivity. A received EventBusBean with tag 10001 closes the
 * activity.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.ColorAdapter1
import com.talratia.inzboiehjo.zihghtz.model.ColorModel
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.NetworkColorUtil
import com.talratia.inzboiehjo.zihghtz.util.TimeUtil
import com.talratia.inzboiehjo.zihghtz.util.loader.ImageDownloader
import com.talratia.inzboiehjo.zihghtz.util.loader.LoadListener
import com.talratia.inzboiehjo.zihghtz.view.ImageTouchListener

import kotlinx.android.synthetic.main.activity_bg.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.concurrent.thread

class ChangePicBgActivity: AdActivity(),View.OnClickListener {

    /**
     * PNG copy of the downloaded image in the cache path. It is written on the download callback's
     * thread.
     */
    private lateinit var savedPath:String
    /**
     * Set true only in onSuccess. doSave returns early until then, so tapping save before the
     * image arrives does nothing.
     */
    private var saved = false

    /**
     * Current background choice. initColorList sets it before any click or save can happen, and
     * doSave reads it for the entity fields.
     */
    private lateinit var colorModel: ColorModel

    override fun getLayoutId(): Int {
        return R.layout.activity_bg
    }

    override fun init() {
        // A missing or empty extra closes the screen, and the return stops init from building any
        // views.
        var imgPath = intent.getStringExtra("path")
        if(imgPath.isNullOrEmpty()){
            finish()
            return
        }
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.drawable.cus_icon_save,R.id.sign).setOnClickListener {
            doSave()
        }
        // Returning true consumes every event, so the button sees the whole gesture. DOWN and MOVE
        // hide the background, and UP or CANCEL restore it.
        ib_review.setOnTouchListener { v: View?, event: MotionEvent ->
            view_bg_img.visibility = if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) View.VISIBLE else View.GONE
            true
        }
        initColorList()
        next(imgPath)
    }

    private fun doSave() {
        if(!saved){
            return
        }
        showLoading("")
        // Capturing the view, writing the file and the database save all run off the main thread.
        // Only hideLoading is posted back to the UI thread.
        thread {
            val bitmap = ImageUtils.getViewBitmap(layout_view)
            val savePath = ImageUtils.saveBitmap(this@ChangePicBgActivity, bitmap, App.getContext().getSavePath())
            val entity = PhotoEntity()
            entity.setFilePath(savePath)
            entity.setName("")
            // Only the first entry of colorAry is stored as the colour. For multi-colour models,
            // resId is stored alongside it.
            entity.setBgColor(colorModel.colorAry[0])
            entity.setBgColorResId(colorModel.resId)
            entity.setBgColorDesc(colorModel.colorName)
            entity.setTime(TimeUtil.getCurrentTime())
            entity.save()
            // Posted only after entity.save returns, then the result screen is started.
            EventBus.getDefault().post(EventBusBean(10000))
            PaySavePhotoActivity.start(this@ChangePicBgActivity, SavePhotoModel(savePath, true, SavePhotoModel.TYPE_MODIFY_BG))
            runOnUiThread {
                hideLoading()

            }
        }

    }

    /**
     * Six columns, so 12 options fill two rows. A click applies only when updateCheckPosition
     * returns true. After the list is set, item 0 is checked and applied, which initialises
     * colorModel.
     */
    private fun initColorList(){
        val bgColorAdapter = ColorAdapter1()
        rv_bg_img.layoutManager = GridLayoutManager(this,6)
        rv_bg_img.adapter = bgColorAdapter
        bgColorAdapter.setOnItemClickListener { _, _, position ->
            if(bgColorAdapter.updateCheckPosition(position)){
                val model = bgColorAdapter.getItem(position)
                colorModel = model
                applyBackground(model)
            }
        }
        bgColorAdapter.setList(NetworkColorUtil.getColorOptions())
        bgColorAdapter.updateCheckPosition(0)
        colorModel = bgColorAdapter.getItem(0)
        applyBackground(colorModel)
    }


    /**
     * Without a network the screen shows a toast and closes before any download starts. Callbacks
     * touch views only through runOnUiThread.
     */
    private fun next(path:String){
        if(!NetworkColorUtil.isNetworkAvailable(this)){
            Toast.makeText(this,"网络不可用，请连接网络~",Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        showLoading("处理中，请稍等...")
        thread {
            ImageDownloader.download(object : LoadListener{
                // Hides the loading indicator, shows the message and closes the screen, all on the
                // UI thread.
                override fun onError(msg: String) {
                    super.onError(msg)
                    runOnUiThread {
                        hideLoading()
                        showErrorTip(topBar,msg)
                        finish()
                    }
                }

                override fun onSuccess(result: String) {
                    val originBitmap = ImageUtils.path2Bitmap(result)
                    // saved becomes true before the cache PNG is written. The displayed bitmap is
                    // decoded separately from that copy.
                    saved = true
                    savedPath = ImageUtils.saveBitmapPNG(
                        mContext,
                        ImageUtils.path2Bitmap(result),
                        App.getContext().getCachePath()
                    )

                    runOnUiThread {
                        showBitmap(originBitmap)
                    }
                }

                private fun showBitmap(bitmap: Bitmap) {
                    show_img.setImageBitmap(bitmap)
                    // the listener is created for its effect on show_img
                    ImageTouchListener(show_img)
                    hideLoading()
                }

            },path)
        }

    }


    /**
     * A model with more than one colour uses its drawable resource. Otherwise the single colour is
     * applied directly, so a two-entry colorAry uses resId, while a one-entry colorAry is set as a
     * plain colour.
     */
    private fun applyBackground(config: ColorModel){
        if(config.colorAry.size > 1){
            view_bg_img.setBackgroundResource(config.resId)
        }else{
            view_bg_img.setBackgroundColor(config.colorAry[0])
        }
    }

    /**
     * Delivered on the main thread. Only tag 10001 closes the screen, and all other tags are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun doEvent(event: EventBusBean){
        if(event.tag==10001){
            finish()
        }
    }

    override fun onClick(v: View?) {
    }

}
