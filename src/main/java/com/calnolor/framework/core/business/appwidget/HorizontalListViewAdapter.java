package com.calnolor.framework.core.business.appwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;

import org.json.JSONObject;

import java.util.List;

/**
 * The column tabs of a HorizontalListView: one tab per node, titled by its "name". The tab chosen
 * with choseItem (the first one at the start) is drawn as selected once the data is refreshed.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<JSONObject> mList;
    /**
     * Starts at 0, so the first tab is selected until choseItem is called.
     */
    private int mChosen;

    public HorizontalListViewAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of item_horizontal_column must be a TextView, or the cast fails.
        TextView tab = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_column, parent, false));
        // optString gives an empty title when "name" is missing.
        tab.setText(mList.get(position).optString("name"));
        tab.setSelected(position == mChosen);
        return tab;
    }

    /**
     * This only stores the position; the tabs show it after notifyDataSetChanged.
     */
    public void choseItem(int position) {
        mChosen = position;
    }
}
