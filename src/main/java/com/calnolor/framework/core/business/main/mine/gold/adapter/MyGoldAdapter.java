/*
 * Shows a list of gold point records in a RecyclerView through the refresh library's
 * BaseRecyclerAdapter. The constructor keeps the caller's list, getAdapterItemCount reports its
 * size, onCreateViewHolder inflates each row, and onBindViewHolder fills that row's title, date
 * and point texts from the record at the same position.
 */
package com.calnolor.framework.core.business.main.mine.gold.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.GoldBean;
import com.calnolor.framework.core.business.util.TimeUtils;

import java.util.List;

public class MyGoldAdapter extends BaseRecyclerAdapter<MyGoldAdapter.MyGoldViewHolder> {

    private static final String TAG = "MyGoldAdapter";

    private Context mContext;
    /**
     * Held by reference, not copied; a null list gives a count of zero.
     */
    private List<GoldBean.GoldListObject> mList;

    public MyGoldAdapter(Context context, List<GoldBean.GoldListObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MyGoldViewHolder getViewHolder(View view) {
        return new MyGoldViewHolder(view, false);
    }

    @Override
    public MyGoldViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_gold_my, parent, false);
        return new MyGoldViewHolder(itemView, true);
    }

    @Override
    public void onBindViewHolder(MyGoldViewHolder holder, int position, boolean isItem) {
        // Position indexes mList directly, so it must be below getAdapterItemCount; a null entry
        // is skipped and the row's views keep what they held before.
        GoldBean.GoldListObject object = mList.get(position);
        if (null != object) {
            holder.txtTitle.setText(object.getPointType());
            // Creation time is formatted by TimeUtils with its day format constant.
            holder.txtDate.setText(TimeUtils.getTime(object.getCreateTime(), TimeUtils.DATE_FORMAT_DAY));
            holder.txtNum.setText(object.getPoint());
            holder.dl.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getAdapterItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class MyGoldViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtTitle, txtDate, txtNum;
        View dl;

        MyGoldViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // Only inflated item rows carry these ids, so the lookups run just when isItem is
            // true.
            if (isItem) {
                txtTitle = (AppCompatTextView) itemView.findViewById(R.id.txt_title);
                txtDate = (AppCompatTextView) itemView.findViewById(R.id.txt_date);
                txtNum = (AppCompatTextView) itemView.findViewById(R.id.txt_num);
                dl = itemView.findViewById(R.id.dl);
            }
        }

    }
}
