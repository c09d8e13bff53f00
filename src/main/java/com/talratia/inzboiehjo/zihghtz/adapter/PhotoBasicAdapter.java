/*
 * Shows photo details as read-only title and value rows, one ExifInfo per row. Unlike the EXIF
 * editing adapter, it binds no input listeners.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.model.ExifInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PhotoBasicAdapter extends BaseQuickAdapter<ExifInfo, BaseViewHolder> {

    public PhotoBasicAdapter( List<ExifInfo> data) {
        super(R.layout.item_photo_basic, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ExifInfo item) {
        holder.setText(R.id.tv_title,item.getTitle());
        holder.setText(R.id.tv_value,item.getValue());
    }
}
