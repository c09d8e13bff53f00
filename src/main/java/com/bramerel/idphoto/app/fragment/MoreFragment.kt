/*
 * Shows a list of photo entries for a single type read from the fragment arguments, and opens
 * PhotographActivity with the entry that is tapped. initView attaches an empty adapter first, then
 * loadData queries PhotoInfoDao for that type and swaps the result into the adapter. The fragment
 * should be built through newInstance, because otherwise the type passed to the query is null.
 */
package com.bramerel.idphoto.app.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.activity.PhotographActivity
import com.talratia.inzboiehjo.zihghtz.adapter.IdPhotoListAdapter
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.talratia.inzboiehjo.zihghtz.util.PhotoInfoDao
import kotlinx.android.synthetic.main.fragment_more.*
import kotlin.concurrent.thread

class MoreFragment : BaseFragment() {


    companion object {
        /**
         * Stores the type under "paramsType", the same key loadData reads back.
         */
        fun newInstance(type: String) = MoreFragment().apply {
            arguments = Bundle().apply {
                putString("paramsType", type)
            }
        }
    }

    private lateinit var dataAdapter: IdPhotoListAdapter
    override fun getLayoutId(): Int = R.layout.fragment_more

    override fun initView() {
        //设置适配器
        dataAdapter = IdPhotoListAdapter(arrayListOf())
        // The position indexes the adapter's current data, which is the list that loadData
        // delivered.
        dataAdapter.setOnItemClickListener { _, _, position ->
            PhotographActivity.start(mContext, dataAdapter.getItem(position))
        }
        recycler_more.layoutManager = LinearLayoutManager(context)
        recycler_more.adapter = dataAdapter
        //请求数据
        loadData()
    }

    private fun loadData() {
        val type = arguments?.getString("paramsType")
        // The query runs off the main thread, and only the adapter update is posted back to it,
        // while the fragment still has its activity.
        thread {
            val photos = PhotoInfoDao.queryByType(type)
            activity?.runOnUiThread {
                // Replaces the adapter's whole list with the query result instead of appending to
                // it.
                dataAdapter.setNewInstance(photos)
            }

        }
    }
}
