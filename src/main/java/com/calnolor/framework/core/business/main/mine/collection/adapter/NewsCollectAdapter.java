/*
 * Shows the user's collected items as rows with a title, a source label and a collection date.
 * Tapping a row opens the matching detail screen, and each row's cancel area sends a
 * cancel-collection request. The dataobjid field of each JSON item picks both the label and the
 * target activity. Cancel results are not applied to the list here. They are posted on RxBus as
 * success or failure events for subscribers to act on.
 */
package com.calnolor.framework.core.business.main.mine.collection.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCollectAdapter extends BaseRecyclerAdapter<NewsCollectAdapter.ViewHolder> {

    private final static String TAG = "NewsCollectAdapter";

    protected Context mContext;
    /**
     * The list belongs to the caller; this adapter reads from it but never changes it.
     */
    protected List<JSONObject> mList;

    public NewsCollectAdapter(Context mContext, List<JSONObject> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders from this path skip the view lookups, so their fields stay null.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_collect_news, parent, false);
        // Only holders created here have their view fields filled, because true triggers the
        // findViewById lookups.
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos, boolean isItem) {
        // The item is final so the click listeners below can capture it. Each bind attaches new
        // listeners, which replace those left on a recycled row by its previous item.
        final JSONObject item = mList.get(pos);
        if (item != null) {
            holder.txtTitle.setText(item.optString("name"));
            String dataObjId = item.optString("dataobjid");
            // For example, dataobjid "15" shows the news label, "5" or "6" shows the video label,
            // and anything else shows a single space.
            if ("15".equals(dataObjId)) {
                holder.txtDerivation.setText("新闻");
            } else if ("5".equals(dataObjId) || "6".equals(dataObjId)) {
                holder.txtDerivation.setText("视频");
            } else {
                holder.txtDerivation.setText(" ");
            }
            // favoriteTime is formatted with the date-only pattern yyyy-MM-dd, so the time of day
            // is not shown.
            holder.txtTime.setText(TimeUtils.stampToDate(item.optString("favoriteTime"), "yyyy-MM-dd"));
            // The divider is hidden under the last row and whenever there is only one row. For
            // example, with 3 items, positions 0 and 1 show it and position 2 hides it.
            if (mList.size() > 1) {
                holder.dl.setVisibility(mList.size() - 1 == pos ? View.GONE : View.VISIBLE);
            } else {
                holder.dl.setVisibility(View.GONE);
            }
            holder.llCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ids "15", "5" and "6" open the news, video and live screens. Any other id
                    // makes the tap do nothing. Note that "6" is labelled as video above but opens
                    // the live screen.
                    if ((item.optString("dataobjid")).equals("15")) {
                        //新闻
                        Intent intent = new Intent(mContext, NewsDetailActivity.class);
                        intent.putExtra("contId", item.optString("contId"));
                        // The news and video screens get a site-relative page path built from
                        // contId, and news also gets the large image URL. The live screen receives
                        // only contId.
                        intent.putExtra("url", "/portal/resources/v1/content.jsp?contId=" + item.optString("contId"));
                        intent.putExtra("image", item.optString("imageURL_big"));
                        mContext.startActivity(intent);
                    } else if ((item.optString("dataobjid")).equals("5")) {
                        //视频
                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        intent.putExtra("contId", item.optString("contId"));
                        intent.putExtra("url", "/portal/resources/v1/DBVideo.jsp?contId=" + item.optString("contId"));
                        mContext.startActivity(intent);
                    } else if ((item.optString("dataobjid")).equals("6")) {
                        //直播
                        Intent intent = new Intent(mContext, LiveDetailActivity.class);
                        intent.putExtra("contId", item.optString("contId"));
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request sends type 1 with contId as typeId. The question adapter uses
                    // the same endpoint with type 2.
                    RestClient.builder()
                            .url("portal/favorite/cancel")
                            .params("type", "1")
                            .params("typeId", item.optString("contId"))
                            .loader(mContext, null)
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // Only a "res" of "9009" counts as success (event 4099);
                                        // any other value posts the failure event 4100.
                                        if ("9009".equals(res.optString("res"))) {
                                            //取消收藏成功
                                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_CANCEL_COLLECT_SUCCESS, "取消收藏成功"));
                                        } else {
                                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_CANCEL_COLLECT_FAILURE, "取消收藏失败"));
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not valid JSON still reaches subscribers,
                                        // as a failure event with its own message.
                                        RxBus.getDefault().post(new Event(Event.EVENT_TYPE_CANCEL_COLLECT_FAILURE, "解析异常"));
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .failure(new IFailure() {
                                @Override
                                public void onFailure() {
                                    // A transport failure and a server error post the same failure
                                    // event. The error code and message are not passed on.
                                    RxBus.getDefault().post(new Event(Event.EVENT_TYPE_CANCEL_COLLECT_FAILURE, "取消收藏失败"));
                                }
                            })
                            .error(new IError() {
                                @Override
                                public void onError(int code, String msg) {
                                    RxBus.getDefault().post(new Event(Event.EVENT_TYPE_CANCEL_COLLECT_FAILURE, "取消收藏失败"));
                                }
                            })
                            .build()
                            .post();
                }
            });
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list reports zero rows.
        return mList == null ? 0 : mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtDerivation;
        TextView txtTime;

        /**
         * The divider below the row, whose visibility is set in onBindViewHolder.
         */
        View dl;

        LinearLayout layCancel;

        LinearLayout llCollection;

        ViewHolder(View itemView, boolean b) {
            super(itemView);
            // The lookups run only for holders made in onCreateViewHolder.
            if (b) {
                txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
                txtDerivation = (TextView) itemView.findViewById(R.id.txt_derivation);
                txtTime = (TextView) itemView.findViewById(R.id.txt_time);
                dl = itemView.findViewById(R.id.dl);
                layCancel = (LinearLayout) itemView.findViewById(R.id.lay_cancel);
                llCollection = (LinearLayout) itemView.findViewById(R.id.ll_collection);
            }
        }
    }

}
