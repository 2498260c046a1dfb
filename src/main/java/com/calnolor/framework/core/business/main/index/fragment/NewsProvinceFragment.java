/*
 * Shows a pull-to-refresh news list with an auto-advancing banner header, for one news node or a
 * switchable city area. onCreate reads the arguments that pick the first-page URL and the paging
 * mode. loadData starts the refresh, whose listener calls requestNewsList, and each successful
 * page fills the article and banner lists that the adapters share with this fragment. A Timer
 * posts to mHandler every three seconds to advance the banner; it is restarted on visibility and
 * after each load, and cancelled when hidden or when the view is destroyed. provinceRefresh swaps
 * in a stored province URL and reloads.
 */
package com.calnolor.framework.core.business.main.index.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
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
import com.calnolor.framework.core.business.main.activitys.city.ProvinceActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsBannerAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @ClassName NewsProvinceFragment
 * @Description 地市切换fragment
 */

public class NewsProvinceFragment extends LazyFragment {

    private static final String TAG = "NewsFragment";
    private XRefreshView mRefreshView;
    private RecyclerView recyclerView;
    private NewsAdapter mNewsAdapter;
    private CustomGifHeader mCustomGifHeader;
    private View mBannerHeadView;

    private NewsBannerAdapter mBannerAdapter;
    private ViewPager mBannerViewPager;
    private LinearLayout mIndicator;
    private TextView mBannerTextView;
    private NoMoreDataFooterView customFooter;

    /**
     * Handed to NewsAdapter in initViews, so the success callback clears and appends to this same
     * list and then only has to notify the adapter.
     */
    private List<JSONObject> mNewsList = new ArrayList();//全部文章列表
    /**
     * Shared the same way with each NewsBannerAdapter built in requestNewsList; its size also
     * decides in setUserVisibleHint whether the banner timer starts at all.
     */
    private List<JSONObject> mBannerList = new ArrayList();//轮播列表

    /**
     * Set by onRefresh or onLoadMore and read by the callbacks only when a response arrives, so it
     * reflects the most recent gesture, not necessarily the one that sent that request.
     */
    private int refreshType = REFRESH;//刷新类型
    /**
     * Cleared before each load-more request; a failed request puts it back, a rejected page
     * leaves it null and stops further paging.
     */
    private String nextPageURL = null;//下一页链接

    private boolean readMode = false;//阅读模式
    /**
     * A cancelled java.util.Timer cannot schedule again, which is why setUserVisibleHint replaces
     * it with a new one instead of reusing it.
     */
    private Timer timer = new Timer();

    /**
     * banner管理
     */
    private int autoCurrIndex = 0;//当前页面
    private int timerPeriod = 0;
    private String modeType;
    private String nodeId;
    private String requestURL;

    private int mScreenWidth = 0;

    private TextView change_province;
    /**
     * areaType 0单地市资讯，1多地市资讯
     */
    private String areaType = "0";
    private String name = "";
    /**
     * A value of "0" seeds nextPageURL with the first URL in onCreate but also makes onLoadMore
     * skip every request; any other value lets load-more follow nextPageURL.
     */
    private String pageIndex = "0";

    private static final int UPTATE_VIEWPAGER = 0;//刷新
    private static final int REFRESH = 1;//下拉刷新
    private static final int LOADMORE = 2;//上拉加载更多

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readMode = FrameWorkPreference.getAppFlag("readMode");
        Bundle bundle = getArguments();
        modeType = bundle != null ? bundle.getString("modeType") : "";
        requestURL = bundle != null ? bundle.getString("requestURL") : "";
        try {
            areaType = bundle != null ? bundle.getString("areaType") : "";
            name = bundle != null ? bundle.getString("name") : "";
            pageIndex = bundle != null ? bundle.getString("pageIndex") : "";
            // A bundle without a pageIndex entry gives null here, the equals call throws, and the
            // catch forces areaType back to "0", which keeps the city switch hidden.
            if (pageIndex.equals("0")) {
                nextPageURL = requestURL;
            }
        } catch (Exception e) {
            areaType = "0";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment;
    }

    /**
     * Must run before loadData and before the banner timer fires, because both use mRefreshView
     * and mBannerViewPager assigned here.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initViews() {
        mRefreshView = (XRefreshView) findView(R.id.xrefreshview);
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        customFooter = new NoMoreDataFooterView(activity);
        change_province = (TextView) findView(R.id.change_province);
        if ("1".equals(areaType)) {
            change_province.setVisibility(View.VISIBLE);
        } else {
            change_province.setVisibility(View.GONE);
        }

        change_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ProvinceActivity.class);
                activity.startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) findView(R.id.rv_news_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new LineItemDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.list_divider));
        mNewsAdapter = new NewsAdapter(activity, mNewsList);
        mNewsAdapter.setCustomLoadMoreView(customFooter);
        recyclerView.setAdapter(mNewsAdapter);

        //banner
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 2.4) + dip2px(getContext(), 90));
        mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.news_banner, recyclerView);
        mBannerHeadView.setLayoutParams(params);
        mBannerViewPager = (ViewPager) mBannerHeadView.findViewById(R.id.news_banner);//轮播图页面
        mIndicator = (LinearLayout) mBannerHeadView.findViewById(R.id.banner_indicator);//标题
        mBannerTextView = (TextView) mBannerHeadView.findViewById(R.id.tv_banner_text);//标题内容


        //针对系统控件重新定位
        LinearLayout linearLayout = (LinearLayout) mBannerHeadView.findViewById(R.id.indicator_layout);
        // Puts the indicator row 30 dp plus 10 px above the image's bottom edge; with the numbers
        // above the top margin is 450 - 90 - 10 = 350 px.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(linearLayout.getLayoutParams());
        linearLayoutParams.setMargins(0, (int) (mScreenWidth / 2.4) - dip2px(getContext(), 30) - 10, 0, 0);
        linearLayout.setLayoutParams(linearLayoutParams);
        //设置页面监听
        mBannerViewPager.addOnPageChangeListener(new GuidePageChangeListener());

        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);//下拉弹回过程时长
        mRefreshView.setMoveForHorizontal(true);
        mCustomGifHeader = new CustomGifHeader(activity);
        mRefreshView.setCustomHeaderView(mCustomGifHeader);
        mRefreshView.enableReleaseToLoadMore(false);//尾部是否可以一直拉处更多
        mRefreshView.enableRecyclerViewPullUp(true);//是否允许滑动到底部时,自动加载更多
        mRefreshView.enablePullUpWhenLoadCompleted(true);//设置View完成加载后是否可以上拉

        initEvent();
    }

    private void initEvent() {
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh ends as failed and no request is sent, so the current list
                // stays on screen.
                if (!NetUtils.isNetAvailable(getActivity())) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    refreshType = REFRESH;
                    requestNewsList(true);//第一次刷新
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Assigned before the network check, so even an offline attempt makes later
                // callbacks use load-more handling.
                refreshType = LOADMORE;
                if (!NetUtils.isNetAvailable(getContext())) {
                    mRefreshView.setLoadComplete(true);
                    return;
                } else {
                    // With pageIndex "0" no request is sent; the footer is simply released after
                    // 500 ms.
                    if (!"0".equals(pageIndex)) {
                        requestNewsList(false);//非第一次刷新
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mRefreshView.stopLoadMore(false);
                            }
                        }, 500);
                    }
                }
            }
        });
    }
    /**
     * Only the settled page is recorded, so the next timer tick targets the page after the one the
     * user swiped to.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            autoCurrIndex = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }


    //dp转px的兼容性方法
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Restarts the banner only for modeType "1" or "2" with at least one banner; any
        // exception, such as a null modeType, is swallowed so the visibility change still goes
        // through.
        if (isVisibleToUser) {
            try {
                if (modeType.equals("1") || modeType.equals("2")) {
                    //开始自动更换图片
                    if (mBannerList.size() > 0) {
                        timer.cancel();
                        timer = new Timer();
                        timerPeriod = 3000;
                        // First tick after 3000 ms, then every 3000 ms; the task runs on the Timer
                        // thread, so it only posts a message and leaves the page change to
                        // mHandler.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = UPTATE_VIEWPAGER;
                                msg.arg1 = autoCurrIndex + 1;
                                mHandler.sendMessage(msg);
                            }
                        }, timerPeriod, timerPeriod);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer and dropping queued ticks keeps a pending message from reaching the
        // ViewPager after its view is gone.
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeMessages(UPTATE_VIEWPAGER);
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        // startRefresh drives the pull-down header, whose onRefresh callback from initEvent sends
        // the first-page request.
        mRefreshView.startRefresh();
    }

    /**
     * A first request uses the argument URL and keeps nextPageURL; a load-more consumes
     * nextPageURL by clearing it first, so a second load-more cannot reuse the same page while
     * this one is pending.
     */
    private void requestNewsList(final boolean isFirstRequest) {
        final String requestURL;
        if (isFirstRequest) {
            requestURL = this.requestURL;
        } else {
            requestURL = nextPageURL;
            nextPageURL = null;
        }
        // Nothing to fetch, e.g. the last page already returned an empty nextPageURL: the footer
        // is released after 500 ms without a request.
        if (requestURL == null || requestURL.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
            return;
        }
        // The local requestURL is captured by the callbacks, so failure and error can put the
        // exact page URL back into nextPageURL for a retry.
        RestClient.builder()
                .url(requestURL)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String jsonResponse) {
                        try {
                            JSONObject object = new JSONObject(jsonResponse);
                            // Any resultCode other than "0000" shows the server message, stops
                            // the refresh or load-more and returns.
                            if (!object.optString("resultCode").equals("0000")) {
                                Toast.makeText(getActivity(), object.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                                if (refreshType == REFRESH) {
                                    mRefreshView.stopRefresh();
                                } else {
                                    mRefreshView.stopLoadMore(false);
                                }
                                return;
                            }
                            // Only modeType "1" parses the lists; for other modes a success just
                            // ends the gesture and leaves both lists and nextPageURL as they were.
                            if (modeType.equals("1")) {//带焦点图
                                if (isFirstRequest) {//如果是第一次刷新，则清除轮播和列表
                                    mNewsList.clear();
                                    mBannerList.clear();
                                    Utility.addJSONArray2List(object.optJSONArray("posterList"), mBannerList);
                                    if (mBannerList != null & mBannerList.size() > 0) {
                                        mBannerAdapter = new NewsBannerAdapter(activity, mBannerList);
                                        mBannerAdapter.setViewPageAndIndicator(mBannerViewPager, mIndicator, mBannerTextView);
                                        mBannerViewPager.setAdapter(mBannerAdapter);
                                        mIndicator.setVisibility(View.VISIBLE);
                                    } else {
                                        // With no posterList entries the banner header is detached
                                        // from the list instead of showing an empty pager.
                                        mNewsAdapter.setHeaderView(null, recyclerView);
                                    }
                                }
                                Utility.addJSONArray2List(object.optJSONArray("articleList"), mNewsList);
                                mNewsAdapter.notifyDataSetChanged();
                                // optString yields an empty string when the key is absent, which
                                // the check below treats the same as having no further page.
                                nextPageURL = object.optString("nextPageURL");//保持下一页
                            }
                            if (refreshType == REFRESH) {
                                mRefreshView.stopRefresh();
                            } else {
                                mRefreshView.stopLoadMore();
                            }
                            // No further page: load-more is ended as unsuccessful, so the footer
                            // does not keep asking for more.
                            if (nextPageURL == null || nextPageURL.length() == 0) {
                                mRefreshView.stopLoadMore(false);
                            }
                            // Restarts the banner timer for the freshly loaded banners, even if
                            // the fragment is not currently visible.
                            setUserVisibleHint(true);//开启轮播
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (refreshType == REFRESH) {
                            mRefreshView.stopRefresh();
                        } else {
                            // Restoring the URL lets the next pull-up retry the same page instead
                            // of stopping paging.
                            nextPageURL = requestURL;
                            mRefreshView.stopLoadMore(false);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (refreshType == REFRESH) {
                            mRefreshView.stopRefresh();
                        } else {
                            nextPageURL = requestURL;
                            mRefreshView.stopLoadMore(false);
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so handleMessage
     * touches the ViewPager there rather than on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPTATE_VIEWPAGER) {
                autoCurrIndex++;
                // setCurrentItem fires onPageSelected, which overwrites autoCurrIndex with the
                // real position; e.g. on page 2 a tick carries 3 and the pager animates to page 3.
                // A target of 0 jumps without animation.
                if (msg.arg1 != 0) {
                    mBannerViewPager.setCurrentItem(msg.arg1);
                } else {
                    mBannerViewPager.setCurrentItem(msg.arg1, false);
                }
            }
        }

    };

    @SuppressLint("NewApi")
    public void provinceRefresh() {
        // Acts only for multi-city fragments after a city was chosen (the fromProvince flag); the
        // stored province URL replaces the argument URL for this and later first-page requests.
        if (areaType.equals("1") && FrameWorkPreference.getAppFlag("fromProvince")) {
            requestURL = FrameWorkPreference.getCustomAppProfile("province_requestURL");
            if (timer != null) {
                timer.cancel();
            }
            // String.replace changes every occurrence, e.g. "...?modeType=2&id=5" becomes
            // "...?modeType=1&id=5".
            if (requestURL.contains("modeType=2")) {
                requestURL = requestURL.replace("modeType=2", "modeType=1");
            }
            mRefreshView.startRefresh();
        }
    }


}
