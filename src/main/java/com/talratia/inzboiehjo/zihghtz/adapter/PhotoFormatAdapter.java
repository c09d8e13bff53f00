/*
 * Lists output formats as single-select labels shown as given, with the first selected at the
 * start.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PhotoFormatAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {

    public PhotoFormatAdapter( List<String> data) {
        super(R.layout.item_photo_format, data);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_specs, item);
        // Rows are matched by value, so two equal labels would both resolve to the position of the
        // first one.
        holder.getView(R.id.tv_specs).setSelected(baseCheckPosition == getItemPosition(item));
    }
}
