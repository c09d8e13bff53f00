/*
 * Lets the user pick a target DPI for an image given by path, then passes the path and the chosen
 * DPI to PaySavePhotoActivity. init reads the "path" extra and closes the screen at once if it is
 * absent or empty; only after that does it build the preview and the DPI grid. Tapping a grid cell
 * updates the dpi field, and savePhoto reads that field when the save button is pressed. If no
 * cell was tapped, 72 is sent. An EventBus event with tag 10001 finishes the screen.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.PhotoDpiAdapter
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import kotlinx.android.synthetic.main.activity_modify_photo_dpi.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ModifyPhotoDpiActivity : AdActivity() {
    private var photoPath = ""
    /**
     * Default value sent when the user saves without tapping any grid cell.
     */
    private var dpi = 72
    private lateinit var listDpi: List<String>

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        // A null extra is folded into the empty default, so the single isEmpty check below covers
        // both a missing and a blank path.
        this.photoPath = intent.getStringExtra("path") ?: ""
        if (photoPath.isEmpty()) {
            finish()
            return
        }
        setupView()
        // The save listener is attached only after the path check has passed, so savePhoto cannot
        // run without a path.
        ivSave.setOnClickListener { onSaveClick(it) }
    }

    //保存DPI 修改后的图片
    private fun savePhoto() {
        PaySavePhotoActivity.start(mContext, SavePhotoModel(photoPath, dpi))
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
        //DPI列表
        listDpi = listOf("72", "96", "150", "200", "300", "350", "500", "1000")
        val mAdapter = PhotoDpiAdapter(listDpi)
        rvPhotoDpi.layoutManager = GridLayoutManager(mActivity, 4)
        rvPhotoDpi.adapter = mAdapter
        // The callback's own adapter and view arguments are forwarded, but onDpiSelected only uses
        // position together with the typed mAdapter.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onDpiSelected(mAdapter, adapter, view, position)
        }
    }

    private fun onDpiSelected(
        mAdapter: PhotoDpiAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        //更新选中状态
        mAdapter.updateCheckPosition(position)
        val item = mAdapter.getItem(position)
        // For example, tapping the fifth cell (position 4) yields "300", so dpi becomes 300 and
        // the next save sends that value.
        dpi = item.toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_photo_dpi
    }

    /**
     * Delivered on the main thread because it calls finish; tag 10001 closes this screen and any
     * other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.tag) {
            10001 -> {
                finish()
            }
        }
    }

    companion object Launcher {
        /**
         * Passes the path under the "path" key that init reads, so the two keys must stay
         * identical.
         */
        fun start(context: Context, photoPath: String) {
            context.startActivity<ModifyPhotoDpiActivity>("path" to photoPath)
        }
    }
}
