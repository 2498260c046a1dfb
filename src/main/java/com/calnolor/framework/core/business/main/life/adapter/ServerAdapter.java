/*
 * Shows a RecyclerView list of service entries as images only, each loaded from the entry's
 * imageURL. Tapping an entry whose modeType is "3" opens the power-cut notification screen with
 * its requestURL, name and nodeId. Any other entry opens the in-app web browser at its requestURL,
 * adding an http prefix when needed. Data rows come from onCreateViewHolder with isItem true.
 * getViewHolder builds holders without the image lookup for the base adapter's other views.
 */
package com.calnolor.framework.core.business.main.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.blankj.utilcode.util.ActivityUtils;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.life.PowerCutNotificationActivity;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.List;

import org.json.JSONObject;

public class ServerAdapter extends BaseRecyclerAdapter<ServerAdapter.NewsViewHolder> {

    protected List<JSONObject> mDataList;
    protected Context mContext;

    public ServerAdapter(Context context, List<JSONObject> news) {
        this.mContext = context;
        mDataList = news;
    }

    @Override
    public NewsViewHolder getViewHolder(View view) {
        return new NewsViewHolder(view, false);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.discover_server_listview_item, parent, false);
        return new NewsViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position, boolean isItem) {
        // A null entry binds nothing, so a recycled row keeps its previous image and click
        // listener.
        final JSONObject obj = mDataList.get(position);
        if (obj != null) {
            GlideUtils.loadBitmap(mContext, holder.imgTheme, obj.optString("imageURL"));
            // The type is read once at bind time and captured, so the click acts on the value the
            // row was bound with.
            final String type = obj.optString("modeType");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constant is placed first, so a missing modeType, which optString returns
                    // as an empty string, simply falls through to the browser branch.
                    if ("3".equals(type)) {
                        Intent intent = new Intent(mContext, PowerCutNotificationActivity.class);
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("title", obj.optString("name"));
                        intent.putExtra("nodeId", obj.optString("nodeId"));
                        ActivityUtils.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, WebBrowserActivity.class);
                        if (!TextUtils.isEmpty(obj.optString("requestURL")) && obj.optString("requestURL").contains("http")) {
                            intent.putExtra("url", obj.optString("requestURL"));
                        } else {
                            intent.putExtra("url", "http://" + obj.optString("requestURL"));
                        }
                        // The entry's name becomes the browser title in both URL cases.
                        intent.putExtra("title", obj.optString("name"));
                        ActivityUtils.startActivity(intent);
                    }

                }
            });


        }

    }

    @Override
    public int getAdapterItemCount() {
        // The count comes straight from the list handed to the constructor.
        return mDataList == null ? 0 : mDataList.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView imgTheme;

        NewsViewHolder(View itemView, boolean isItem) {
            super(itemView);

            if (isItem) {
                imgTheme = (ImageView) itemView.findViewById(R.id.img_theme);
            }

        }
    }
}
