/*
 * Binds a grid of column entries, each a JSONObject with name, nodeId, isFollowed and an optional
 * subscribe_tag, and lets the user follow or unfollow a column. getView fills recycled cells and
 * attaches doClick listeners that carry the row position and the image to update. Tapping a title
 * opens the column page, unless NewSubscribeActivity.onedit is set. In that case it calls
 * addOrCancelFocusOn, which checks login, posts to the add or cancel endpoint, flips the icon and
 * the row's isFollowed, and broadcasts the outcome on the RxBus. Tapping the add icon only posts
 * an add-subscribe event.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.activitys.subscribe.ColumnListAtivity;
import com.calnolor.framework.core.business.main.activitys.subscribe.NewSubscribeActivity;
import com.calnolor.framework.core.business.main.activitys.subscribe.SubscribeActivity;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnGridviewAdapter extends BaseAdapter {
    private static final String TAG = SubscribeActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Row data shared with the caller. Rows are changed in place after a follow or unfollow
     * succeeds, so a later getView draws the new state.
     */
    private List<JSONObject> listdata;

    public ColumnGridviewAdapter(Context context, List<JSONObject> lists) {
        this.mContext = context;
        this.listdata = lists;
    }

    public int getCount() {
        // A null list shows as an empty grid.
        return listdata == null ? 0 : listdata.size();
    }

    public Object getItem(int position) {
        return listdata == null ? null : listdata.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = LayoutInflater.from(mContext);

        // A new cell is inflated only when there is none to recycle. Its child views are cached in
        // the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.column_gridview_item, null);
            holder.title = convertView.findViewById(R.id.text_item);
            holder.chooseBtn = convertView.findViewById(R.id.icon_new);
            holder.iconAdd = convertView.findViewById(R.id.icon_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(listdata.get(position).optString("name"));   /*判断订阅状态，绑定图片资源*/
        // isFollowed "0" selects the add icon and "1" selects the minus icon. Any other value
        // selects resource 0.
        int img = listdata.get(position).optString("isFollowed").equals("0") ? R.mipmap.btn_all_column_add : ((listdata.get(position).optString("isFollowed").equals("1")) ? R.mipmap.btn_all_column_minus : 0);
        holder.chooseBtn.setImageResource(img);
        // A new listener is attached on every bind, so a recycled cell acts on its current
        // position, not on the row it first showed.
        holder.title.setOnClickListener(new doClick(listdata, position, holder.chooseBtn));
        /*编辑模式下显示订阅按钮*/
        if (NewSubscribeActivity.onedit) {
            // Edit mode is read from a static flag at bind time, so cells already drawn only
            // change mode when getView runs again.
            holder.chooseBtn.setVisibility(View.VISIBLE);
        } else {
            holder.chooseBtn.setVisibility(View.GONE);
        }
        String subscribeTag = listdata.get(position).optString("subscribe_tag");
        if (!TextUtils.isEmpty(subscribeTag)) {
            // A row whose subscribe_tag equals the literal "subscribe_tag" shows the add icon and
            // disables its title, so that cell responds only through the icon. Every other row
            // hides the icon and keeps its title clickable.
            if (subscribeTag.equals("subscribe_tag")) {
                holder.iconAdd.setVisibility(View.VISIBLE);
                holder.title.setEnabled(false);
            } else {
                holder.iconAdd.setVisibility(View.GONE);
                holder.title.setEnabled(true);
            }
        } else {
            holder.iconAdd.setVisibility(View.GONE);
            holder.title.setEnabled(true);
        }
        // This listener gets iconAdd as its image, and its click only posts an event, so this
        // image is never changed here.
        holder.iconAdd.setOnClickListener(new doClick(listdata, position, holder.iconAdd));
        return convertView;
    }

    /*添加/取消订阅*/
    private void addOrCancelFocusOn(final List<JSONObject> list, final int position, final ImageView chooseBtn) {
        // Without login no request is sent, and the user is taken to LoginActivity instead.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }

        // The current state picks the endpoint: "0" posts to add and "1" posts to cancel.
        final String isFocusOn = list.get(position).optString("isFollowed"); //  0 表示添加，1表示取消
        String nodeId = list.get(position).optString("nodeId");
        String URL = null;
        if ("0".equals(isFocusOn)) {
            URL = "/portal/relation/add";
        } else if ("1".equals(isFocusOn)) {
            URL = "/portal/relation/cancel";
        }

        // The column's nodeId is sent in the toUserId parameter together with toType "3".
        RestClient
                .builder()
                .url(URL)
                .params("toType", "3")
                .params("toUserId", nodeId)
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            String res = jsonObject.optString("res");
                            // Only res "9009" counts as success. The success event is posted
                            // before this cell is updated, and SubscribeListFragment reloads its
                            // list when it receives the event.
                            if (res.equals("9009")) {
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS));
                                if (isFocusOn.equals("0")) {
                                    ToastUtils.showShort("订阅成功");
                                    chooseBtn.setImageResource(R.mipmap.btn_all_column_minus);
                                    // Updates the shared row so the next bind draws the new icon
                                    // and the next click sends the opposite request. For example,
                                    // "0" sends add, success stores "1", and the next click sends
                                    // cancel.
                                    listdata.get(position).put("isFollowed", "1");
                                } else {
                                    ToastUtils.showShort("取消成功");
                                    chooseBtn.setImageResource(R.mipmap.btn_all_column_add);
                                    listdata.get(position).put("isFollowed", "0");
                                }
                            } else {
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                                // Any other code shows resMsg and broadcasts failure, leaving the
                                // icon and the row unchanged.
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL__FAILURE));
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed lands here and leaves the row
                            // unchanged.
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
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
                    public void onError(int i, String s) {
                    }
                })
                .build()
                .post();
    }

    public class ViewHolder {
        TextView title;
        ImageView chooseBtn;
        ImageView iconAdd;
    }

    private class doClick implements View.OnClickListener {
        private List<JSONObject> list;
        private int position;
        private ImageView chooseBtn;

        public doClick(List<JSONObject> lists, int position, ImageView imageView) {
            this.list = lists;
            this.position = position;
            this.chooseBtn = imageView;
        }

        @Override
        public void onClick(View v) {
            // The same listener class serves both the title and the add icon, so the id of the
            // clicked view picks the action.
            int id = v.getId();
            if (id == R.id.text_item) {
                if (NewSubscribeActivity.onedit) {
                    addOrCancelFocusOn(list, position, chooseBtn);
                } else {
                    Intent intent = new Intent(mContext, ColumnListAtivity.class);
                    // Values are read from listdata at click time, so they reflect any follow
                    // change made since the cell was bound.
                    intent.putExtra("nodeId", listdata.get(position).optString("nodeId"));
                    intent.putExtra("isFollowed", listdata.get(position).optString("isFollowed"));
                    intent.putExtra("name", listdata.get(position).optString("name"));
                    mContext.startActivity(intent);
                }
            } else if (id == R.id.icon_add) {
                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ADD_SUBSCRIBE));
            }
        }
    }
}
