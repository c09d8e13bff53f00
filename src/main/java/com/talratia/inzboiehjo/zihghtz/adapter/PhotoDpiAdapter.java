/*
 * Lists DPI values as single-select options, with the first selected at the start.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PhotoDpiAdapter extends BaseCheckPositionAdapter<String, BaseViewHolder> {

    public PhotoDpiAdapter( List<String> data) {
        super(R.layout.spec_pixel_radio_item, data);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // A value of "300" is shown as "300dpi", so the data holds only the number text.
        holder.setText(R.id.tv_specs, item+"dpi");
        holder.getView(R.id.tv_specs).setSelected(baseCheckPosition == getItemPosition(item));
    }
}
