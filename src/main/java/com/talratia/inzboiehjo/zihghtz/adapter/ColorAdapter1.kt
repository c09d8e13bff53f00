/*
 * Color swatch list with a single checked position, which starts at the first item. Each row shows
 * a check mark when it is the checked one. The swatch is drawn from a drawable resource when the
 * model has several colors, or as a plain color when it has one.
 */
package com.talratia.inzboiehjo.zihghtz.adapter

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.model.ColorModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ColorAdapter1 : BaseCheckPositionAdapter<ColorModel, BaseViewHolder>(
    R.layout.adapter_color_item
) {

    init {
        // Starts with the first swatch shown as selected.
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: ColorModel) {
        val itemPosition = getItemPosition(item)
        holder.setVisible(R.id.iv_select, itemPosition == baseCheckPosition)
        // The guideline is visible only in the row at position 1.
        holder.setVisible(R.id.guideline, (itemPosition == 1))

        // For multi-color items, the resId drawable is used instead of any single entry of
        // colorAry.
        if (item.colorAry.size > 1) {
            holder.setBackgroundResource(R.id.tv_color, item.resId)
        } else {
            holder.setBackgroundColor(R.id.tv_color, item.colorAry[0])
        }
    }
}
