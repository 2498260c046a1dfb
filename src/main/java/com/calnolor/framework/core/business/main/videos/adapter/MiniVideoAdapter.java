/*
 * Shows a list of JSON entries as mini-video rows from the video_minivideo_item layout in a
 * refreshable recycler list. Binding attaches click listeners and fills in no data. A tap on the
 * picture opens VideoDetailActivity with three values read from the entry at that position. A tap
 * on the extend row shows or hides the row's info text, which it reaches through the row's tag,
 * and swaps the arrow icon.
 */
package com.calnolor.framework.core.business.main.videos.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class MiniVideoAdapter extends BaseRecyclerAdapter<MiniVideoAdapter.QaViewHolder> {
    private List<JSONObject> mDataList;
    private Context mContext;

    public MiniVideoAdapter(Context context, List<JSONObject> dataList) {
        mContext = context;
        mDataList = dataList;

    }

    @Override
    public QaViewHolder getViewHolder(View view) {
        // Passes false, so this holder looks up no child views and all of its view fields stay
        // null.
        return new QaViewHolder(view, false);
    }

    @Override
    public QaViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_minivideo_item, parent, false);
        // Passes true so the holder finds its child views in the inflated row.
        return new QaViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(QaViewHolder holder, final int position, boolean isItem) {
        // Listeners keep the bind-time position, and the entry at that index is read only when a
        // click comes.
        holder.video_image.setOnClickListener(new DoClick(mDataList,position));
        holder.extend_lay.setOnClickListener(new DoClick(mDataList,position));
        // The tag gives DoClick the info TextView, because DoClick gets only the clicked view.
        holder.extend_lay.setTag(holder.info);
    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows instead of throwing.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * The child views are found once here, and binding reuses them.
     */
    public class QaViewHolder extends RecyclerView.ViewHolder {

        ImageView video_image;
        ImageView icon_pic;
        TextView title;
        TextView info;
        TextView time;
        TextView comment;
        TextView fabulous;
        TextView look;
        ImageView extend;
        RelativeLayout extend_lay;

        public QaViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                video_image = (ImageView) view.findViewById(R.id.video_image);
                icon_pic = (ImageView) view.findViewById(R.id.icon_pic);
                title = (TextView) view.findViewById(R.id.title);
                info = (TextView) view.findViewById(R.id.info);
                time = (TextView) view.findViewById(R.id.time);
                comment = (TextView) view.findViewById(R.id.comment);
                fabulous = (TextView) view.findViewById(R.id.fabulous);
                look = (TextView) view.findViewById(R.id.look);
                extend_lay = (RelativeLayout) view.findViewById(R.id.extend_lay);
                extend = (ImageView) view.findViewById(R.id.extend);
            }
        }
    }


    /**
     * Chooses between opening the detail screen and toggling the info text by the id of the
     * clicked view.
     */
    private class DoClick implements View.OnClickListener {
        private int position;
        private List<JSONObject> list;

        public DoClick(List<JSONObject> list, int position) {
            this.list = list;
            this.position = position;

        }
        @Override
        public void onClick(View v) {

            // The entry is read at click time, so it reflects the list contents at that index when
            // the tap happens.
            JSONObject obj = mDataList.get(position);

            int id = v.getId();
            if (id == R.id.video_image) {
                Intent intent = new Intent(mContext,VideoDetailActivity.class);
                // optString does not throw on a missing key. The extra named url is read from the
                // requestURL key of the entry.
                intent.putExtra("contId", obj.optString("contId"));
                intent.putExtra("url", obj.optString("requestURL"));
                intent.putExtra("referer", obj.optString("referer"));
                mContext.startActivity(intent);
            } else if (id == R.id.extend_lay) {
                // The info TextView stored as the tag in onBindViewHolder.
                View extend_info = (View) v.getTag();
                ImageView bt_extend = (ImageView) v.findViewById(R.id.extend);
                // Visible text is hidden with the deploy icon. Any other state shows the text with
                // the packup icon.
                if (extend_info != null && extend_info.getVisibility() == View.VISIBLE) {
                    extend_info.setVisibility(View.GONE);
                    if (bt_extend != null) {
                        bt_extend.setImageResource(R.mipmap.button_list_introduce_deploy);
                    }
                } else {
                    extend_info.setVisibility(View.VISIBLE);
                    if (bt_extend != null) {
                        bt_extend.setImageResource(R.mipmap.button_list_introduce_packup);
                    }
                }
            }

        }
    }




}
