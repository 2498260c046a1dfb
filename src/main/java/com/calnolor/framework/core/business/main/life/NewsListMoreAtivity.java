/*
 * Shows a paged article list with an optional auto-scrolling banner header, starting from the
 * Intent extras "requestURL" and "name". Pull-to-refresh fetches the first page and rebuilds the
 * banner, and each load-more follows the nextPageURL of the previous response. refreshType, set by
 * the refresh listener before each request, tells the shared response callbacks whether to stop
 * the refresh or the load-more indicator. While banner items exist, a Timer posts to mHandler
 * every three seconds to advance the banner on the main thread.
 */
package com.calnolor.framework.core.business.main.life;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsBannerAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 新闻列表页
 */
public class NewsListMoreAtivity extends BaseActivity {
	private static final int UPTATE_VIEWPAGER = 0; // 更新banner
	private final static int REFRESH = 1;// 刷新
	private final static int LOADMORE = 2;// 加载更多
	/**
	 * Every response callback reads this to choose stopRefresh or stopLoadMore, so it must be set
	 * before requestNewsList runs.
	 */
	private int refreshType = REFRESH;
	private List<JSONObject> mNewsList = new ArrayList<JSONObject>();

	private NoMoreDataFooterView customFooter;
	private TextView tv_title;
	private TextView follow;
	private XRefreshView mRefreshView;
	private RecyclerView recyclerView;
	private NewsAdapter mNewsAdapter;
	private String requestURL;
	private String name;
	/**
	 * Null or empty means there is no further page. optString yields an empty string when the
	 * response has no link.
	 */
	private String nextPageURL = null;

	private ImageView arrow_back;
	private Timer timer = new Timer();
	/**
	 * The page the auto-advance counts from. The handler increments it, and onPageSelected
	 * overwrites it with the page actually shown.
	 */
	private int autoCurrIndex = 0;
	private int ms = 0;

	private NewsBannerAdapter mBannerAdapter;
	private ViewPager mBannerViewPager;
	private LinearLayout mIndicator;
	private TextView mBannerTextView;
	private List<JSONObject> mBannerList = new ArrayList<JSONObject>();
	private View mBannerHeadView;
	private int mScreenWidth = 0;

	private CustomGifHeader mCustomGifHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_listview_main);
		// A missing extra leaves the field null. A null title shows no text, and a null requestURL
		// sends the first request into the no-URL branch.
		try {
			requestURL = getIntent().getStringExtra("requestURL");
			name = getIntent().getStringExtra("name");
		} catch (Exception e) {
		}

		initview();
		initdata();
	}

	private void initview() {
		follow = (TextView) findViewById(R.id.follow);
		follow.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);

		mScreenWidth = BaseTools
				.getWindowsWidth(NewsListMoreAtivity.this);

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	    mRefreshView = (XRefreshView)findViewById(R.id.xrefreshview);

		// 上啦加载View
		customFooter = new NoMoreDataFooterView(this);

		recyclerView = (RecyclerView) findViewById(R.id.rv_news_list);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new LineItemDecoration(this,
				1,
		                R.drawable.list_divider));
		mNewsAdapter = new NewsAdapter(this, mNewsList);
		// The header is a 2.4:1 banner plus 90dp. For a 1080px-wide screen at density 3, that is
		// 450 + 270 = 720px.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(mScreenWidth,
				(int) (mScreenWidth / 2.4)
						+ dip2px(NewsListMoreAtivity.this, 90));
		mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.news_banner,
				recyclerView);
		mBannerHeadView.setLayoutParams(layoutParam);
		mBannerViewPager = (ViewPager) mBannerHeadView
				.findViewById(R.id.news_banner);
		mIndicator = (LinearLayout) mBannerHeadView
				.findViewById(R.id.banner_indicator);
		mBannerTextView = (TextView) mBannerHeadView
				.findViewById(R.id.tv_banner_text);
		LinearLayout indicator_layout = (LinearLayout) mBannerHeadView
				.findViewById(R.id.indicator_layout);
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
				indicator_layout.getLayoutParams());
		// Sets the indicator's top margin to the banner height minus 30dp minus 10px. With the
		// numbers above, that is 450 - 90 - 10 = 350px.
		indicatorParams.setMargins(
				0,
				(int) (mScreenWidth / 2.4)-dip2px(NewsListMoreAtivity.this, 30)-10, 0,
				0);
		indicator_layout.setLayoutParams(indicatorParams);
		mBannerViewPager
				.addOnPageChangeListener(new GuidePageChangeListener());

		recyclerView.setAdapter(mNewsAdapter);
		mNewsAdapter.setCustomLoadMoreView(customFooter);

		mRefreshView.setPullLoadEnable(true);
		mRefreshView.setAutoLoadMore(true);
		mRefreshView.setPinnedTime(1000);
		mRefreshView.setMoveForHorizontal(true);
		// 自定义头部
		mCustomGifHeader=new CustomGifHeader(this);
		mRefreshView.setCustomHeaderView(mCustomGifHeader);
		mRefreshView.enableReleaseToLoadMore(false);
		mRefreshView.enableRecyclerViewPullUp(true);
		mRefreshView.enablePullUpWhenLoadCompleted(true);
		mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
			@Override
			public void onRefresh() {
				if (!NetUtils.isNetAvailable(NewsListMoreAtivity.this)) {
					mRefreshView.stopRefresh(false);// 加载完毕以后记得要停止刷新
					Toast.makeText(NewsListMoreAtivity.this, "请检查网络是否可用",
							Toast.LENGTH_SHORT).show();

				}else {
					refreshType = REFRESH;
					requestNewsList(true);
				}


			}

			@Override
			public void onLoadMore(boolean isSilence) {
				// refreshType switches even when offline; in that case setLoadComplete(true) is
				// called and no request is made.
				refreshType = LOADMORE;
				if (!NetUtils.isNetAvailable(NewsListMoreAtivity.this)) {
					mRefreshView.setLoadComplete(true);

				} else {

					requestNewsList(false);
				}
			}

		});



	}

	private void initdata() {
		// requestNewsList(true) is called only from onRefresh, so the first page is loaded through
		// this refresh start.
		mRefreshView.startRefresh();

	}

	/**
	 * isFirst picks requestURL for a refresh or nextPageURL for load-more. If the URL is null or
	 * empty, no request is made and stopLoadMore(false) runs after 500ms, which covers the last
	 * page.
	 */
	private void requestNewsList(final boolean isFirst) {
		final String url;
		if (isFirst) {
			url = requestURL;
		} else {
			url = nextPageURL;
			// Cleared up front so one next-page link is never requested twice; a failed request
			// puts it back.
			nextPageURL = null;
		}

		if (url != null && url.length() != 0) {
			RestClient.builder().url(url).success(new ISuccess() {
				@Override
				public void onSuccess(String response) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// On an error code, the message is toasted and the lists, the banner and
						// nextPageURL are left unchanged.
						if (!jsonObject.optString("resultCode").equals("0000")) {
							Toast.makeText(NewsListMoreAtivity.this,
									jsonObject.optString("resultMsg"),
									Toast.LENGTH_SHORT).show();
							if (refreshType == REFRESH) {
								mRefreshView.stopRefresh();
							} else {
								mRefreshView.stopLoadMore();
							}
							return;
						}

						// A refresh replaces both lists. The header is re-attached only when
						// posterList has items, and removed otherwise.
						if (isFirst) {
							mNewsList.clear();
							mBannerList.clear();
							Utility.addJSONArray2List(
									jsonObject.optJSONArray("posterList"),
									mBannerList);
							if (mBannerList != null & mBannerList.size() > 0) {
								mBannerAdapter = new NewsBannerAdapter(
										NewsListMoreAtivity.this, mBannerList);
								mBannerAdapter.setViewPageAndIndicator(
										mBannerViewPager, mIndicator,
										mBannerTextView);
								mBannerViewPager.setAdapter(mBannerAdapter);
								mIndicator.setVisibility(View.VISIBLE);
								mNewsAdapter.setHeaderView(mBannerHeadView,
										recyclerView);
							} else {
								mNewsAdapter.setHeaderView(null, recyclerView);
							}
						}

						// Articles are appended, so on load-more the new page follows the rows
						// already shown.
						Utility.addJSONArray2List(
								jsonObject.optJSONArray("articleList"),
								mNewsList);
						mNewsAdapter.notifyDataSetChanged();
						nextPageURL = jsonObject.optString("nextPageURL");
						// A response without articleList makes length() throw. The catch below
						// then stops the indicator and returns before the banner timer starts.
						if (jsonObject.optJSONArray("articleList").length() == 0) {
							mRefreshView.stopRefresh(false);
						}

						if (refreshType == REFRESH) {
							mRefreshView.stopRefresh();

						} else {
							mRefreshView.stopLoadMore();
						}

						// Checked after the normal stop, so when no next page exists,
						// stopLoadMore(false) is the last call.
						if (nextPageURL == null || nextPageURL.length() == 0) {
							mRefreshView.stopLoadMore(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
						if (refreshType == REFRESH) {
							mRefreshView.stopRefresh();
						} else {
							mRefreshView.stopLoadMore();
						}
						return;
					}
					try {
						if (mBannerList.size() > 0) {
							// A cancelled Timer cannot schedule again, so a new one is made. This
							// also restarts the three-second count after every successful load
							// while the banner has items.
							timer.cancel();
							timer = new Timer();
							ms = 3 * 1000;
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									// The TimerTask runs on the timer's thread, so the page change
									// is handed to mHandler to run on the main thread.
									Message msg = new Message();
									msg.what = UPTATE_VIEWPAGER;
									msg.arg1 = (autoCurrIndex + 1);
									mHandler.sendMessage(msg);
								}
							}, ms, ms);

						}
					} catch (Exception e) {
					}

				}

			}).failure(new IFailure() {
				@Override
				public void onFailure() {
					// Stops whichever of refresh or load-more the request was made for.
					if (refreshType == REFRESH) {
						mRefreshView.stopRefresh();// 加载完毕以后记得要停止刷新
					} else {
						// Restores the link cleared in requestNewsList, so the next load-more
						// retries the same page.
						nextPageURL = url;
						mRefreshView.stopLoadMore();
					}
				}
			}).error(new IError() {
				@Override
				public void onError(int code, String msg) {
					if (refreshType == REFRESH) {
						mRefreshView.stopRefresh();
					} else {
						nextPageURL = url;
						mRefreshView.stopLoadMore();
					}
				}
			}).build().post();
		} else {
			// 如果是null 就不刷新
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// 加载完毕以后记得要停止刷新
					mRefreshView.stopLoadMore(false);

				}
			}, 500);

		}

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPTATE_VIEWPAGER:
				// 模拟其一直处于“播放”的状态
				autoCurrIndex++;
				// arg1 is autoCurrIndex + 1 as it was when the task ran, e.g. 3 while page 2
				// shows. Only a value of 0 moves the pager without animation.
				if (msg.arg1 != 0) {
					mBannerViewPager.setCurrentItem(msg.arg1);
					
				} else {
					mBannerViewPager.setCurrentItem(msg.arg1, false);

				}
				break;

			}
		};
	};

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the auto-advance in step after a manual swipe, so the next tick moves to pos +
			// 1.
			autoCurrIndex = pos;

		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so that no new messages are queued. Pending messages are
		// then removed, so none touch the pager after destruction.
		timer.cancel();
		mHandler.removeMessages(UPTATE_VIEWPAGER);
		super.onDestroy();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 30dp at density 2.75 is 82.5
		// + 0.5, which gives 83.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


}
