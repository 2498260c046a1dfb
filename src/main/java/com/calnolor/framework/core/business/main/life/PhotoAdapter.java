/*
 * Binds a list of JSON article objects to RecyclerView rows that show a title and a large image,
 * each opening the article detail screen on click with the same three extras that
 * PeFragment.goNewsDetail sends. BaseRecyclerAdapter asks getViewHolder to wrap views it supplies
 * itself and onCreateViewHolder for item rows, so NewsViewHolder fills its fields only for item
 * rows.
 */
package com.calnolor.framework.core.business.main.life;

import android.app.Activity;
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
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.List;

import org.json.JSONObject;

public class PhotoAdapter extends BaseRecyclerAdapter<PhotoAdapter.NewsViewHolder>{

    protected Context mContext;
    protected List<JSONObject> mDataList;
    protected boolean readMode;
    protected int mScreenWidth;

    /**
     * Keeps the caller's list, so later changes to it show after a notify. The context must be an
     * Activity because the screen width lookup casts it, and the readMode flag and width are read
     * only once, here.
     */
    public PhotoAdapter(Context context, List<JSONObject> mDataList) {
        mContext = context;
        this.mDataList = mDataList;
        readMode = FrameWorkPreference.getAppFlag("readMode");
        mScreenWidth = BaseTools.getWindowsWidth((Activity) mContext);
    }

    @Override
    public NewsViewHolder getViewHolder(View view) {
        return new NewsViewHolder(view,false);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.life_photo_item, parent, false);
        return new NewsViewHolder(v,true);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position, boolean isItem) {
        // A null entry binds nothing and sets no click listener.
        final JSONObject obj = mDataList.get(position);
        if(obj != null){
            holder.title.setText(obj.optString("name"));
            GlideUtils.loadBitmap(mContext,holder.image,
                    obj.optString("imageURL_big"), R.mipmap.placeholder_big_bg,R.mipmap.placeholder_big_bg);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("contId",obj.optString("prdContId"));
                    intent.putExtra("url",obj.optString("requestURL"));
                    intent.putExtra("image",obj.optString("imageURL_big"));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty rather than failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;

        /**
         * With isItem false, image and title stay null, so only item rows may be bound through
         * them.
         */
        public NewsViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                image = (ImageView) view.findViewById(R.id.image);
                title = (TextView)view.findViewById(R.id.title);
            }
        }
    }

}
