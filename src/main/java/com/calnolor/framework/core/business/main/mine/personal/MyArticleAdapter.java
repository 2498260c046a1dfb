/*
 * Fills a RecyclerView with article rows built from a list of JSONObject items, one row per item,
 * each inflated from layout_itemhisarticle. Binding puts each item's "name" into the title and
 * loads its "imageSmall" URL through Glide as a center-cropped bitmap, using one head-image
 * drawable as both placeholder and error image. The list is held by reference, and the row count
 * follows its size, so whoever changes it must notify the adapter.
 */
package com.calnolor.framework.core.business.main.mine.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyArticleAdapter extends BaseRecyclerAdapter<MyArticleAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this with its argument, so a null list passed in leaves the field
     * null and the adapter reports zero rows.
     */
    private List<JSONObject> mItems = new ArrayList();

    public MyArticleAdapter(Context mContext, List<JSONObject> items) {
        this.mContext = mContext;
        this.mItems = items;
    }

    /**
     * Only swaps the reference and makes no notify call, so rows already on screen stay until the
     * caller notifies the adapter.
     */
    public void setData(List<JSONObject> items) {
        this.mItems = items;
    }

    @Override
    public MyViewHolder getViewHolder(View view) {
        return new MyViewHolder(view);
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType, boolean isItem) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_itemhisarticle, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION comes back when the holder is no longer tied to an adapter row, for
                // example while it is being removed, so the tap is ignored rather than indexing
                // the list with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                JSONObject item = mItems.get(position);
            }
        });
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, boolean isItem) {
        JSONObject item = mItems.get(position);
        holder.tvTitle.setText(item.optString("name"));
        Glide.with(mContext).asBitmap().load(item.optString("imageSmall"))
                .apply(GlideUtils.requestOptions().dontAnimate()
                        .placeholder(R.mipmap.mine_icon_headimg)
                        .error(R.mipmap.mine_icon_headimg)
                        .centerCrop())
                .into(holder.ivPic);
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty; for example, setData(null) yields zero rows instead of a
        // NullPointerException.
        return mItems == null ? 0 : mItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvTitle;
        ImageView ivPic;

        MyViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivPic = itemView.findViewById(R.id.iv_pic);
        }
    }


}
