/*
 * Feeds a ListView from a list of JSON objects, showing each entry as its "userName" plus a colon
 * and then its "desc"; optString turns a missing key into an empty string. Every getView call
 * inflates a fresh row instead of reusing the recycled view, and item ids are simply positions.
 */
package com.calnolor.framework.core.business.main.activitys.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;

import java.util.List;

import org.json.JSONObject;

public class DMListviewAdapter extends BaseAdapter {
    private List<JSONObject> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * The list is kept by reference, so entries the caller adds show up after
     * notifyDataSetChanged.
     */
    public DMListviewAdapter(Context context, List<JSONObject> list) {
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView = mInflater.inflate(R.layout.dm_listview_item, null);
        JSONObject jsonObject = mList.get(i);

        TextView name = (TextView) contentView.findViewById(R.id.name);
        TextView txt = (TextView) contentView.findViewById(R.id.text);

        name.setText(jsonObject.optString("userName") + ": ");
        txt.setText(jsonObject.optString("desc"));

        return contentView;
    }
}
