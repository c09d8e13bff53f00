/*
 * Lists compression choices as single-select labels, with the first selected at the start.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import kotlin.Triple;

public class PhotoCompressAdapter extends BaseCheckPositionAdapter<Triple<String, Float, Float>, BaseViewHolder> {
    public PhotoCompressAdapter( List<Triple<String, Float, Float>> data) {
        super(R.layout.item_compress, data);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, Triple<String, Float, Float> item) {
        // Only the String label is shown. The two Float values travel with the item for callers
        // that read checkData.
        holder.setText(R.id.tv_size, item.getFirst());
        holder.getView(R.id.tv_size).setSelected(baseCheckPosition == getItemPosition(item));
    }
}
