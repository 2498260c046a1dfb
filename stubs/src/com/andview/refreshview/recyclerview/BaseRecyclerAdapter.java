// Stand-in for XRefreshView's (com.huxq17.xrefreshview) BaseRecyclerAdapter: a RecyclerView adapter
// that puts an optional header view before the items and the load-more footer after them, and
// hands the subclass item positions without the header.
package com.andview.refreshview.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;

    protected View customLoadMoreView;
    protected View customHeaderView;
    private boolean footerRemoved;

    /** Wraps a header or footer view in the subclass's holder type. */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    /** position counts items only, without the header. */
    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return getViewHolder(detach(customHeaderView));
        } else if (viewType == TYPE_FOOTER) {
            return getViewHolder(detach(customLoadMoreView));
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) != TYPE_HEADER && getItemViewType(position) != TYPE_FOOTER) {
            onBindViewHolder(holder, position - getStart(), true);
        }
    }

    @Override
    public final int getItemCount() {
        return getStart() + getAdapterItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (customHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getAdapterItemViewType(position - getStart());
    }

    /** Inflates the layout as the list header (the first row) and returns it. */
    public View setHeaderView(@LayoutRes int id, RecyclerView recyclerView) {
        customHeaderView = LayoutInflater.from(recyclerView.getContext())
                .inflate(id, new FrameLayout(recyclerView.getContext()), false);
        notifyDataSetChanged();
        return customHeaderView;
    }

    /** Sets the list header; null removes it. A view still inside a layout is moved into the list. */
    public void setHeaderView(View headerView, RecyclerView recyclerView) {
        customHeaderView = headerView;
        if (headerView != null && headerView.getParent() != recyclerView) {
            detach(headerView);
        }
        notifyDataSetChanged();
    }

    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        footerRemoved = false;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return hasFooter() ? customLoadMoreView : null;
    }

    /** Takes the footer row out of the list; setCustomLoadMoreView puts one back. */
    public void removeFooterView() {
        if (hasFooter()) {
            footerRemoved = true;
            notifyItemRemoved(getItemCount());
        }
    }

    private boolean hasFooter() {
        return customLoadMoreView != null && !footerRemoved;
    }

    private int getStart() {
        return customHeaderView == null ? 0 : 1;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
