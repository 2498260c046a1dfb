/*
 * Binds a RecyclerView list of notice entries, held as JSON objects, to rows showing a title, a
 * source name and a time, with a divider under every row except the last. Tapping a row opens the
 * news detail screen. It passes the entry's contId, requestURL, large image URL and referer, plus
 * a fixed title string. The refresh library's base adapter gets holders from two places:
 * getViewHolder for its own non-data views, and onCreateViewHolder for data rows. The isItem flag
 * limits the child view lookups to the data rows.
 */
package com.calnolor.framework.core.business.main.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.blankj.utilcode.util.ActivityUtils;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.util.ListUtils;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends BaseRecyclerAdapter<NotificationAdapter.ViewHolder> {

    private static final String TAG = "NotificationAdapter";
    protected List<JSONObject> mList;
    protected Context mContext;

    public NotificationAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders made here skip the lookups, so their text and divider fields stay null. Binding
        // relies on receiving only holders built with isItem set to true.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_notification, parent, false);
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, boolean isItem) {
        final JSONObject item = mList.get(position);
        // A null entry binds nothing, so a recycled row keeps the text and click target of
        // whatever it showed before.
        if (item != null) {

            holder.txtTitle.setText(item.optString("name"));
            holder.txtDesc.setText(item.optString("cpName"));
            holder.txtTime.setText(item.optString("distribute_time"));


            if (ListUtils.getSize(this.mList) > 0) {
                // With 5 entries, position 4 hides the divider and positions 0 to 3 show it, so no
                // line is drawn under the final notice.
                holder.dl.setVisibility(position == ListUtils.getSize(this.mList) - 1 ? View.GONE : View.VISIBLE);
            } else {
                holder.dl.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mContext only supplies the intent's component. ActivityUtils does the actual
                    // launch.
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("contId", item.optString("contId"));
                    intent.putExtra("url", item.optString("requestURL"));
                    intent.putExtra("image", item.optString("imageURL_big"));
                    intent.putExtra("referer", item.optString("referer"));
                    intent.putExtra("title", "停电公告");
                    ActivityUtils.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getAdapterItemCount() {
        // The size is read live from the shared list, so changes to it show after the caller
        // refreshes the adapter.
        return mList == null ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtTitle;  //标题
        AppCompatTextView txtDesc;
        AppCompatTextView txtTime;  //时间
        View dl;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);

            if (isItem) {
                txtTitle = itemView.findViewById(R.id.txt_title);
                txtDesc = itemView.findViewById(R.id.txt_desc);
                txtTime = itemView.findViewById(R.id.txt_time);
                dl = itemView.findViewById(R.id.dl);
            }
        }
    }

}
