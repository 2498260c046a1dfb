/*
 * Adapts two parallel lists, one of Video objects and one of JSON info objects, into item_video
 * rows for a refreshable recycler list. The type value is fixed at construction. It decides at
 * inflate time whether the extend row is shown. All per-row binding is handed to
 * VideoViewHolder.bindData together with the context and a GoodView that every row shares.
 */
package com.calnolor.framework.core.business.main.videos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.videos.adapter.holder.VideoViewHolder;
import com.calnolor.framework.core.business.widget.GoodView;
import com.calnolor.player.source.Video;
import com.calnolor.framework.core.business.main.videos.VideoFragment;

import java.util.List;

import org.json.JSONObject;

public class VideoRecyclerViewAdapter extends BaseRecyclerAdapter<VideoViewHolder> {
    private List<Video> mVideoList;
    /**
     * Read at the same index as mVideoList, so it needs at least as many entries as the video
     * list.
     */
    private List<JSONObject> minfoList;
    private Context mContext;
    private GoodView mGoodView;
    private int mType;

    public VideoRecyclerViewAdapter(Context context, List<Video> videoList, List<JSONObject> infoList, int type, GoodView goodView) {
        mContext = context;
        mVideoList = videoList;
        minfoList = infoList;
        mType = type;
        mGoodView = goodView;
    }

    @Override
    public VideoViewHolder getViewHolder(View view) {
        return new VideoViewHolder(view, false);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
        // Visibility is set only when a view is inflated. Recycled holders keep it, which holds
        // because mType never changes after construction.
        if (mType == VideoFragment.MINI_VIDEO) view.findViewById(R.id.extend_lay).setVisibility(View.GONE);
        else view.findViewById(R.id.extend_lay).setVisibility(View.VISIBLE);

        return new VideoViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position, boolean isItem) {
        // Both lists are read at the same position, so mismatched lengths throw here.
        holder.bindData(mVideoList.get(position), minfoList.get(position), mType, mContext, mGoodView);
    }

    @Override
    public int getAdapterItemCount() {
        // The row count comes only from the video list.
        return mVideoList.size();
    }
}
