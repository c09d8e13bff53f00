/*
 * Lists saved photo records with their name, background color, creation time and a thumbnail
 * loaded by Glide. The watermark overlay is hidden for VIP users.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import android.widget.ImageView;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;
import com.talratia.inzboiehjo.zihghtz.model.PhotoEntity;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<PhotoEntity, BaseViewHolder> {
    private boolean isVip = false;

    public RecordAdapter(List<PhotoEntity> data) {
        super(R.layout.item_record, data);
        // VIP status is read once here, so a later change shows up only in a newly created
        // adapter.
        isVip = UserManager.getInstance().isVip();
    }

    @Override
    protected void convert(BaseViewHolder holder, PhotoEntity item) {
        holder.setGone(R.id.v_watermark, isVip);
        holder.setText(R.id.tv_record_name, item.getName());
        holder.setText(R.id.tv_bgColor, "背景色：" + item.getBgColorDesc());
        holder.setText(R.id.tv_time, "创建时间：" + item.getTime());
        // Glide loads the file path using the context of the RecyclerView that the adapter is
        // attached to.
        Glide.with(getContext())
                .load(item.getFilePath())
                .into((ImageView) holder.getView(R.id.iv_record));
    }
}
