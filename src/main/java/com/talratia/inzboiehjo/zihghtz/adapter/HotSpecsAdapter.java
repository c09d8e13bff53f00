/*
 * Binds ID photo specs to rows that show the title, the pixel size and the print size in
 * millimetres.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HotSpecsAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {
    public HotSpecsAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_hot_specs, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, IdPhotoModel item) {
        holder.setText(R.id.tv_name, item.getTitle());
        // Width comes first, so a spec of 300 by 400 displays as "300x400px". The print line
        // follows the same pattern with "mm".
        holder.setText(R.id.tv_electronic, item.getElectronicWidth() + "x" + item.getElectronicHeight() + "px");
        holder.setText(R.id.tv_print, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }
}
