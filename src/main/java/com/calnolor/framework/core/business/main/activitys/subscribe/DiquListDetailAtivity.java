/*
 * Shows a paged list of articles, with an optional auto-scrolling poster banner as the list
 * header; the first-page URL and the title come from the launching intent. onCreate reads the
 * extras, initview wires the RecyclerView, banner header and pull-to-refresh listener, and
 * initdata starts a refresh that calls requestNewsList(true). A successful response fills
 * mNewsList, rebuilds the banner on a first load, and stores nextPageURL for the next load-more. A
 * Timer posts messages to mHandler every 3000 ms to advance the banner, and onDestroy stops both.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class DiquListDetailAtivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView tv_title,follow;
    private String nodeId, requestURL,name;
    /**
     * Says which gesture started the request in flight; both listener callbacks set it before
     * calling requestNewsList, and onSuccess reads it to choose between stopRefresh and
     * stopLoadMore.
     */
    private int refreshType = REFRESH;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;

    private List<JSONObject> mNewsList = new ArrayList<JSONObject>();
    private NewsAdapter mNewsAdapter;
    private XRefreshView mRefreshView;
    private NoMoreDataFooterView customFooter;

    /**
     * URL of the next page; requestNewsList clears it when it takes it, and failure or error puts
     * it back, so an unanswered load-more is not sent twice.
     */
    private String nextPageURL = null;

    private View arrow_back;


    private CustomGifHeader mCustomGifHeader;

    // bannerview
    private View mBannerHeadView;
    private ViewPager mBannerViewPager;
    private NewsBannerAdapter mBannerAdapter;
    private LinearLayout mIndicator;
    private TextView mBannerTextView;
    private Timer timer = new Timer();
    /**
     * Index of the banner page on screen, updated by GuidePageChangeListener and mHandler; the
     * timer task asks for the page after it.
     */
    private int autoCurrIndex = 0;
    private int ms = 0;

    private List<JSONObject> mBannerList = new ArrayList<JSONObject>();

    private int mScreenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_listview_main);
        try{
            nodeId =getIntent().getStringExtra("nodeId");
            requestURL = getIntent().getStringExtra("requestURL");
            name=getIntent().getStringExtra("name");
        }catch (Exception e){}
        initview();
        initdata();
    }

    private void initview() {
        follow=(TextView) findViewById(R.id.follow);
        follow.setVisibility(View.GONE);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText(name);
        mScreenWidth = BaseTools.getWindowsWidth(this);
        arrow_back=findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);

        customFooter = new NoMoreDataFooterView(this);

        // 初始化recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.rv_news_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this, 1, R.drawable.list_divider));

        mNewsAdapter = new NewsAdapter(this, mNewsList);
        // 增加banner header
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 2.4) + dip2px(this, 90));
        mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.news_banner, recyclerView);
        mBannerHeadView.setLayoutParams(headParams);

        mBannerViewPager = (ViewPager) mBannerHeadView.findViewById(R.id.news_banner);
        mIndicator = (LinearLayout) mBannerHeadView.findViewById(R.id.banner_indicator);
        mBannerTextView = (TextView) mBannerHeadView.findViewById(R.id.tv_banner_text);

        // 调整伸展开标题位置
        LinearLayout indicatorLayout = (LinearLayout) mBannerHeadView.findViewById(R.id.indicator_layout);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(indicatorLayout.getLayoutParams());
        // Pushes the indicator row down to the lower edge of the banner image: with the same
        // numbers, 450 - 90 - 10 = 350 px from the top.
        indicatorParams.setMargins(0, (int) (mScreenWidth / 2.4) - dip2px(this, 30) - 10, 0, 0);
        indicatorLayout.setLayoutParams(indicatorParams);

        mBannerViewPager.addOnPageChangeListener(new GuidePageChangeListener());

        recyclerView.setAdapter(mNewsAdapter);
        mNewsAdapter.setCustomLoadMoreView(customFooter);

        // 下拉刷新view
        mRefreshView.setPullLoadEnable(true);

        mRefreshView.setAutoLoadMore(true);

        mRefreshView.setPinnedTime(1000);

        mRefreshView.setMoveForHorizontal(true);

        mCustomGifHeader = new CustomGifHeader(this);
        mRefreshView.setCustomHeaderView(mCustomGifHeader);
        // Load-more starts on its own when the list reaches its end and is not held back for a
        // release gesture; it stays possible after a load completes.
        mRefreshView.enableReleaseToLoadMore(false);
        mRefreshView.enableRecyclerViewPullUp(true);
        mRefreshView.enablePullUpWhenLoadCompleted(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetUtils.isNetAvailable(DiquListDetailAtivity.this)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(DiquListDetailAtivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                requestNewsList(true);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                refreshType = LOADMORE;
                // Offline, the load-more is closed at once with setLoadComplete(true) and no
                // request is made.
                if (!NetUtils.isNetAvailable(DiquListDetailAtivity.this)) {
                    mRefreshView.setLoadComplete(true);
                    return;
                }
                requestNewsList(false);
            }
        });
    }

    private void initdata() {

        // Starting the refresh makes the listener's onRefresh run, which issues the first request
        // with requestURL.
        mRefreshView.startRefresh();
    }

    private void requestNewsList(final boolean isFirstLoad) {
        String url = null;
        // A first load always restarts from requestURL; a load-more uses and consumes the stored
        // next-page URL.
        if (isFirstLoad) {
            url = requestURL;
        } else {
            url = nextPageURL;
            nextPageURL = null;
        }
        // A null or empty URL skips the network and goes to the delayed stop below.
        if (url != null && url.length() != 0) {
            // Copied to a final local so the failure and error callbacks can restore it.
            final String pageURL = url;
            RestClient.builder().url(url).success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    try {
                JSONObject jsonObject = new JSONObject(response);
                // Only resultCode "0000" counts as success; any other code shows resultMsg and
                // leaves the lists untouched.
                if (jsonObject.optString("resultCode").equals("0000")) {
                    if (isFirstLoad) {
                        // On a first load both lists are cleared, so the new page replaces the old
                        // content instead of being added to it.
                        mNewsList.clear();
                        mBannerList.clear();
                        Utility.addJSONArray2List(jsonObject.optJSONArray("posterList"), mBannerList);
                        // The banner header is attached only when posterList had entries;
                        // otherwise setHeaderView(null, ...) removes it.
                        if (mBannerList != null & mBannerList.size() > 0) {
                            mBannerAdapter = new NewsBannerAdapter(DiquListDetailAtivity.this, mBannerList);
                            mBannerAdapter.setViewPageAndIndicator(mBannerViewPager, mIndicator, mBannerTextView);
                            mBannerViewPager.setAdapter(mBannerAdapter);

                            mIndicator.setVisibility(View.VISIBLE);

                            mNewsAdapter.setHeaderView(mBannerHeadView, recyclerView);
                        } else {
                            mNewsAdapter.setHeaderView(null, recyclerView);
                        }
                    }

                    // Articles are appended, so a load-more adds to the pages already shown.
                    Utility.addJSONArray2List(jsonObject.optJSONArray("articleList"), mNewsList);
                    // 刷新视图
                    mNewsAdapter.notifyDataSetChanged();

                    // optString returns an empty string when the key is missing, which the check
                    // below treats as no further page.
                    nextPageURL = jsonObject.optString("nextPageURL");
                    if (jsonObject.optJSONArray("articleList").length() == 0) {
                        mRefreshView.stopRefresh(false);
                    }
                    // The spinner that matches the gesture is closed: pull-to-refresh for REFRESH,
                    // footer for LOADMORE.
                    if (refreshType == REFRESH) {
                        mRefreshView.stopRefresh();
                    } else {
                        mRefreshView.stopLoadMore();
                    }

                    if (nextPageURL == null || nextPageURL.length() == 0) {
                        // Passing false to stopLoadMore marks the list as having no more data, so
                        // the footer stops asking for pages.
                        mRefreshView.stopLoadMore(false);
                    }
                } else {
                    Toast.makeText(DiquListDetailAtivity.this, jsonObject.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure returns before the banner timer is touched.
                        return;
                    }
                    try {
                        if(mBannerList.size()>0){
                        // A cancelled Timer cannot take new tasks, so a fresh one is made. This
                        // runs after every successful response while banners exist, including
                        // load-mores, and each time it restarts the 3000 ms countdown.
                        timer.cancel();
                        timer = new Timer();
                        ms = 3000;
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The task runs on the Timer thread, so it only sends a message;
                                // mHandler changes the ViewPager on the main thread. arg1 asks for
                                // the page after autoCurrIndex.
                                Message msg = new Message();
                                msg.what = UPTATE_VIEWPAGER;
                                msg.arg1 = autoCurrIndex + 1;
                                mHandler.sendMessage(msg);
                            }
                        }, ms, ms);

                    } } catch (Exception e) {
                    }
                }
            }).failure(new IFailure() {
                @Override
                public void onFailure() {
                    // Both failure and error end the pending refresh or load-more; a failed
                    // load-more keeps its page URL so it can be requested again.
                    if (isFirstLoad) {
                        mRefreshView.stopRefresh();
                    } else {
                        nextPageURL = pageURL;
                        mRefreshView.stopLoadMore();
                    }
                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    if (isFirstLoad) {
                        mRefreshView.stopRefresh();
                    } else {
                        nextPageURL = pageURL;
                        mRefreshView.stopLoadMore();
                    }
                }
            }).build().post();
        } else {
            // With no URL, the load-more footer is closed as finished after 500 ms.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            };
            handler.postDelayed(runnable, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops queued messages, so no banner update reaches the ViewPager
        // after the screen is gone.
        timer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Converts dp to pixels, rounding to nearest; 90 dp at density 2.75 gives 247.5 + 0.5,
     * truncated to 248.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Keeps autoCurrIndex in step with manual swipes, so the next timed step continues
            // from the page the user chose.
            autoCurrIndex = index;
        }


    }

    private static final int UPTATE_VIEWPAGER = 0;
    /**
     * Handles the timer's message on the main thread. A nonzero target page is shown with
     * animation and page 0 without; when the page actually changes, onPageSelected then sets
     * autoCurrIndex to the new page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPTATE_VIEWPAGER) {
                autoCurrIndex++;
                if (msg.arg1 != 0) {
                    mBannerViewPager.setCurrentItem(msg.arg1);
                } else {
                    mBannerViewPager.setCurrentItem(msg.arg1, false);
                }
            }
        }
    };

}
