/*
 * VIP plan list with one checked plan, which starts at the first. The checked row gets the
 * check_ok icon and a highlighted day-label color, and the others get check_unclick and grey. Each
 * row shows the plan's accName and zPrice. When zPaperWork is non-empty, it also shows zPaperWork
 * as an animated tip badge.
 */
package com.talratia.inzboiehjo.zihghtz.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipGoodsModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(
    R.layout.adapter_retention_vip
) {
    init {
        // The first plan is checked before the user picks one.
        baseCheckPosition = 0
    }


    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {

        // Both branches set the icon and the text color, so recycled rows never keep the previous
        // row's state.
        if (getItemPosition(item) == baseCheckPosition) {
            holder.setImageResource(R.id.img_check, R.mipmap.check_ok)
            holder.setTextColor(R.id.tv_day, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.img_check, R.mipmap.check_unclick)
            holder.setTextColor(R.id.tv_day, Color.parseColor("#505050"))
        }
        holder.setText(R.id.tv_day, item.accName)
        holder.setText(R.id.tv_price, item.zPrice)

        val btnTips: TextView = holder.getView(R.id.btn_tips)
        // An empty or null zPaperWork hides the tip. Otherwise the text is set and the anim_small
        // animation is attached and started each time the row is bound.
        if (TextUtils.isEmpty(item.zPaperWork)) {
            btnTips.visibility = View.GONE
        } else {
            btnTips.visibility = View.VISIBLE
            btnTips.text = item.zPaperWork
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            btnTips.animation = animation
            btnTips.animation.start()
        }


    }
}
