/*
 * Binds a list of JSON link entries into rows that show a title and a type icon, and opens a
 * matching detail screen when a row is tapped. The dataObjId string of each entry drives both
 * steps: onBindViewHolder picks the icon from it, and the click listener set there picks the
 * target activity and copies the fields that screen reads into Intent extras. Rows are inflated in
 * onCreateViewHolder, while getViewHolder builds holders that skip the child view lookups. The
 * item count comes from the list's size.
 */
package com.calnolor.framework.core.business.main.activitys.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.NewsSpecialActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.List;

import org.json.JSONObject;

public class NewsLinkAdapter extends BaseRecyclerAdapter<NewsLinkAdapter.NewsViewHolder> {

    private Context mContext;
    private List<JSONObject> mDataList;
    private int mScreenWidth = 0;
    private SharedPreferences sp;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up on the
     * next bind or count.
     */
    public NewsLinkAdapter(Context context, List<JSONObject> dataList) {
        mContext = context;
        mDataList = dataList;

        // Casts the context to Activity for the width lookup, so the adapter must be built with an
        // Activity, and any other Context throws ClassCastException here. Because it is an
        // Activity, the startActivity calls in the click handler need no new-task flag.
        mScreenWidth = BaseTools.getWindowsWidth((Activity) mContext);
    }

    /**
     * Inflates item_news_link without attaching it to parent, as RecyclerView expects, and passes
     * true so the holder looks up the image and title views.
     */
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType,boolean isItem) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_news_link, parent, false);
        return new NewsViewHolder(rootView,true);
    }

    /**
     * Holders built here skip the view lookups, so their newsImage and newsTitle stay null.
     */
    @Override
    public NewsViewHolder getViewHolder(View view) {
        return new NewsViewHolder(view,false);
    }

    /**
     * A null entry at this position leaves the row's title, icon and click listener as they were.
     */
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position,boolean isItem) {
        final JSONObject obj = mDataList.get(position);
        if (obj != null) {
            holder.newsTitle.setText(obj.optString("name"));
            holder.newsTitle.setTextColor(mContext.getResources().getColor(R.color.txt_color_news_link));
            //微看:3,专题：4,秒拍：5,直播：10,H5:11
            switch (obj.optString("dataObjId","0")){
                // dataObjId is read as a string that falls back to "0" when the key is missing, so
                // such an entry gets the same icon as type "3". A numeric 4 in the JSON reads as
                // "4" and shows icon_zhuanti.
                case "0":
                    holder.newsImage.setImageResource(R.mipmap.icon_wengao);
                    break;
                case "3":
                    holder.newsImage.setImageResource(R.mipmap.icon_wengao);
                    break;
                case "4":
                    holder.newsImage.setImageResource(R.mipmap.icon_zhuanti);
                    break;
                case "5":
                    holder.newsImage.setImageResource(R.mipmap.icon_miaopai);
                    break;
                case "10":
                    holder.newsImage.setImageResource(R.mipmap.icon_zhibo);
                    break;
                case "11":
                    holder.newsImage.setImageResource(R.mipmap.icon_h5);
                    break;
                // Any other id sets resource 0, which clears the image so a recycled row doesn't
                // keep the previous entry's icon. Tapping such a row starts nothing, since the
                // click branches cover the same ids.
                default:
                    holder.newsImage.setImageResource(0);
                    break;
            }

            // The listener captures this row's obj, so each bind replaces the handler left on a
            // recycled view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    String datasbj = "0";
                    try{
                        datasbj = obj.optString("dataObjId","0");
                       }catch (Exception e){}

                    //微看:3,专题：4,秒拍：5,直播：10,H5:11
                    FrameWorkLogger.d("log-dataObjId-",datasbj);
                    // Type "3" opens NewsDetailActivity with the content id, request URL, large
                    // image URL and referer.
                    if (datasbj.equals("3")){
                        //微看
                        intent = new Intent(mContext, NewsDetailActivity.class);
                        intent.putExtra("contId", obj.optString("contId"));
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("image", obj.optString("imageURL_big"));
                        intent.putExtra("referer", obj.optString("referer"));
                        mContext.startActivity(intent);

                    }else if (datasbj.equals("4")){
                        //专题
                          intent = new Intent(mContext, NewsSpecialActivity.class);
                          // The special-topic screen receives only the request URL.
                          intent.putExtra("requestURL",obj.optString("requestURL"));
                          mContext.startActivity(intent);
                    }else if (datasbj.equals("10")){
                      //直播
                        intent = new Intent(mContext, LiveDetailActivity.class);
                        // The live screen is addressed by content id plus node id, with no URL.
                        intent.putExtra("contId",obj.optString("contId"));
                        intent.putExtra("nodeId",obj.optString("nodeId"));
                        mContext.startActivity(intent);

                    }else if (datasbj.equals("11")){
                        //H5
                        intent = new Intent(mContext, WebBrowserActivity.class);
                        intent.putExtra("url",obj.optString("requestURL"));
                        intent.putExtra("title",obj.optString("name"));
                        // The share extras reuse the page URL and name, then add the short
                        // description and large image URL.
                        intent.putExtra("shareUrl",obj.optString("requestURL"));
                        intent.putExtra("shareTitle",obj.optString("name"));
                        intent.putExtra("shareText",obj.optString("shortDesc"));
                        intent.putExtra("shareImageurl",obj.optString("imageURL_big"));
                        intent.putExtra("contId",obj.optString("contId"));
                        mContext.startActivity(intent);

                    }else if (datasbj.equals("0")){
                        //其他
                        if(FrameWorkPreference.getAppFlag("pushA")){
                            intent = new Intent(mContext,NewsDetailActivity.class);
                        }else{
                            intent = new Intent(mContext,NewsDetailActivity.class);
                        }
                        // Type "0", which is also the value for a missing id, sends the same four
                        // extras as type "3".
                        intent.putExtra("contId", obj.optString("contId"));
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("image", obj.optString("imageURL_big"));
                        intent.putExtra("referer", obj.optString("referer"));
                        mContext.startActivity(intent);

                    }else if (datasbj.equals("5")){
                        //秒拍
                        intent = new Intent(mContext,VideoDetailActivity.class);
                        intent.putExtra("contId",obj.optString("contId"));
                        intent.putExtra("url",obj.optString("requestURL"));
                        // Unlike the news branches, the video screen takes imageURL rather than
                        // imageURL_big.
                        intent.putExtra("image",obj.optString("imageURL"));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero items instead of throwing.
        return mDataList == null ? 0 : mDataList.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public NewsViewHolder(View itemView,boolean isItem) {
            super(itemView);
            // Only holders made by onCreateViewHolder pass true, so only they have these views
            // set.
            if(isItem) {
                newsImage = (ImageView) itemView.findViewById(R.id.news_image);
                newsTitle = (TextView) itemView.findViewById(R.id.news_title);
            }
        }

        ImageView newsImage;
        TextView newsTitle;


    }

}
