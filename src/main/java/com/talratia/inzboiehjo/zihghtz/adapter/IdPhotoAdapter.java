/*
 * Binds ID photo specs to the spec type layout, showing each title with its pixel size and
 * millimetre size.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class IdPhotoAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {
    public IdPhotoAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_spec_type, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, IdPhotoModel item) {
        holder.setText(R.id.tv_name, item.getTitle());
        holder.setText(R.id.tv_electronic, item.getElectronicWidth() + "x" + item.getElectronicHeight() + "px");
        // Width comes first, so a print width of 35 and a height of 45 reads "35x45mm".
        holder.setText(R.id.tv_print, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }
}
