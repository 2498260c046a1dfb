package com.calnolor.framework.core.business.appwidget.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the given list (kept by reference, so changing the list and calling
 * notifyDataSetChanged shows the change) where every row uses one layout and convert fills it.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        // A null list counts as empty. getItem would then throw, but it is never asked for.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder kept in convertView's tag, so convertView must be a row this adapter
        // built.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
