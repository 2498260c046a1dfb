/*
 * Shows a list of JSON entries as video rows from the video_video_item layout in a refreshable
 * recycler list. The only thing binding does is attach a click listener to the picture, which
 * opens VideoDetailActivity with three values from that row's entry. This adapter has no extend
 * row and no toggling.
 */
package com.calnolor.framework.core.business.main.videos.adapter;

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
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class VideoAdapter extends BaseRecyclerAdapter<VideoAdapter.QaViewHolder> {
    private List<JSONObject> mDataList;
    private Context mContext;

    public VideoAdapter(Context context, List<JSONObject> dataList) {
        mContext = context;
        mDataList = dataList;

    }

    @Override
    public QaViewHolder getViewHolder(View view) {
        // Passes false, so the holder looks up no child views and all of its fields stay null.
        return new QaViewHolder(view, false);
    }

    @Override
    public QaViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_video_item, parent, false);
        // Passes true so the holder finds its child views in the inflated row.
        return new QaViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(QaViewHolder holder, final int position, boolean isItem) {

        // The entry is read once at bind time, and the listener keeps that object, so a later
        // click uses the entry that was bound, not the list's current contents.
        final JSONObject jsonObject = mDataList.get(position);
        //图片
        holder.video_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,VideoDetailActivity.class);
                // optString does not throw on a missing key. The url extra comes from the entry's
                // requestURL key.
                intent.putExtra("contId", jsonObject.optString("contId"));
                intent.putExtra("url", jsonObject.optString("requestURL"));
                intent.putExtra("referer", jsonObject.optString("referer"));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }
    /**
     * Child views are looked up once when the holder is created with isItem true.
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
            }
        }
    }






}
