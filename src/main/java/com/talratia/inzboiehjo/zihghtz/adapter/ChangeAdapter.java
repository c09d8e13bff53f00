/*
 * Shows a list of image resources with one selected row, which starts as the first. Only the
 * selected row shows its v_change marker.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ChangeAdapter extends BaseCheckPositionAdapter<Integer, BaseViewHolder> {
    public ChangeAdapter(List<Integer> data) {
        super(R.layout.item_change, data);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setGone(R.id.v_change, baseCheckPosition != getItemPosition(item));
        holder.setImageResource(R.id.iv_image, item);
    }
}
