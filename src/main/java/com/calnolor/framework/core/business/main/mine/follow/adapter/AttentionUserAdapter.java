/*
 * Binds followed-user rows: tapping a row opens that user's MyHomeActivity page, and tapping the
 * cancel area removes the follow. bindDataToItemView fills the avatar, nickname and fan count from
 * the MineMediaBean at each position and installs both click listeners. cancelAttention posts to
 * the relation cancel endpoint and announces the outcome as an RxBus Event. Subscribed list
 * fragments use that Event to reload after a success.
 */
package com.calnolor.framework.core.business.main.mine.follow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.bean.MineMediaBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionUserAdapter extends BaseRecyclerViewAdapter {

    public AttentionUserAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_user_attention;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder holder, int position) {
        // A null item skips all binding, so neither click listener is installed for that row.
        final MineMediaBean item = (MineMediaBean) getItem(position);
        if (item != null) {
            ImageView imgIcon = (ImageView) holder.getView(R.id.img_icon);
            String icon = Utils.checkValue(item.getHeadImage());
            // Avatar loading shows the same head-image mipmap while loading and on failure, and
            // text fields go through checkValue first.
            GlideUtils.loadBitmap(mContext, imgIcon, icon, R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            holder.setText(R.id.txt_title, Utils.checkValue(item.getNickName()));
            holder.setText(R.id.txt_content, Utils.checkValue(item.getFansSize()));
            holder.setOnClickListener(R.id.ll_user_attention, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile page always receives toType "2" and the item's userId, unlike
                    // the cancel path below, which switches on the fans value.
                    Intent intent = new Intent(mContext, MyHomeActivity.class);
                    intent.putExtra("toType", "2");
                    intent.putExtra("toUserId", item.getUserId());
                    mContext.startActivity(intent);
                }
            });
            holder.setOnClickListener(R.id.lay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty fans value such as "12" sends the userId with type "2". An empty
                    // or null fans value sends the cpId with type "1" instead.
                    cancelAttention(TextUtils.isEmpty(item.getFans()) ? item.getCpId() : item.getUserId(),
                            TextUtils.isEmpty(item.getFans()) ? "1" : "2");
                }
            });
        }
    }

    /**
     * Sends toType and toUserId as POST parameters, and only the success handler posts events or
     * shows messages.
     */
    private void cancelAttention(String userId, String type) {
        RestClient.builder()
                .url("/portal/relation/cancel")
                .params("toType", type)
                .params("toUserId", userId)
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success requires res to equal the string "9009". A missing res reads
                            // as an empty string and lands in the else branch.
                            if ("9009".equals(jsonObject.optString("res"))) {
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_SUCCESS));
                            } else {
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_FAILURE));
                                // After the failure event is posted, the server's resMsg is shown
                                // as a short toast.
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body gets a parse-error toast and is reported to
                            // subscribers as a failure event.
                            ToastUtils.showShort("Json解析异常！");
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_FAILURE));
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }
}
