/*
 * Feeds a gift ListView from JSON objects. Each row shows the sender's avatar cropped to a circle,
 * their name, a line built from "num" and "giftName", the gift image and an "X" count, and every
 * call inflates a fresh row. An entry whose "first" flag is true plays anim_item once. The flag is
 * then cleared in the caller's own JSON object, so later redraws of that row stay still.
 */
package com.calnolor.framework.core.business.main.activitys.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftListviewAdapter extends BaseAdapter {
    private List<JSONObject> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public GiftListviewAdapter(Context context, List<JSONObject> list) {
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
        View contentView = mInflater.inflate(R.layout.zb_gift_listview_item, null);
        JSONObject jsonObject = mList.get(i);

        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
        TextView name = (TextView) contentView.findViewById(R.id.name);
        TextView txt = (TextView) contentView.findViewById(R.id.gift_txt);
        ImageView pic = (ImageView) contentView.findViewById(R.id.gift_img);
        TextView num = (TextView) contentView.findViewById(R.id.num);

        GlideUtils.loadCropCircleTransformBitmap(mContext, icon, jsonObject.optString("userHead"), R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
        name.setText(jsonObject.optString("userName"));
        // With num 3 and giftName Rose the line reads 送了3个Rose and the count field reads X3.
        txt.setText("送了" + jsonObject.optString("num") + "个" + jsonObject.optString("giftName"));
        GlideUtils.loadBitmap(mContext, pic, jsonObject.optString("image"));
        num.setText("X" + jsonObject.optString("num"));

        //item动画
        if (jsonObject.optBoolean("first")) {
            Animation item_anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_item);
            LayoutAnimationController lac = new LayoutAnimationController(item_anim);
            lac.setDelay(0.5f);
            contentView.setAnimation(item_anim);
            try {
                // Writing false back into the shared entry is what limits the animation to the
                // first display; put with a constant key and a boolean does not fail here, but the
                // checked exception still has to be caught.
                jsonObject.put("first", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentView;
    }
}
