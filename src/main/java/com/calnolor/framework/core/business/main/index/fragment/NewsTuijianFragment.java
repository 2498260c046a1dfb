/*
 * Shows a pull-to-refresh news list whose optional header is an auto-rotating banner, set up from
 * the fragment arguments read in onCreate. initViews wires the views, and loadData starts a
 * refresh whose listener checks the network and calls requestNewsList. That method posts to the
 * module URL, rebuilds the banner header from posterList and puts articleList in front of the list
 * the adapter was given. A java.util.Timer drives banner rotation by posting messages to mHandler
 * every three seconds, and autoCurrIndex is the shared position counter: the handler advances it
 * and the page-change listener overwrites it on each selection. setUserVisibleHint starts or stops
 * the timer, and onDestroy stops it.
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
import com.calnolor.framework.core.business.appwidget.HorizontalListView;
import com.calnolor.framework.core.business.main.activitys.city.ProvinceActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsBannerAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsZhuaniAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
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

public class NewsTuijianFragment extends LazyFragment {

    private static final String TAG = "NewsFragment";
    /**
     * Message codes and refresh modes; only UPTATE_VIEWPAGER is ever sent as a message, while
     * REFRESH and LOADMORE are only stored in refreshType.
     */
    private static final int UPTATE_VIEWPAGER = 0;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private RecyclerView recyclerView;//列表
    private NewsAdapter mNewsAdapter;//新闻列表适配器
    private NewsZhuaniAdapter mNewsZhuantiAdapter;//新闻专题列表适配器
    private XRefreshView mRefreshView;//下拉刷新和上拉加载更多的view
    private ViewPager mBannerViewPager;//轮播图viewPager组件
    private HorizontalListView horizontal_listView_top;//头部推荐内容条
    private HorizontalListView horizontal_listView_move;//头部推荐内容条
    private LinearLayout columns_top;//头部推荐内容条
    private LinearLayout columns_move;//头部推荐内容条
    /**
     * Handed to NewsAdapter in initViews; each successful response inserts at index 0 and then
     * calls notifyDataSetChanged.
     */
    private List<JSONObject> mNewsList = new ArrayList<>();//网络请求到的新闻列表
    /**
     * Cleared and refilled on every first-page response; its size decides both whether a banner
     * header is built and whether the rotation timer starts.
     */
    private List<JSONObject> mBannerList = new ArrayList<>();//轮播图数据集
    private LinearLayout mIndicator;//轮播指示图标选择器
    private TextView mBannerTextView;//轮播图标题
    private NewsBannerAdapter mBannerAdapter;//轮播适配器
    private List<JSONObject> nodeList = new ArrayList<>();//新闻列表归属的节点数据列表
    private int refreshType = REFRESH;//初始刷新类型
    /**
     * Set to requestURL after a response is applied, or already in onCreate when pageIndex is "1".
     */
    private String nextPageURL = null;//网络请求列表数据时需要携带的下一页地址参数
    private CustomGifHeader mCustomGifHeader;//自定义的下拉刷新动画
    private NoMoreDataFooterView customFooter;//自定义的局部刷新上拉动画
    private int nodeIndex = 0;//每个新闻列表默认的频道索引
    private JSONObject mLastNews;//新闻列表中的最后一条新闻
    private String modeType;//模块的类型
    private String requestURL;//模块的请求地址
    private boolean readMode = false; //非wifi是否省流量
    private View mBannerHeadView;
    private TextView change_province;
    /**
     * Replaced rather than reused when rotation restarts, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Page the next tick advances from; read on the timer thread to build each message and written
     * by mHandler and GuidePageChangeListener.
     */
    private int autoCurrIndex = 0;
    private int ms = 0;
    private int mScreenWidth = 0;
    /**
     * All three are overwritten in onCreate; areaType falls back to "0" only if reading the
     * arguments throws.
     */
    private String areaType = "0",name = "",pageIndex="0";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readMode = FrameWorkPreference.getAppFlag("readMode");
        Bundle data = getArguments();
        // Without arguments, modeType and requestURL become empty strings.
        modeType = data != null ? data.getString("modeType") : "";
        requestURL = data != null ? data.getString("requestURL") : "";
        try {
            areaType = data != null ? data.getString("areaType") : "";
            name = data != null ? data.getString("name") : "";
            pageIndex = data != null ? data.getString("pageIndex") : "";
            // pageIndex "1" seeds nextPageURL with the module URL before any response arrives.
            if ("1".equals(pageIndex)){
               nextPageURL = requestURL;
            }
        }catch (Exception e){
            // Only areaType is reset here, which keeps the province switch hidden.
            areaType = "0";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initViews() {
        mRefreshView = (XRefreshView) findView(R.id.xrefreshview);
        // Cached so the banner header can be sized from the screen width.
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        customFooter = new NoMoreDataFooterView(activity);
        change_province = (TextView) findView(R.id.change_province);
        // Only areaType "1" shows the province switch, which opens ProvinceActivity from the host
        // activity.
        if ("1".equals(areaType)){
            change_province.setVisibility(View.VISIBLE);
        }else{
            change_province.setVisibility(View.GONE);
        }
        change_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProvinceActivity.class);
                activity.startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findView(R.id.rv_news_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new LineItemDecoration(activity, LinearLayout.VERTICAL, R.drawable.list_divider));
        mNewsAdapter = new NewsAdapter(activity, mNewsList);
        mNewsAdapter.setCustomLoadMoreView(customFooter);
        recyclerView.setAdapter(mNewsAdapter);
        // Pull-up loading is enabled and set to load automatically; onLoadMore in initEvent
        // decides how each load ends.
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        //设置刷新完成以后，headerview固定的时间
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        // 自定义的动画头
        mCustomGifHeader = new CustomGifHeader(activity);
        mRefreshView.setCustomHeaderView(mCustomGifHeader);
        // Runs after mRefreshView and its header are set, since the listeners are registered on
        // that view.
        initEvent();
    }

    //初始化事件
    private void initEvent() {
        // 给RecyclerView设置滚动监听事件
        mRefreshView.setOnRecyclerViewScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 下拉与上拉的事件监听
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh is stopped with false and a toast is shown, so no request
                // goes out and the list stays as it was.
                if (!NetUtils.isNetAvailable(getActivity())) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                // Every pull-down passes isFirst as true, so the banner header is rebuilt on each
                // refresh.
                requestNewsList(true);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                refreshType = LOADMORE;
                // Offline, loading is marked complete; online, stopLoadMore(false) runs 500 ms
                // later through a Handler on the calling thread.
                if (!NetUtils.isNetAvailable(getContext())) {
                    mRefreshView.setLoadComplete(true);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshView.stopLoadMore(false);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Scales dp by the display density and adds 0.5 so positive values round to nearest: 90 dp at
     * density 3.0 gives 270.5, truncated to 270 px, and 30 dp at density 2.75 gives exactly 83 px.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {//每隔3秒自动滚动图片
            try {
                // Rotation runs only for modeType "1" or "2" and only once banner data exists;
                // otherwise becoming visible starts nothing.
                if (("1".equals(modeType) || "2".equals(modeType)) && mBannerList.size() > 0) {
                    // The old Timer is cancelled and replaced because a cancelled Timer rejects
                    // new tasks; this also keeps repeated visible calls from stacking several
                    // rotations.
                    timer.cancel();
                    timer = new Timer();
                    // First tick after 3000 ms, then one every 3000 ms.
                    ms = 3000;
                    timer.schedule(new TimerTask() {
                        public void run() {
                            android.os.Message msg = new android.os.Message();
                            msg.what = UPTATE_VIEWPAGER;
                            // The task only builds a message, and mHandler performs the page
                            // change on its own thread; with autoCurrIndex at 4, arg1 is 5 and the
                            // pager moves to page 5.
                            msg.arg1 = autoCurrIndex + 1;
                            mHandler.sendMessage(msg);
                        }
                    }, ms, ms);
                }
            } catch (Exception e) {

            }
        } else {
            // The cancelled timer stays in the field until the next visible start replaces it.
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and dropping queued page messages keeps ticks from reaching the
        // ViewPager after destruction.
        timer.cancel();
        mHandler.removeMessages(UPTATE_VIEWPAGER);
    }

    //开始loading数据
    @Override
    protected void loadData() {
       // Starts the refresh, and the onRefresh listener from initEvent then checks the network and
       // calls requestNewsList(true).
       mRefreshView.startRefresh();
    }

    //获取新闻列表业务
    private void requestNewsList(final boolean isFirst) {
            //请求轮播数据
            String url = requestURL;
            // The version code is appended as v, joined with "&" when the URL already has a query
            // and with "?" otherwise.
            if (requestURL.contains("?")){
                url = url + "&v=" + Utils.getVerCode(activity);
            }else {
                url = url + "?v=" + Utils.getVerCode(activity);
            }
            // The request is posted and answered through callbacks, so the list and banner change
            // only inside onSuccess.
            RestClient.builder().url(url).success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any result code other than "0000" shows the server message, ends the
                        // refresh and returns.
                        if (!jsonObject.optString("resultCode").equals("0000")) {
                            Toast.makeText(getActivity(), jsonObject.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                            mRefreshView.stopRefresh();
                            return;
                        }
                        // Only first-page responses touch the banner: a header is inflated when
                        // posterList has entries, and the adapter gets null as the header
                        // otherwise.
                        if (isFirst){//处理banner轮播数据
                            mBannerList.clear();
                            Utility.addJSONArray2List(jsonObject.optJSONArray("posterList"), mBannerList);
                            if ((mBannerList != null) & (mBannerList.size() > 0)) {
                                // Header height is a band of width/2.4 plus 90 dp; at 1080 px
                                // width and density 3.0 that is 450 + 270 = 720 px.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth,(int) (mScreenWidth/2.4) + dip2px(getContext(),90));
                                mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.news_banner,recyclerView);
                                mBannerHeadView.setLayoutParams(params);
                                mBannerViewPager = (ViewPager) mBannerHeadView.findViewById(R.id.news_banner);
                                mIndicator = (LinearLayout) mBannerHeadView.findViewById(R.id.banner_indicator);
                                mBannerTextView = (TextView) mBannerHeadView.findViewById(R.id.tv_banner_text);
                                LinearLayout indicatorLayout = (LinearLayout) mBannerHeadView.findViewById(R.id.indicator_layout);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(indicatorLayout.getLayoutParams());
                                // The indicator row's top margin is the band height minus 30 dp
                                // minus 10 px; with the same numbers, 450 - 90 - 10 = 350 px.
                                layoutParams.setMargins(0, (int) (mScreenWidth/2.4)-dip2px(getContext(),30)-10, 0, 0);
                                indicatorLayout.setLayoutParams(layoutParams);
                                //监听轮播页切换，记录当前页
                                mBannerViewPager.addOnPageChangeListener(new GuidePageChangeListener());
                                // The banner list is given to the adapter, and the pager,
                                // indicator and title views are passed to it before it is attached
                                // to the pager.
                                mBannerAdapter = new NewsBannerAdapter(activity, mBannerList);
                                //将viewPage和指示图片视图设置进适配器
                                mBannerAdapter.setViewPageAndIndicator(mBannerViewPager, mIndicator, mBannerTextView);
                                mBannerViewPager.setAdapter(mBannerAdapter);
                                mIndicator.setVisibility(View.VISIBLE);
                            } else {
                                mNewsAdapter.setHeaderView(null,recyclerView);
                            }
                        }

                        // The refresh is ended before the articles are applied, so a later
                        // exception in this block still leaves it stopped.
                        mRefreshView.stopRefresh();
                        List<JSONObject> tmplist = new ArrayList<>();
                        Utility.addJSONArray2List(jsonObject.optJSONArray("articleList"), tmplist);
                        // New articles go in front; nothing is removed first, so articles from
                        // earlier responses stay after them.
                        mNewsList.addAll(0,tmplist);
                        mNewsAdapter.notifyDataSetChanged();
                        // Restarts the banner timer once the banner list is filled, only if the
                        // fragment is actually visible.
                        setUserVisibleHint(getUserVisibleHint());
                        // Recorded only after the banner and article list have been applied.
                        nextPageURL = requestURL;
                    } catch (Exception e) {
                        // Exceptions here are printed and otherwise swallowed, so a bad response
                        // leaves the current list in place.
                        e.printStackTrace();
                    }
                }
            }).failure(new IFailure() {
                @Override
                public void onFailure() {
                    // Failure and error callbacks only end the refresh; the list and the banner
                    // stay unchanged.
                    mRefreshView.stopRefresh();
                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    mRefreshView.stopRefresh();
                }
            }).build().post();
    }

    /**
     * ViewPageView的监听事件
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Syncs the rotation counter with the page actually shown, so after a manual swipe the
            // next tick continues from the swiped-to page.
            autoCurrIndex = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
