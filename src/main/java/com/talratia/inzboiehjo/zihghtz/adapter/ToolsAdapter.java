/*
 * Shows tool entries as icons. Each item is the drawable resource displayed in iv_tools, and the
 * list holds no other data.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import com.talratia.inzboiehjo.zihghtz.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ToolsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public ToolsAdapter(List<Integer> data) {
        super(R.layout.item_tool, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_tools, item);
    }
}
