/*
 * Shows subscription sources as rows with an icon, a name and a follow button, and sends follow or
 * unfollow requests from the button. getView binds a SubscribeBean into a recycled row, picks the
 * button image from its isFollowed value and attaches a doClick listener for that row.
 * addOrCancelFocusOn checks the login and posts to the add or cancel endpoint chosen by
 * isFollowed. On server code "9009" it posts a success event and shows a toast. It does not change
 * the bean or the button image, so only the event and the toast report the change.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.SubscribeBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.activitys.subscribe.SubscribeActivity;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅列表的布局展示
 */
public class SubscribeListAdapter extends BaseAdapter {

	private static final String TAG = SubscribeActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * A null list reads as empty through getCount.
	 */
	private List<SubscribeBean> list;

	public SubscribeListAdapter(Context context, List<SubscribeBean> list) {
		super();
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; otherwise an index outside 0..size-1 throws from List.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's three child views, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		ImageView iconPic;
		TextView title;
		ImageView chooseBtn;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout_ attributes on the XML root are not
			// applied.
			convertView = inflater.inflate(R.layout.subscribe_listview_item, null);
			holder.iconPic = (ImageView) convertView.findViewById(R.id.icon_pic);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.chooseBtn = (ImageView) convertView.findViewById(R.id.choose_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// After the name and icon are set, "0" gives the add image and "1" the cancel image, and
		// any other value passes resource 0. A new doClick is attached on each bind, so a recycled
		// row always acts on its current position.
		holder.title.setText(list.get(position).getName());
		GlideUtils.loadBitmap(mContext, holder.iconPic, list.get(position).getHeadImage(), R.mipmap.ic_launcher, R.mipmap.ic_launcher);
		// 根据关注状态设置按钮图片
		holder.chooseBtn.setImageResource("0".equals(list.get(position).getIsFollowed()) ? R.mipmap.button_guanzhu_add :
				"1".equals(list.get(position).getIsFollowed()) ? R.mipmap.button_guanzhu_cancel : 0);
		// 添加监听
		holder.chooseBtn.setOnClickListener(new doClick(list, position, holder.chooseBtn));
		return convertView;
	}

	/**
	 * 添加或取消关注
	 * 
	 * @param position
	 * @param chooseBtn
	 */
	private void addOrCancelFocusOn(final List<SubscribeBean> list, final int position, final ImageView chooseBtn) {

		// 判断用户是否登录，未登录则跳转登录页面
		if (!AccountManager.getLoginStatus()) {
			// Without a login nothing is sent; the user sees a toast and the login screen.
			ToastUtils.showShort("请登录后操作");
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			return;
		}

		// Read before the request and captured by the callback, so the toast reflects the state at
		// the time of the tap.
		final String isFocusOn = list.get(position).getIsFollowed(); //0未关注1已关注
		String nodeId = list.get(position).getNodeId();
		// Values other than "0" or "1" leave url null.
		String url = null;
		if (isFocusOn.equals("0")) { // 添加关注
			url = "/portal/relation/add";
		} else if (isFocusOn.equals("1")) { // 取消关注
			url = "/portal/relation/cancel";
		}

		// toType is fixed at "3" and nodeId goes as toUserId; loader ties a progress display to
		// mContext.
		RestClient.builder().url(url)
				.params("toType", "3")
				.params("toUserId", nodeId)
				.loader(mContext, null)
				.success(new ISuccess() {
					@Override
					public void onSuccess(String response) {
						// 接收成功返回的数据后解析
						try {
							JSONObject json = new JSONObject(response);
							// Only res "9009" counts as success; other codes show resMsg and post
							// the failure event.
							if (json.optString("res").equals("9009")) {  // 返回码正确：9009
								RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS)); // 发送数据变化的event
								// 添加关注
								if (isFocusOn.equals("0")) {
									// Chosen from the state captured before the request, so "0"
									// here means a follow was just added.
									ToastUtils.showShort("订阅成功");
								} else { // 取消关注
									ToastUtils.showShort("取消成功");
								}
								
							} else { // 否则失败
								ToastUtils.showShort(json.optString("resMsg"));
								RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL__FAILURE));// 操作失败
							}
						} catch (JSONException e) {
							// A reply that is not a JSON object gives a toast and no event.
							e.printStackTrace();
							ToastUtils.showShort("Json解析异常！");
						}
					}
				})
				.failure(new IFailure() {
					// Network failure and error callbacks do nothing, so the user gets no message.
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

	/**
	 * Keeps the list, position and button passed at bind time, which fixes the row it acts on.
	 */
	private class doClick implements View.OnClickListener {

		private List<SubscribeBean> list;
		private int position;
		private ImageView chooseBtn;

		public doClick(List<SubscribeBean> list, int position, ImageView button) {
			this.list = list;
			this.position = position;
			this.chooseBtn = button;
		}

		@Override
		public void onClick(View v) {
			// Only the follow button's id starts the request.
			if (v.getId() == R.id.choose_button) { // 关注按钮
				// 添加取消关注
				addOrCancelFocusOn(list, position, chooseBtn);
			}
		}
	}
}
