/*
 * Lists VIP plans by name and price on an underlined layout, marking the selected plan, which
 * starts as the first.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipGoodsModel;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class VipSaveConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {
    public VipSaveConfigAdapter() {
        super(R.layout.item_vip_save_config);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, VipGoodsModel vipTags) {
        holder.setText(R.id.tv_month_num, vipTags.getAccName());
        // The price text takes a fixed unit suffix after the number.
        holder.setText(R.id.tv_priceNow, vipTags.getProductPrice() + "元");
        ((TextView) holder.getView(R.id.tv_underline)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Three views share the selected state, so their layout styles switch together when the
        // selection moves.
        boolean isSelected = baseCheckPosition == getItemPosition(vipTags);
        holder.getView(R.id.v_vip_bg).setSelected(isSelected);
        holder.getView(R.id.tv_month_num).setSelected(isSelected);
        holder.getView(R.id.tv_priceNow).setSelected(isSelected);
    }
}
