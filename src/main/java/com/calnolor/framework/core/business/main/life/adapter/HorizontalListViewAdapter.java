/*
 * Supplies the row views for a list of JSON column entries, each showing the entry's name under an
 * image. Which row is which depends only on position. The entry at index 0 gets a fixed step icon,
 * and tapping it opens the step list screen. Every later entry loads its image from its imageURL,
 * and tapping it opens the news list screen with that entry's requestURL and name. Rows are reused
 * through a holder stored in the view's tag, and the constructor's list is kept by reference and
 * read on every call.
 */
package com.calnolor.framework.core.business.main.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.life.NewsListMoreAtivity;
import com.calnolor.framework.core.business.main.life.StepListMoreActivity;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.List;

import org.json.JSONObject;

public class HorizontalListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> mcolumList;
    private int choseposition;

    public HorizontalListViewAdapter(Context mContext, List<JSONObject> mcolumList) {
        this.mContext = mContext;
        this.mcolumList = mcolumList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view draws nothing instead of failing in
        // getView.
        return (null == mcolumList) ? 0 : mcolumList.size();
    }

    @Override
    public Object getItem(int position) {
        return mcolumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // No parent is passed, so the layout root's own layout parameters are not applied to
            // the inflated row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pe_horizontallistview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = mcolumList.get(position);
        // The child views are looked up on every bind, not only when the row is created, so a
        // recycled row always binds the views of its own layout.
        holder.imageView = (ImageView) convertView.findViewById(R.id.image);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.name.setText(jsonObject.optString("name"));
        // Whatever JSON sits at index 0 gets the step icon, and its imageURL and requestURL are
        // never read. Both branches replace the click listener, so a recycled row never keeps the
        // previous row's target.
        if (position == 0) {
            holder.imageView.setImageResource(R.mipmap.step_icon);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StepListMoreActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            GlideUtils.loadBitmap(mContext, holder.imageView, jsonObject.optString("imageURL"));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewsListMoreAtivity.class);
                    // jsonObject is captured as final, so the click sends the entry bound at that
                    // moment. optString gives an empty string for a missing key, so these extras
                    // are never null.
                    intent.putExtra("requestURL", jsonObject.optString("requestURL"));
                    intent.putExtra("name", jsonObject.optString("name"));
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public void choseItem(int position) {
        choseposition = position;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView name;
    }

}
