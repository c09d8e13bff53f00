package com.bramerel.idphoto.app.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bramerel.idphoto.app.R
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
    private fun onToolClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The grid position is passed as-is, so each index in the list below stands for one tool.
        SelectPhotoActivity.Companion.start(mContext, position)
    }
    private fun setupToolList() {
        // The order here fixes which position, and so which tool index, each entry sends.
        val list= arrayListOf(
            R.string.select_pinch_title,
            R.string.select_longheaded_title,
            R.string.select_washpaper_title,
            R.string.select_longhadmm_title,
            R.string.idphoto_detecte,
            R.string.watermarl_title,
            R.string.idphoto_swxz,
            R.string.select_jingxiang_title
        )
        // Two columns, so the eight entries fill four rows.
        rvTools.layoutManager = GridLayoutManager(mContext, 2)
        mAdapter = ToolsAdapter(list)
        rvTools.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onToolClick(adapter, view, position)
        }
    }
}
