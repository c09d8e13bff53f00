/*
 * Lists VIP plans with an optional sale tag, the current price and a struck-through original
 * price. The selected plan is highlighted and starts as the first, and the data arrives after
 * construction.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipGoodsModel;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {
    public VipConfigAdapter() {
        super(R.layout.item_vip_config);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, VipGoodsModel vipTags) {
        // setVisible keeps the tag's space when hidden, so rows keep the same height with or
        // without a sale text.
        holder.setVisible(R.id.tv_sale, !TextUtils.isEmpty(vipTags.getPaperWork()));
        holder.setText(R.id.tv_sale, vipTags.getPaperWork());
        holder.setText(R.id.tv_month_num, vipTags.getAccName());
        holder.setText(R.id.tv_priceNow, vipTags.getProductPrice());
        if (!TextUtils.isEmpty(vipTags.getProductOriginalPrice())) {
            // An original price of "199" reads "¥199". An empty one clears the text, so a recycled
            // row shows no stale price.
            holder.setText(R.id.tv_priceOld, "¥" + vipTags.getProductOriginalPrice());
            ((TextView) holder.getView(R.id.tv_priceOld)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.setText(R.id.tv_priceOld, "");
        }
        boolean isSelected = baseCheckPosition == getItemPosition(vipTags);
        holder.getView(R.id.v_vip_bg).setSelected(isSelected);
        holder.getView(R.id.tv_month_num).setSelected(isSelected);
        holder.getView(R.id.tv_price_symbol).setSelected(isSelected);
        holder.getView(R.id.tv_priceNow).setSelected(isSelected);
    }
}
