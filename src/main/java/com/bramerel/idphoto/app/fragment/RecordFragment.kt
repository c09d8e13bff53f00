/*
 * Lists the saved photo records from the LitePal database in reverse of the order findAll returns
 * them, with delete and save actions on each row. loadRecords runs from initView, from onLazyLoad
 * and on an EventBus event tagged 10000, and it also removes rows whose image file no longer
 * exists. Deleting asks for confirmation first, stores the row in checkedPosition, and then
 * deletePhoto removes the file, the database row and the list item. Tapping a row or its save
 * button opens PaySavePhotoActivity with the file path and the entity.
 */
package com.bramerel.idphoto.app.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.activity.AllggActivity
import com.talratia.inzboiehjo.zihghtz.activity.PaySavePhotoActivity
import com.talratia.inzboiehjo.zihghtz.adapter.RecordAdapter
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File
import kotlinx.android.synthetic.main.fragment_record.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.litepal.LitePal

class RecordFragment : BaseFragment() {

    lateinit var recordAdapter: RecordAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_record
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly. Events with any tag
     * other than 10000 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        if (event.tag == 10000) {
            loadRecords()
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadRecords()
    }

    private fun loadRecords() {
        val data = LitePal.findAll(PhotoEntity::class.java)
        val records = arrayListOf<PhotoEntity>()
        // keep records whose file still exists, drop the others from the database
        for (entity in data) {
            // For example, if a record's image was removed outside the app, its row is deleted
            // here and the record stops appearing on later loads.
            if (File(entity.filePath).exists()) {
                records.add(entity)
                continue
            }
            entity.delete()
        }
        // Reverses the order findAll returned, so the last returned row is shown at the top.
        records.reverse()
        recordAdapter.setNewInstance(records)
    }

    override fun initView() {
        rv.layoutManager = LinearLayoutManager(mContext)
        recordAdapter = RecordAdapter(arrayListOf())
        rv.adapter = recordAdapter
        // Only the views registered here reach the child click listener below. Clicks elsewhere on
        // the row go to the item click listener instead.
        recordAdapter.addChildClickViewIds(R.id.btn_delete, R.id.btn_save)
        recordAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_delete) {
                QMUIDialog.MessageDialogBuilder(mContext).apply {
                    setMessage("确定要删除该图片？")
                    addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        // deletePhoto reads the row from this field, so the field must be set
                        // before it is called.
                        checkedPosition = position
                        deletePhoto()
                    }
                }.show()
            } else if (view.id == R.id.btn_save) {
                // Saving from the button does the same as tapping the row: it builds the model
                // from the entity's file path and the entity itself.
                val photoEntity = recordAdapter.getItem(position)
                PaySavePhotoActivity.start(
                    mContext,
                    SavePhotoModel(photoEntity.filePath, photoEntity)
                )
            }
        }

        recordAdapter.setOnItemClickListener { _, _, position ->
            val photoEntity = recordAdapter.getItem(position)
            PaySavePhotoActivity.start(mContext, SavePhotoModel(photoEntity.filePath, photoEntity))
        }

        // The adapter shows this view in place of the list whenever the record list is empty.
        val emptyView: View = LayoutInflater.from(mActivity).inflate(R.layout.rv_record_emptyview, null)
        recordAdapter.setEmptyView(emptyView)
        val imgView = emptyView.findViewById<QMUIAlphaImageButton>(R.id.btn_picture_add)
        imgView.setOnClickListener {
            startActivity<AllggActivity>()
        }
        loadRecords()

    }
    /**
     * -1 means no row has been chosen yet. The field is only read after a confirmed delete has set
     * it.
     */
    private var checkedPosition = -1
    /**
     * Removes the file first, then the database row, then the adapter item, so the list and the
     * database stay in step.
     */
    private fun deletePhoto() {
        val photoEntity = recordAdapter.getItem(checkedPosition)
        FileUtils.deleteFile(photoEntity.filePath)
        photoEntity.delete()
        recordAdapter.remove(checkedPosition)
        showSnackbar(rv, "删除成功")
    }


}
