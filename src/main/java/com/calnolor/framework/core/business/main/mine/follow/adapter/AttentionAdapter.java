/*
 * Binds followed-account rows in a RecyclerView list and lets the user cancel a follow from each
 * row. bindDataToItemView reads the MineMediaBean at a position, fills the avatar, nickname and
 * fan count, and wires the cancel area to cancelAttention. cancelAttention posts to the relation
 * cancel endpoint and, once a response arrives, broadcasts a focus success or failure Event over
 * RxBus. The list fragments subscribe to that Event and reload on success.
 */
package com.calnolor.framework.core.business.main.mine.follow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.bean.MineMediaBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionAdapter extends BaseRecyclerViewAdapter {

    public AttentionAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_attention;
    }

    @Override
    protected void bindDataToItemView(SparseArrayViewHolder holder, int position) {
        // A null item at this position leaves the row's views untouched, so nothing is bound or
        // clickable for it.
        final MineMediaBean item = (MineMediaBean) getItem(position);
        if (item != null) {
            ImageView imgIcon = (ImageView) holder.getView(R.id.img_icon);
            // Each bean field goes through checkValue before display, and the head-image mipmap is
            // passed in both placeholder slots of loadBitmap.
            String icon = Utils.checkValue(item.getHeadImage());
            GlideUtils.loadBitmap(mContext, imgIcon, icon, R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            holder.setText(R.id.txt_title, Utils.checkValue(item.getNickName()));
            holder.setText(R.id.txt_content, Utils.checkValue(item.getFansSize()));
            holder.setOnClickListener(R.id.lay_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target depends on getFans. An empty or null fans value sends the cpId
                    // with type "1", otherwise the userId is sent with type "2". For example, fans
                    // "" and cpId "c7" gives toUserId c7 and toType 1.
                    cancelAttention(TextUtils.isEmpty(item.getFans()) ? item.getCpId() : item.getUserId(),
                            TextUtils.isEmpty(item.getFans()) ? "1" : "2");
                }
            });
            // The dl view is forced visible on every bind, whatever state a reused row had.
            holder.setVisible(R.id.dl, true);
        }
    }

    /**
     * userId and type are sent as the toUserId and toType form parameters of a POST request.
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
                            // Only a res value equal to the string "9009" counts as success.
                            // optString returns an empty string when res is absent, so a missing
                            // field falls to the failure branch.
                            if ("9009".equals(jsonObject.optString("res"))) {
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_SUCCESS));
                            } else {
                                // The failure event is posted before the server's resMsg is
                                // toasted.
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_FAILURE));
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is treated like a refused cancel, with
                            // a parse-error toast and a failure event.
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
