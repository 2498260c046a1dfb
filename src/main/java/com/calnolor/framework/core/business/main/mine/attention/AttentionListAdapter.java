/*
 * Binds each grid row from a JSONObject: a head image loaded by Glide, a follow icon taken from
 * "isFollowed", the nick name and the fan count. Tapping the avatar or the content opens
 * MyHomeActivity with toType "1" and the row's cpId. Tapping the select area calls
 * addOrCancelMediaFocusOn, which needs a login and posts to the add or cancel endpoint based on
 * the current state. On success it flips the item's isFollowed, posts an RxBus success event and
 * rebinds the row. Other result codes post a failure event and toast the server message.
 */
package com.calnolor.framework.core.business.main.mine.attention;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：关注电网列表 适配器
 */

public class AttentionListAdapter extends BaseRecyclerViewAdapter {

    AttentionListAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int inflateLayoutRes() {
        return R.layout.adapter_list_attention;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void bindDataToItemView(SparseArrayViewHolder viewHolder, final int position) {
        // Items must be JSONObjects; a null item binds nothing, so a recycled row keeps its old
        // content.
        final JSONObject item = (JSONObject) getItem(position);
        if (item != null) {
            AppCompatImageView imgIcon = (AppCompatImageView) viewHolder.getView(R.id.img_icon);
            LinearLayout laySelect = (LinearLayout) viewHolder.getView(R.id.lay_select);
            AppCompatImageView imgSelect = (AppCompatImageView) viewHolder.getView(R.id.img_select);
            LinearLayout layContent = (LinearLayout) viewHolder.getView(R.id.lay_content);
            AppCompatTextView txtTitle = (AppCompatTextView) viewHolder.getView(R.id.txt_title);
            AppCompatTextView txtDesc = (AppCompatTextView) viewHolder.getView(R.id.txt_desc);
            //头像
            Glide.with(mContext)
                    .asBitmap()
                    .load(item.optString("headImage"))
                    .apply(GlideUtils.requestOptions().dontAnimate()
                            .placeholder(R.mipmap.mine_icon_headimg)
                            .error(R.mipmap.mine_icon_headimg)
                            .override(45, 45)
                            .centerCrop())
                    .into(imgIcon);
            //是否关注
            final String isFollowed = item.optString("isFollowed");
            // "0" shows the un-followed icon and "1" the followed icon. Any other value, including
            // "" from a missing key, passes resource 0, which leaves no image.
            imgSelect.setImageResource("0".equals(isFollowed) ? R.mipmap.icon_focus_on_un_selected : "1".equals(isFollowed) ? R.mipmap.icon_focus_on_selected : 0);
            //电网名称
            txtTitle.setText(item.optString("nickName"));
            //关注人数
            txtDesc.setText(item.optString("fansSize") + "关注");
            // The avatar and the content area both open the same profile, using the toType "1"
            // that the follow requests also send.
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyHomeActivity.class);
                    intent.putExtra("toType", "1");
                    intent.putExtra("toUserId", item.optString("cpId"));
                    mContext.startActivity(intent);
                }
            });
            layContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyHomeActivity.class);
                    intent.putExtra("toType", "1");
                    intent.putExtra("toUserId", item.optString("cpId"));
                    mContext.startActivity(intent);
                }
            });
            laySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow state passed is the one read at bind time; a success updates the
                    // row.
                    addOrCancelMediaFocusOn(isFollowed, item, position);
                }
            });
        }
    }

    /**
     * 添加或取消关注
     *
     * @param isFollowedStatus 是否关注 0(未关注)、1(已关注)
     * @param item             item
     */
    private void addOrCancelMediaFocusOn(final String isFollowedStatus, final JSONObject item, final int position) {
        // Without a login no request is made: the user gets a toast and is sent to LoginActivity.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }
        //cpId
        final String cpId = item.optString("cpId");
        // "0" picks the add endpoint and "1" the cancel endpoint, so each request asks for the
        // opposite of the state shown.
        String url = null;
        if ("0".equals(isFollowedStatus)) {
            //关注
            url = "/portal/relation/add";
        } else if ("1".equals(isFollowedStatus)) {
            //取消关注
            url = "/portal/relation/cancel";
        }
        // Both endpoints take the same parameters: toType "1" and the row's cpId as toUserId, with
        // a loader on mContext.
        RestClient.builder()
                .url(url)
                .params("toType", "1")
                .params("toUserId", cpId)
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res = jsonObject.optString("res");
                            // optString turns a numeric res into its text, so a number 9009 and
                            // the string "9009" both match.
                            if ("9009".equals(res)) {
                                //用户关注/取消关注成功
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_SUCCESS));
                                // Writes the flipped state into the bound object: "0" becomes "1"
                                // and "1" becomes "0". The row is then rebound at the position
                                // captured when it was bound.
                                item.put("isFollowed", "0".equals(isFollowedStatus) ? "1" : "0");
                                notifyItemChanged(position);
                                if ("0".equals(isFollowedStatus)) {
                                    ToastUtils.showShort("已关注");
                                } else {
                                    ToastUtils.showShort("已取消关注");
                                }
                            } else {
                                // On a non-9009 code the item stays unchanged; a failure event is
                                // posted and the server's resMsg is shown.
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_FOCUS_ON_FAILURE));
                                //错误提示
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            // An unparseable reply is treated like a failed result: a toast and a
                            // failure event, with the item left unchanged.
                            e.printStackTrace();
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
