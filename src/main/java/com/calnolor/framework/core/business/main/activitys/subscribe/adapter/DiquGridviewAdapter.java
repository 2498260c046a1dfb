/*
 * Displays a grid of region entries held as JSONObjects and handles taps on their names. getView
 * binds each entry's "name" into a recycled cell, hides the cell's icon, and sends a tap on the
 * name to DiquListDetailAtivity with the entry's nodeId, requestURL and name. addOrCancelFocusOn
 * sends a follow or unfollow request chosen by the entry's "isFollowed" value. On server code
 * "9009" it posts a success event, swaps the button image and flips the stored state. The doClick
 * listener either makes that request, when NewSubscribeActivity.onedit is set, or opens
 * ColumnListAtivity.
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
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.activitys.subscribe.ColumnListAtivity;
import com.calnolor.framework.core.business.main.activitys.subscribe.DiquListDetailAtivity;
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

/**
 * 栏目分组的布局展示
 */
public class DiquGridviewAdapter extends BaseAdapter {

	private static final String TAG = SubscribeActivity.class.getSimpleName();
	private Context mContext;
	/**
	 * Entries are read by the keys name, nodeId, requestURL and isFollowed; a null list reads as
	 * empty through getCount.
	 */
	private List<JSONObject> listdata;

	public DiquGridviewAdapter(Context context, List<JSONObject> list) {
		super();
		this.mContext = context;
		this.listdata = list;
	}

	@Override
	public int getCount() {
		return listdata == null ? 0 : listdata.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; with a list, a position outside 0..size-1 throws from List.get.
		return listdata == null ? null : listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when the list is reordered.
		return position;
	}

	/**
	 * Caches the two child views of a cell so a recycled view skips findViewById; it is stored as
	 * the cell's tag.
	 */
	public class ViewHolder {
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
			convertView = inflater.inflate(R.layout.column_gridview_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.text_item);
			holder.chooseBtn = (ImageView) convertView.findViewById(R.id.icon_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(listdata.get(position).optString("name"));
		// The icon is hidden on every bind, so a recycled cell never shows it.
		holder.chooseBtn.setVisibility(View.GONE);// 隐藏添加按钮

		// 添加监听
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到地区列表里
				Intent intent = new Intent(mContext, DiquListDetailAtivity.class);
				// A new listener replaces the old one on each bind, so a recycled cell always
				// opens its current entry. Missing keys go as empty strings because optString
				// returns "" for them.
				intent.putExtra("nodeId", listdata.get(position).optString("nodeId"));
				intent.putExtra("requestURL", listdata.get(position).optString("requestURL"));
				intent.putExtra("name", listdata.get(position).optString("name"));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 添加或取消关注
	 * 
	 * @param position
	 * @param chooseBtn
	 */
	private void addOrCancelFocusOn(final List<JSONObject> list, final int position, final ImageView chooseBtn) {

		// 判断用户是否登录，未登录则跳转登录页面
		if (!AccountManager.getLoginStatus()) {
			// Without a login no request is sent; the user gets a toast and the login screen
			// instead.
			ToastUtils.showShort("请登录后操作");
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			return;
		}

		// "0" means not followed and selects the add endpoint; "1" means followed and selects
		// cancel.
		final String isFocusOn = list.get(position).optString("isFollowed"); //0未关注1已关注
		String nodeId = list.get(position).optString("nodeId");
		// Any other value, including a missing key read as "", leaves url null.
		String url = null;
		if (isFocusOn.equals("0")) { // 添加关注
			url = "/portal/relation/add";
		} else if (isFocusOn.equals("1")) { // 取消关注
			url = "/portal/relation/cancel";
		}

		// toType is fixed at "3" and the entry's nodeId goes as toUserId; loader ties a progress
		// display to mContext.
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
							// Only res "9009" counts as success; any other code shows the server's
							// resMsg and posts the failure event.
							if (json.optString("res").equals("9009")) {  // 返回码正确：9009
								RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS)); // 发送数据变化的event
								// 添加关注
								if (isFocusOn.equals("0")) {
									// The branch uses isFocusOn captured before the request, so
									// "0" means a follow just succeeded: the button turns to minus
									// and listdata's entry is set to "1", so the next tap cancels.
									ToastUtils.showShort("已订阅");
									chooseBtn.setImageResource(R.mipmap.btn_all_column_minus);//设置“减”
									listdata.get(position).put("isFollowed", "1");
								} else { // 取消关注
									ToastUtils.showShort("已取消订阅");
									chooseBtn.setImageResource(R.mipmap.btn_all_column_add);//设置“加”
									listdata.get(position).put("isFollowed", "0");
								}
								
							} else { // 否则失败
								ToastUtils.showShort(json.optString("resMsg"));
								RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL__FAILURE));// 操作失败
							}
						} catch (JSONException e) {
							// A reply that is not a JSON object lands here with a toast and no
							// event.
							e.printStackTrace();
							ToastUtils.showShort("Json解析异常！");
						}
					}
				})
				.failure(new IFailure() {
					// Network failures and errors get no toast and no event, and the stored state
					// stays as it was.
					@Override
					public void onFailure() {

					}
				}).error(new IError() {
					@Override
					public void onError(int code, String msg) {

					}
				}).build().post();
	}

	/**
	 * Holds the list, position and button given at construction, so each instance acts on one
	 * fixed entry.
	 */
	private class doClick implements View.OnClickListener {

		private List<JSONObject> list;
		private int position;
		private ImageView chooseBtn;

		public doClick(List<JSONObject> list, int position, ImageView button) {
			this.list = list;
			this.position = position;
			this.chooseBtn = button;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.text_item) { // 栏目名称
				// The static edit flag decides whether a tap toggles the subscription or opens the
				// column list.
				if (NewSubscribeActivity.onedit) {
					// 添加取消关注
					addOrCancelFocusOn(list, position, chooseBtn);
				} else {
					// 跳转到栏目列表页面
					Intent intent = new Intent(mContext, ColumnListAtivity.class);
					// Extras are read from listdata at the stored position, not from the list
					// given to the constructor.
					intent.putExtra("nodeId", listdata.get(position).optString("nodeId"));
					intent.putExtra("isFollowed", listdata.get(position).optString("isFollowed"));
					intent.putExtra("name", listdata.get(position).optString("name"));
					mContext.startActivity(intent);
				}
			}
		}
	}
}
