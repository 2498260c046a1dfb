/*
 * Binds a list of JSON objects to collection rows in a refreshable RecyclerView. Rows are inflated
 * from the collect-list layout, and their views are looked up once in the holder. Each bind sets a
 * fixed logo and empty texts, so the JSON entry only decides whether a row is filled at all.
 */
package com.calnolor.framework.core.business.main.mine.collection.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;

import java.util.List;

import org.json.JSONObject;

public class MyCollectListAdapter extends BaseRecyclerAdapter<MyCollectListAdapter.ViewHolder> {
    private Context mContext;
    private List<JSONObject> mList;

    public MyCollectListAdapter(Context mContext, List<JSONObject> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders built here pass false, so they skip the findViewById lookups and their view
        // fields stay null.
        return new ViewHolder(view,false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i, boolean b) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so that the root's layout params are applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_collect_my, viewGroup, false);
        return new ViewHolder(view,true);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos, boolean b) {
        JSONObject item = mList.get(pos);
        // A null entry leaves a recycled row showing whatever it held before.
        if (item != null) {
            viewHolder.imgIcon.setImageResource(R.mipmap.logo);
           viewHolder.txtTitle.setText("");
           viewHolder.txtNum.setText("");
           viewHolder.txtCancel.setText("");
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list reports zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView imgIcon;

        AppCompatTextView txtTitle;
        AppCompatTextView txtNum;

        LinearLayout layCancel;
        AppCompatTextView txtCancel;

        public ViewHolder(View itemView, boolean b) {
            super(itemView);
            // The lookups run only when b is true, that is, for holders made in
            // onCreateViewHolder.
            if (b) {
                imgIcon = (AppCompatImageView) itemView.findViewById(R.id.img_icon);
                txtTitle = (AppCompatTextView) itemView.findViewById(R.id.txt_title);
                txtNum = (AppCompatTextView) itemView.findViewById(R.id.txt_num);
                layCancel = (LinearLayout) itemView.findViewById(R.id.lay_cancel);
                txtCancel = (AppCompatTextView) itemView.findViewById(R.id.txt_cancel);
            }
        }
    }

}
