/*
 * Base adapter that keeps a shared list and one row layout. onCreateViewHolder inflates the layout
 * from inflateLayoutRes and attaches a click handler once per holder. onBindViewHolder hands each
 * row to bindDataToItemView, which subclasses write using the holder's cached view lookups.
 */
package com.calnolor.framework.core.business.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.framework.core.business.listener.OnItemClickListener;

import java.util.List;

/**
 * A RecyclerView adapter over the given list (kept by reference) where every row uses the layout
 * of inflateLayoutRes and bindDataToItemView fills it. A tap on a row goes to the
 * OnItemClickListener with the row's position.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewAdapter.SparseArrayViewHolder> {

    protected Context mContext;
    /**
     * Kept by reference, so after changing the list the caller must call a notify method for the
     * rows to update.
     */
    private final List mList;
    private OnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(Context context, List list) {
        this.mContext = context;
        this.mList = list;
    }

    public abstract int inflateLayoutRes();

    protected abstract void bindDataToItemView(SparseArrayViewHolder holder, int position);

    /** The item at the position, or null when the position is outside the list. */
    public Object getItem(int position) {
        // Also returns null when the list is null.
        return mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @NonNull
    @Override
    public SparseArrayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type; viewType is ignored, so every row uses the same layout.
        final SparseArrayViewHolder holder = new SparseArrayViewHolder(
                LayoutInflater.from(mContext).inflate(inflateLayoutRes(), parent, false));
        // The handler is set once per holder and reads the position at click time, so it stays
        // correct after the holder is rebound to other rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION appears while a removal or update is pending; a click at that time
                // is dropped.
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onClick(BaseRecyclerViewAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SparseArrayViewHolder holder, int position) {
        bindDataToItemView(holder, position);
    }

    /** A row and the views found in it. */
    public static class SparseArrayViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<>();

        public SparseArrayViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * As in the list ViewHolder, an id that is not found caches null and is searched again on
         * the next call.
         */
        public View getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setTextColor(int id, int color) {
            ((TextView) getView(id)).setTextColor(color);
        }

        public void setVisible(int id, boolean visible) {
            // GONE, not INVISIBLE, so a hidden view takes no space in the row.
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
        }
    }
}
