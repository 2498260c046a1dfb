/*
 * Tab-title adapter: each item is a String written into txt_title, drawn red when its position
 * equals selectPosition and in the hint color otherwise. setSelectPosition moves the highlight.
 */
package com.calnolor.framework.core.business.main.mine.attention;

import android.content.Context;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;

import java.util.List;

/**
 * 描述：关注电网、电网Tab 适配器
 */

public class AttentionAdapter extends BaseRecyclerViewAdapter {

    private static final String TAG = AttentionAdapter.class.getSimpleName();
    /**
     * Starts at 0 to match the first tab, which is the one shown by default.
     */
    private int selectPosition = 0;

    AttentionAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_attention_tab_item;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder viewHolder, int position) {
        // Items are cast to String; a null item skips binding, so a recycled row keeps its
        // previous text and color.
        String txtType = (String) getItem(position);
        if (txtType != null) {
            viewHolder.setText(R.id.txt_title, txtType);
            viewHolder.setTextColor(R.id.txt_title, selectPosition == position ? mContext.getResources().getColor(R.color.color_txt_red) : mContext.getResources().getColor(R.color.color_hint));
        }
    }

    void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // A full refresh redraws both the old and the new highlighted row.
        notifyDataSetChanged();
    }
}
