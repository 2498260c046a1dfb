/*
 * Supplies rows for a RecyclerView from a list of JSONObject items, with each row inflated from
 * layout_itemmyvideo. Each row's holder looks up its image view and text view once, when it is
 * created. The row count follows the list's size, with a null list counting as zero. setData swaps
 * the list without notifying the view, so the caller has to notify the adapter.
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
import com.calnolor.framework.core.business.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyVideoAdapter extends BaseRecyclerAdapter<MyVideoAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Overwritten by the constructor argument, so this empty list only stands until construction
     * finishes; passing null leaves the field null.
     */
    private List<JSONObject> mItems = new ArrayList();
    private int mType;

    public MyVideoAdapter(Context mContext, List<JSONObject> items, int type) {
        this.mContext = mContext;
        this.mItems = items;
        this.mType = type;
    }

    /**
     * Reference swap only; the caller must notify the adapter for the change to appear on screen.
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
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout parameters.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_itemmyvideo, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Skips taps on a holder that has left the adapter, which would otherwise read
                // index -1.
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
    }

    @Override
    public int getAdapterItemCount() {
        // Returns zero for a null list instead of throwing.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Looks up its views once at creation, so later binds reuse the references instead of
     * searching the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_video;
        private TextView tv_video;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_video = itemView.findViewById(R.id.iv_video);
            tv_video = itemView.findViewById(R.id.tv_video);
        }
    }

}
