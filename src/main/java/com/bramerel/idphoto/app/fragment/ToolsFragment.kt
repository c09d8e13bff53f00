/*
 * Shows the image-processing tools as images in a two-column grid. Tapping a tool opens
 * SelectPhotoActivity with the tapped position, so each tool's place in the list decides which
 * index it sends.
 */
package com.bramerel.idphoto.app.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.activity.SelectPhotoActivity
import com.talratia.inzboiehjo.zihghtz.adapter.ToolsAdapter
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_tools.*

class ToolsFragment : BaseFragment() {

    private lateinit var mAdapter: ToolsAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_tools
    }

    override fun initView() {
        topBar.setTitle("图片处理工具")
        setupToolList()
    }
    // Only the position is passed on. For example, tapping the third image sends 2.
    private fun onToolClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        SelectPhotoActivity.start(mContext, position)
    }
    private fun setupToolList() {
        // The order of this list matters, because an image's index is the value that onToolClick
        // passes to SelectPhotoActivity.
        val list= arrayListOf(
            R.mipmap.select_pinch_title,
            R.mipmap.select_longheaded_title,
            R.mipmap.select_washpaper_title,
            R.mipmap.select_longhadmm_title,
            R.mipmap.idphoto_detecte,
            R.mipmap.watermarl_title,
            R.mipmap.idphoto_swxz,
            R.mipmap.select_jingxiang_title
        )
        // With two columns, the eight images fill four rows.
        rvTools.layoutManager = GridLayoutManager(mContext, 2)
        mAdapter = ToolsAdapter(list)
        rvTools.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onToolClick(adapter, view, position)
        }
    }
}
