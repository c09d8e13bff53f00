/*
 * Guide list in which each row pairs a caption with an image resource. Only the fifth row also
 * shows an extra copyable link text.
 */
package com.talratia.inzboiehjo.zihghtz.adapter

import com.talratia.inzboiehjo.zihghtz.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GuideOperateAdapter : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(
    R.layout.adapter_guide_operate
) {

    override fun convert(holder: BaseViewHolder, item: Pair<String, Int>) {
        holder.setText(R.id.tv, item.first)
        holder.setImageResource(R.id.iv, item.second)

        // layoutPosition 4 is the fifth row. setGone(false) makes tv_copy visible there, and every
        // other row hides it.
        if (holder.layoutPosition == 4) {
            holder.setGone(R.id.tv_copy, false)
            holder.setText(R.id.tv_copy, "点击复制链接\nhttp://www.cpta.com.cn/tooldown.html")
        } else {
            holder.setGone(R.id.tv_copy, true)
        }
    }
}
