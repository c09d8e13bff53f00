/*
 * Lists theme colors as tinted swatches and highlights the selected one, which starts at index 0
 * by the int default.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import android.widget.ImageView;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.util.ThemeResources;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class ColorAdapter extends BaseCheckPositionAdapter<Integer, BaseViewHolder> {
    public ColorAdapter() {
        super(R.layout.item_color, ThemeResources.getColors());
    }

    /**
     * Selects the row holding this color, or falls back to row 0 when the color is absent. It
     * returns the raw lookup result, so a miss shows as -1 while row 0 is selected.
     */
    public int updateCheckPositionByData(Integer item) {
        int position = getItemPosition(item);
        if (position >= 0 && position < getItemCount()) {
            updateCheckPosition(position);
        } else {
            updateCheckPosition(0);
        }
        return position;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        ImageView layoutColorPickView = holder.getView(R.id.layout_color_pick);
        int position = getItemPosition(item);
        layoutColorPickView.setColorFilter(item);
        holder.setVisible(R.id.v_select_bg,position == baseCheckPosition);
    }
}
