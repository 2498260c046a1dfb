/*
 * Binds each recycler row to a JSONObject item. The image comes from imageURL, the title from name
 * and the description from shortDesc, and a placeholder resource is passed to GlideUtils for the
 * image.
 */
package com.calnolor.framework.core.business.main.referral.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.main.referral.fragment.WeMediaFragment;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.List;

import org.json.JSONObject;

public class WeMediaAdapter extends BaseRecyclerViewAdapter {

    private static final String TAG = WeMediaFragment.class.getSimpleName();

    public WeMediaAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_media_we;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder viewHolder, int position) {
        // Items must be JSONObject or this cast throws. A null item skips all binding, so the row
        // keeps whatever its recycled views last showed.
        JSONObject bean = (JSONObject) getItem(position);
        if (bean != null){
            AppCompatImageView imgIcon = (AppCompatImageView) viewHolder.getView(R.id.img_icon);
            // optString does not throw on a missing key, so an entry without imageURL, name or
            // shortDesc still binds with empty values instead of failing.
            GlideUtils.loadBitmap(mContext,imgIcon,bean.optString("imageURL"),R.mipmap.placeholder_small_bg,R.mipmap.placeholder_small_bg);

            AppCompatTextView txtTitle = (AppCompatTextView) viewHolder.getView(R.id.txt_title);
            AppCompatTextView txtDesc = (AppCompatTextView) viewHolder.getView(R.id.txt_desc);

            txtTitle.setText(bean.optString("name"));
            txtDesc.setText(bean.optString("shortDesc"));

            viewHolder.setVisible(R.id.dl,true);

        }
    }
}
