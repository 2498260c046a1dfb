/*
 * Binds system message rows, which are JSON objects from the base adapter's list, to the system
 * message layout, and opens the shared detail screen on tap. It works like PersonalLetterAdapter
 * but reads different keys.
 */
package com.calnolor.framework.core.business.main.mine.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.main.mine.message.PrivateMessgeDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class SystemMessageAdapter extends BaseRecyclerViewAdapter {

    public SystemMessageAdapter(Context context, List mList) {
        super(context, mList);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_message_system;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder holder, int position) {
        // Each list entry must be a JSONObject for this cast; a null entry leaves the row unbound.
        final JSONObject item = (JSONObject) getItem(position);
        if(null != item){
            ImageView imgIcon = (ImageView) holder.getView(R.id.img_icon);
            // Every row shows the app logo resource; no per-message image is read.
            imgIcon.setImageResource(R.mipmap.logo);
            holder.setText(R.id.txt_title, item.optString("name"));
            holder.setText(R.id.txt_content, item.optString("shortDesc"));
            // distribute_time is shown as stored, without the TimeUtils formatting the private
            // letter rows use.
            holder.setText(R.id.txt_time, item.optString("distribute_time"));
            holder.setVisible(R.id.dl, true);

            holder.setOnClickListener(R.id.ll_system_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PrivateMessgeDetailActivity.class);
                    // The detail screen gets only the short description as content, with a fixed
                    // message detail title.
                    intent.putExtra("content", item.optString("shortDesc"));
                    intent.putExtra("title", "消息详情");
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
