/*
 * Shows a menu of icon resources. Only the ic_msg row carries an unread-count badge, and
 * updateMsgNum drives that badge.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.talratia.inzboiehjo.zihghtz.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.item_mine_layout, data);
    }

    private int mMsgNum = 0;

    /**
     * 更新未读消息数量
     */
    public void updateMsgNum(int num) {
        // Skipping an unchanged count avoids rebinding the message row for nothing.
        if (mMsgNum == num) {
            return;
        }
        mMsgNum = num;
        notifyItemChanged(getItemPosition(R.mipmap.ic_msg));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_image, item);
        TextView tv_msg = holder.getView(R.id.tv_msg);
        if (item == R.mipmap.ic_msg) {
            //未读消息数
            if (mMsgNum > 0) {
                tv_msg.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, so 150 shows "99+" and 7 shows "7".
                tv_msg.setText(mMsgNum > 99 ? "99+" : "" + mMsgNum);
            } else {
                tv_msg.setVisibility(View.GONE);
            }
        } else {
            // Other rows hide the badge, because a recycled view may have shown it for the message
            // row.
            tv_msg.setVisibility(View.GONE);
        }
    }
}
