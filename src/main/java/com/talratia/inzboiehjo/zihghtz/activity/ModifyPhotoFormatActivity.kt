/*
 * Lets the user choose a target file format for an image given by path and, unless it matches the
 * current file ending, passes the path and format to PaySavePhotoActivity. init closes the screen
 * if the "path" extra is missing or empty, then setupView loads a preview, shows the file size and
 * fills a four-column grid of format names. Tapping a cell stores that name in the format field.
 * When save is pressed, savePhoto first compares the path's ending with the stored format. An
 * EventBus event with tag 10001 closes the screen.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.PhotoFormatAdapter
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import kotlinx.android.synthetic.main.activity_modify_photo_format.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ModifyPhotoFormatActivity : AdActivity() {
    private var photoPath = ""
    /**
     * Default format used when the user saves without tapping a grid cell.
     */
    private var format = "jpg"
    private lateinit var listFormat: List<String>

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        // A null extra becomes the empty default, so one isEmpty check rejects both a missing and
        // a blank path.
        this.photoPath = intent.getStringExtra("path") ?: ""
        if (photoPath.isEmpty()) {
            finish()
            return
        }
        setupView()
        // Attached only after the path check, so savePhoto always has a path to compare and send.
        ivSave.setOnClickListener { onSaveClick(it) }
    }

    private fun savePhoto() {
        // Only the end of the path string is compared. For example, "/x/a.png" with "png" stops
        // here with a toast, while "/x/a.png" with "jpg" continues to the pay/save screen.
        if (photoPath.endsWith(format)) {
            //格式一致
            Toast.makeText(this, "格式与原图一致，不需要转换", Toast.LENGTH_SHORT).show()
            return
        }
        PaySavePhotoActivity.start(mContext, SavePhotoModel(photoPath, format))
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        savePhoto()
    }

    @SuppressLint("")
    private fun setupView() {
        //读取图片
        Glide.with(mContext).load(photoPath).into(show_img)
        val outImageFile = File(photoPath)
        tvImageInfo.text = FileUtils.getFileSize(outImageFile).toString()
        //格式列表
        listFormat = listOf("jpg", "jpeg", "png", "", "bmp")
        val mAdapter = PhotoFormatAdapter(listFormat)
        rvPhotoFormat.layoutManager = GridLayoutManager(mActivity, 4)
        rvPhotoFormat.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onFormatSelected(mAdapter, adapter, view, position)
        }
    }

    private fun onFormatSelected(
        mAdapter: PhotoFormatAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        //更新选中状态
        mAdapter.updateCheckPosition(position)
        // The raw list string is stored with no conversion, so the tapped entry is exactly what
        // savePhoto compares and sends.
        format = mAdapter.getItem(position)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_photo_format
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Tag 10001 finishes this screen; other tags fall through the when and do nothing.
        when (event.tag) {
            10001 -> {
                finish()
            }
        }
    }

    companion object Launcher {
        /**
         * Sends the path under the "path" key that init reads back.
         */
        fun start(context: Context, photoPath: String) {
            context.startActivity<ModifyPhotoFormatActivity>("path" to photoPath)
        }
    }
}
