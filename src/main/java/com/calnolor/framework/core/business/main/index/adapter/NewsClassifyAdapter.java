/*
 * Shows a list of JSON sections, one per row. Each row has a section name, a link that opens the
 * full list for that section, and a nested vertical RecyclerView of the section's articleList
 * entries. The last row also shows an extra block whose click calls doBack on the owning
 * NewsSpecialActivity. Every bind that gets past the articleList lookup replaces the shared
 * mNewsList and mNewsAdapter fields, so they hold only the most recently bound row's articles.
 * onCreateViewHolder inflates the row layout and resolves its views, while getViewHolder only
 * wraps an existing view.
 */
package com.calnolor.framework.core.business.main.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.MoreZhuantiActivity;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.NewsSpecialActivity;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 新闻分类列表的适配器
 */

public class NewsClassifyAdapter extends BaseRecyclerAdapter<NewsClassifyAdapter.NewsViewHolder> {

    private static final String TAG = "NewsClassifyAdapter";
    private Context mContext;
    private NewsSpecialActivity mActivity;
    /**
     * Section objects shown as rows. The constructor keeps the caller's list itself, so row count
     * and content follow later changes to that list.
     */
    private List<JSONObject> mDataList;
    /**
     * Rebuilt on every bind, so it holds only the articles of the most recently bound row.
     */
    private List<JSONObject> mNewsList;
    private NewsAdapter mNewsAdapter;
    private String moreURL = "";

    /**
     * The activity is used only by the extra block on the last row, which calls its doBack.
     */
    public NewsClassifyAdapter(Context context, List<JSONObject> dataList, NewsSpecialActivity activity) {
        mContext = context;
        mDataList = dataList;
        mActivity = activity;
    }

    @Override
    public NewsViewHolder getViewHolder(View view) {
        // Passing false leaves every view field of the holder null. Only holders made by
        // onCreateViewHolder have title_text and the other views set.
        return new NewsViewHolder(view, false);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View holder = LayoutInflater.from(mContext).inflate(R.layout.item_zhuanti_news_classify, parent, false);
        return new NewsViewHolder(holder, true);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position, boolean isItem) {
        FrameWorkLogger.d(TAG, "position++++++++++" + position);
        // Position must be below getAdapterItemCount, or the list lookup throws.
        final JSONObject obj = mDataList.get(position);
        FrameWorkLogger.d(TAG, "obj++++++++++" + obj);
        try {

            // Throws JSONException when articleList is missing or not an array. The catch then
            // skips the rest of the bind, so a recycled holder keeps the title, listeners and
            // nested list from its earlier row.
            JSONArray jsonArray = obj.getJSONArray("articleList");

            FrameWorkLogger.d(TAG, "jsonArray++++++++++" + jsonArray);

            holder.title_text.setText(obj.optString("name"));
            // The listener captures this row's obj, so each section's link passes its own moreURL
            // as the "requestURL" extra. A missing field is sent as an empty string.
            holder.title_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, MoreZhuantiActivity.class);
                    intent.putExtra("requestURL", obj.optString("moreURL"));
                    intent.putExtra("name", obj.optString("name"));
                    FrameWorkLogger.d(TAG, "++++++++++" + obj.optString("requestURL"));
                    mContext.startActivity(intent);
                }
            });


            mNewsList = new ArrayList<>();
            // A fresh list is handed to Utility.addJSONArray2List with this row's article array
            // before the nested adapter is built on it.
            Utility.addJSONArray2List(jsonArray, mNewsList);
            mNewsAdapter = new NewsAdapter(mContext, mNewsList);

            FrameWorkLogger.d(TAG, "mNewsList++++++++++" + mNewsList);

            // Only the final row matches. With three sections the count is 3, so only position 2
            // shows more_zhuanti.
            if(getAdapterItemCount() - 1 == position){
                FrameWorkLogger.d(TAG, "最后一个++++++++++" + getAdapterItemCount() + "+++++++" + position);

                holder.more_zhuanti.setVisibility(View.VISIBLE);
                holder.more_zhuanti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mActivity.doBack();

                    }
                });
            }else{
                // Needed because a holder recycled from the last row would otherwise keep the
                // block visible on an ordinary row.
                holder.more_zhuanti.setVisibility(View.GONE);
            }


            // Each bind gives the nested list a new LinearLayoutManager and a new NewsAdapter
            // instead of reusing the ones already attached to the holder.
            holder.rv_news_list_item.setVisibility(View.VISIBLE);
            // 创建一个线性布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

            holder.rv_news_list_item.setLayoutManager(layoutManager);
            holder.rv_news_list_item.setHasFixedSize(true);
            holder.rv_news_list_item.setAdapter(mNewsAdapter);

            // An empty article list skips the notify; the freshly attached adapter still reports
            // whatever size it was given.
            if (mNewsList.size() > 0) {
                mNewsAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getAdapterItemCount() {
        // A null list is treated as empty, so no rows are shown.
        return mDataList == null ? 0 : mDataList.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView title_text;
        TextView title_next;
        RecyclerView rv_news_list_item;
        RelativeLayout more_zhuanti;

        /**
         * The itemClick flag decides whether the row's views are looked up. When it is false,
         * every field stays null.
         */
        NewsViewHolder(View itemView, boolean itemClick) {
            super(itemView);
            if (itemClick) {
                title_text = (TextView) itemView.findViewById(R.id.title_text);
                title_next = (TextView) itemView.findViewById(R.id.title_next);
                rv_news_list_item = (RecyclerView) itemView.findViewById(R.id.rv_news_list_item);
                more_zhuanti = (RelativeLayout) itemView.findViewById(R.id.more_zhuanti);

            }
        }
    }


}
