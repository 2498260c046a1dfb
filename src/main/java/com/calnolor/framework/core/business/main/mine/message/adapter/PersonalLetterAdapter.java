/*
 * Binds private message rows, each a JSON object from the list held by the base adapter, to the
 * personal letter layout. Tapping a row opens a detail screen for that message.
 */
package com.calnolor.framework.core.business.main.mine.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.main.mine.message.PrivateMessgeDetailActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.TimeUtils;

import java.util.List;

import org.json.JSONObject;

public class PersonalLetterAdapter extends BaseRecyclerViewAdapter {

    public PersonalLetterAdapter(Context mContext, List mList) {
        super(mContext, mList);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_letter_personal;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder holder, int position) {
        // Rows are cast to JSONObject, so the list must hold only JSON objects; a null row leaves
        // the item unbound.
        final JSONObject item = (JSONObject) getItem(position);
        if(null != item){
            ImageView imgIcon = (ImageView) holder.getView(R.id.img_icon);
            // optString gives an empty string for absent keys, so missing fields show blank text
            // instead of throwing.
            String uploadFile = item.optString("uploadFile");
            // The default head image resource fills both fallback arguments of GlideUtils.
            GlideUtils.loadBitmap(mContext, imgIcon,
                    uploadFile, R.mipmap.mine_icon_headimg,
                    R.mipmap.mine_icon_headimg);
            holder.setText(R.id.txt_title, item.optString("nickName"));
            holder.setText(R.id.txt_content, item.optString("message"));
            // Unlike the system message rows, the raw createTime string is reformatted by
            // TimeUtils.timesformat.
            holder.setText(R.id.txt_time, TimeUtils.timesformat(item.optString("createTime")));
            holder.setVisible(R.id.dl, true);

            holder.setOnClickListener(R.id.ll_personal_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured final item supplies this row's message, which is shown with a
                    // fixed private letter title.
                    Intent intent = new Intent(mContext, PrivateMessgeDetailActivity.class);
                    intent.putExtra("content", item.optString("message"));
                    intent.putExtra("title", "私信详情");
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
