/*
 * Shows each item as a row built from the adapter_list_city layout, filling the name text from the
 * item's "name" field; inflating rows and reusing view holders are left to
 * BaseRecyclerViewAdapter.
 */
package com.calnolor.framework.core.business.main.activitys.city;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;

import java.util.List;

import org.json.JSONObject;

public class CityListAdapter extends BaseRecyclerViewAdapter {

    private static final String TAG = "CityListAdapter";

    public CityListAdapter(Context context, List list) {
        super(context,list);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_list_city;
    }

    @Override
    protected void bindDataToItemView(final SparseArrayViewHolder holder, final int position) {
        // Every item is cast to JSONObject, so the backing list may hold only JSON objects; a null
        // item leaves the row as it is.
        JSONObject jsonObject = (JSONObject) getItem(position);
        if(jsonObject!=null){
            AppCompatTextView txtName = (AppCompatTextView) holder.getView(R.id.txt_name);
            txtName.setText(jsonObject.optString("name"));
            holder.setVisible(R.id.dl,true);
        }
    }


}
