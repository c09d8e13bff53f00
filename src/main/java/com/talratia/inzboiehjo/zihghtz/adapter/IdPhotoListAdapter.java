/*
 * Binds ID photo specs to the list row layout, showing their title and both sizes.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class IdPhotoListAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {
    public IdPhotoListAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_spec, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, IdPhotoModel item) {
        // The title is trimmed so that leading or trailing spaces in the data do not show in the
        // row.
        holder.setText(R.id.tv_name, item.getTitle().trim());
    holder.setText(R.id.tv_electronic, item.getElectronicWidth() + "x" + item.getElectronicHeight() + "px");
    holder.setText(R.id.tv_print, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }
}
