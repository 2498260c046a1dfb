/*
 * Shows a list of JSON topic entries as rows with a large image, a publish time and a tag. Tapping
 * a row opens NewsSpecialActivity with that entry's requestURL as an extra. Images load through
 * GlideUtils, using the same large placeholder while loading and on error. onCreateViewHolder
 * inflates the row and resolves its views; getViewHolder wraps a view without looking any up.
 */
package com.calnolor.framework.core.business.main.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.NewsSpecialActivity;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Description: 新闻专题列表的适配器
 */

public class NewsZhuaniAdapter extends BaseRecyclerAdapter<NewsZhuaniAdapter.NewsViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept as is, so the row count and content follow later changes to it.
     */
    private List<JSONObject> mDataList;

    public NewsZhuaniAdapter(Context context, List<JSONObject> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public NewsViewHolder getViewHolder(View view) {
        return new NewsViewHolder(view, false);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View holder = LayoutInflater.from(mContext).inflate(R.layout.item_zhuanti_news, parent, false);
        return new NewsViewHolder(holder, true);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position, boolean isItem) {
        final JSONObject obj = mDataList.get(position);

        // A null entry is bound as a blank row, clearing the recycled holder's text, image and click
        // target.
        if (obj != null) {
            holder.time.setText(obj.optString("distribute_time"));
            holder.tip.setText(obj.optString("tag"));
            // The same placeholder resource is passed twice, so loading and failure look the same.
            GlideUtils.loadBitmap(mContext, holder.newsImage, obj.optString("imageURL_big"), R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);

            // The listener captures this bind's obj and replaces the earlier one, so a recycled
            // row always opens the entry it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NewsSpecialActivity.class);
                    intent.putExtra("requestURL", obj.optString("requestURL"));

                    mContext.startActivity(intent);
                }
            });


        } else {
            holder.time.setText("");
            holder.tip.setText("");
            holder.newsImage.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
        }

    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        TextView time;
        TextView tip;

        /**
         * With itemClick false the three view fields stay null, so only holders from
         * onCreateViewHolder can be bound.
         */
        NewsViewHolder(View itemView, boolean itemClick) {
            super(itemView);
            if (itemClick) {
                newsImage = (ImageView) itemView.findViewById(R.id.news_image);
                time = (TextView) itemView.findViewById(R.id.time);
                tip = (TextView) itemView.findViewById(R.id.tip);
            }
        }
    }


}
