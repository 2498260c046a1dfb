/*
 * Shows a news list in a RecyclerView inside an XRefreshView, with the layout, adapter and list
 * header chosen by the modeType argument: mode 1 adds a banner, mode 2 adds a banner and column
 * tabs, and modes 3 and 4 are plain lists. A pull or loadData calls requestNewsList, which posts
 * through RestClient; dealResponseData then fills the lists that the adapters read, and stores
 * nextPageURL for the next load-more. mNewsList, mBannerList, nodeList, nextPageURL and
 * refreshType are shared by the refresh callbacks, the request callbacks and the tab clicks. While
 * the fragment is visible, a single-thread timer sends messages to mHandler every 3 seconds to
 * turn the banner page. The pageIndex value "100" turns on a mode where a refresh adds new
 * articles at the top and a load-more requests nothing.
 */
package com.calnolor.framework.core.business.main.index.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.HorizontalListView;
import com.calnolor.framework.core.business.appwidget.HorizontalListViewAdapter;
import com.calnolor.framework.core.business.main.activitys.city.ProvinceActivity;
import com.calnolor.framework.core.business.main.activitys.subscribe.NewSubscribeActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsBannerAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsZhuaniAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.main.mine.attention.AttentionActivity;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表页面
 */
public class NewsFragment extends LazyFragment {

    private static final String TAG = "NewsFragment";

    private RecyclerView recyclerView;

    private LinearLayout columnsTop;

    private LinearLayout columnsMove;

    private HorizontalListView horizontalListViewMove;

    private HorizontalListView horizontalListViewTop;

    private ViewPager mBannerViewPager;

    private TextView mBannerTextView;

    private LinearLayout mIndicator;

    private NewsAdapter mNewsAdapter;

    private NewsZhuaniAdapter mNewsZhuantiAdapter;

    private NewsBannerAdapter mBannerAdapter;

    /**
     * Article list shared with whichever adapter is in use, so every change here must be followed
     * by notifyDataSetChanged on that adapter.
     */
    private List<JSONObject> mNewsList = new ArrayList<>();

    private List<JSONObject> mBannerList = new ArrayList<>();

    /**导航数据*/
    private List<JSONObject> nodeList = new ArrayList<>();

    /**
     * 头部布局view
     */
    private View mBannerHeadView;

    private static final int UPTATE_VIEWPAGER = 0;

    private XRefreshView mRefreshView;

    private NoMoreDataFooterView customFooter;

    private static final int REFRESH = 1; // 下拉刷新
    private static final int LOADMORE = 2; // 上拉加载

    /**
     * Set by the refresh listener before each request; onSuccess reads it to decide whether to end
     * the pull-down or the pull-up animation.
     */
    private int refreshType = REFRESH;

    // 获取下一页数据的地址
    private String nextPageURL = null;

    /**
     * Banner timer; setUserVisibleHint replaces it each time the page becomes visible, and
     * cancelScheduled shuts it down.
     */
    private ScheduledExecutorService scheduled;

    private String requestURL;

    // 自动轮播的index
    private int autoCurrIndex = 0;

    private String modeType;

    /**
     * Filled in initViews; banner heights are derived from it at a width to height ratio of 1.78.
     */
    private int mScreenWidth = 0;

    // 区域类型 0不显示切换省份 1显示切换province
    private String areaType = "0";

    private String name = "";
    
    //从数据接口拿到第几页
    private String pageIndex="0";
    
    private boolean readMode;
    
    private String nodeId;

    private int nodeIndex = 0;

    /**
     * Runs on the thread that built the fragment, so the timer thread only sends messages and
     * never touches the ViewPager itself. autoCurrIndex is bumped here, and
     * GuidePageChangeListener also sets it to the page that is actually selected.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPTATE_VIEWPAGER:
                    autoCurrIndex++;
                    // arg1 is autoCurrIndex + 1 from the timer, so it starts at 1; the else
                    // branch, with no animation, runs only when arg1 is 0.
                    if (msg.arg1 != 0) {
                        mBannerViewPager.setCurrentItem(msg.arg1);
                    } else { // 回到第一页时不使用动画
                        mBannerViewPager.setCurrentItem(msg.arg1, false);
                    }
                    break;
            }
        }
    };

    

    /**
     * Reads the mode, request URL, area type, column name and pageIndex from the arguments; with
     * no arguments each becomes an empty string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readMode = FrameWorkPreference.getAppFlag("readMode");
        Bundle bundle = getArguments();
        try {
            modeType = bundle != null ? bundle.getString("modeType") : "";
            requestURL = bundle != null ? bundle.getString("requestURL") : "";
            areaType = bundle != null ? bundle.getString("areaType") : "";
            name = bundle != null ? bundle.getString("name") : "";
            pageIndex = bundle != null ? bundle.getString("pageIndex") : "";
            // In the pageIndex "100" mode the first URL is also the next page URL, so nextPageURL
            // is not empty before any response arrives.
            if("100".equals(pageIndex)){
            	nextPageURL = requestURL;
            }
        } catch (Exception e) {
            // Only areaType gets a fallback; fields assigned before the exception keep their
            // values.
            areaType = "0";
        }
    }

    /**
     * Mode "2" uses the layout that holds the fixed columns_top bar and its own horizontal list;
     * modes "1", "3", "4" and any other value use the same layout.
     */
    @Override
    protected int getLayoutId() {
        switch (modeType) {
            case "1":
            case "3":
            case "4":
                return R.layout.news_fragment;
            case "2":
                 return R.layout.news_fragment_type2;
            default:
                return R.layout.news_fragment;
        }
    }

    @Override
    protected void initViews() {
        // Builds the views after the layout is inflated: the province switch, the list for the
        // current mode, and the refresh behaviour.
        mRefreshView = findView(R.id.xrefreshview);
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());
        customFooter = new NoMoreDataFooterView(activity);
        TextView textView = findView(R.id.change_province);
        View view = findView(R.id.dl);
        // The province switch and its divider are shown only when areaType is "1"; a click opens
        // ProvinceActivity and passes the current column name under the key "bundle".
        textView.setVisibility("1".equals(areaType) ? View.VISIBLE : View.GONE);
        view.setVisibility("1".equals(areaType) ? View.VISIBLE : View.GONE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        ProvinceActivity.class);
                intent.putExtra("bundle", name);
                activity.startActivity(intent);
            }
        });

        initRecyclerView();

        initRefresh();
    }

    /**
     * Chooses the adapter by modeType: modes 1 and 2 also build a header, mode 3 uses NewsAdapter
     * and mode 4 uses NewsZhuaniAdapter. Any other mode sets no adapter.
     */
    private void initRecyclerView() {
        recyclerView = findView(R.id.rv_news_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // News BANNER实现轮播图
        if ("1".equals(modeType)) {
            initModeTypeFirst();
        } else if ("2".equals(modeType)) {
            initModeTypeSecond();
        } else if ("3".equals(modeType)) {
            mNewsAdapter = new NewsAdapter(activity, mNewsList);
            recyclerView.setAdapter(mNewsAdapter);
            recyclerView.addOnScrollListener(new MyScrollChange());
            mNewsAdapter.setCustomLoadMoreView(customFooter);
        } else if ("4".equals(modeType)) {
            mNewsZhuantiAdapter = new NewsZhuaniAdapter(activity, mNewsList);
            recyclerView.setAdapter(mNewsZhuantiAdapter);
            mNewsZhuantiAdapter.setCustomLoadMoreView(customFooter);
            recyclerView.addOnScrollListener(new MyScrollChange());
        }
    }

    /**
     * Builds the mode 2 header: a banner with a tab strip under it. A second tab strip lives in
     * the fragment layout (columns_top), and MyScrollChange shows it once the header scrolls away.
     */
    private void initModeTypeSecond() {
        columnsTop = findView(R.id.columns_top);
        mNewsAdapter = new NewsAdapter(activity, mNewsList);
        // Header height is the banner height plus 134 dp; on a 1080 px wide screen the banner is
        // (int)(1080 / 1.78) = 606 px, and 134 dp is added to that.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                mScreenWidth, (int) (mScreenWidth / 1.78)
                + DisplayUtils.dip2px(activity, 134));
        mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.news_type2_headview, recyclerView);
        mBannerHeadView.setLayoutParams(headerParams);

        // 设置post_layout的height baner's height+90
        LinearLayout.LayoutParams post = new LinearLayout.LayoutParams(
                mScreenWidth, (int) (mScreenWidth / 1.78)
                + DisplayUtils.dip2px(activity, 90));
        // The poster area is the banner height plus 90 dp, so it sits inside the 134 dp extra
        // given to the whole header.
        RelativeLayout postLayout = (RelativeLayout) mBannerHeadView
                .findViewById(R.id.post_layout);
        postLayout.setLayoutParams(post);

        LinearLayout indicatorLayout = (LinearLayout) mBannerHeadView
                .findViewById(R.id.indicator_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                indicatorLayout.getLayoutParams());
        int bottom = DisplayUtils.dip2px(getContext(), 30);
        // Places the indicator near the bottom edge of the banner: for a 606 px banner where 30 dp
        // converts to 90 px, the top margin is 606 - 90 - 10 = 506 px.
        params.setMargins(0, (int) (mScreenWidth / 1.78) - bottom - 10, 0, 0);
        indicatorLayout.setLayoutParams(params);

        mBannerViewPager = mBannerHeadView.findViewById(R.id.news_banner);
        mIndicator = mBannerHeadView.findViewById(R.id.banner_indicator);
        mBannerTextView = mBannerHeadView.findViewById(R.id.tv_banner_text);
        columnsMove = mBannerHeadView.findViewById(R.id.columns_move);
        mBannerViewPager.addOnPageChangeListener(new GuidePageChangeListener());

        mNewsAdapter.setCustomLoadMoreView(customFooter);
        recyclerView.setAdapter(mNewsAdapter);
        recyclerView.addOnScrollListener(new MyScrollChange());

        // The same view id is looked up in two places: first inside the header, which scrolls with
        // the list, then in the fragment layout for the fixed bar. initTabColumn gives both strips
        // an adapter.
        horizontalListViewTop = mBannerHeadView.findViewById(R.id.horizontal_listView);
        horizontalListViewMove = findView(R.id.horizontal_listView);

    }

    /**
     * Mode 1 header: a banner only, with height screen width / 1.78; the indicator margin uses the
     * same formula as in mode 2.
     */
    private void initModeTypeFirst() {
        
        mNewsAdapter = new NewsAdapter(activity, mNewsList);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
        		mScreenWidth, (int) (mScreenWidth / 1.78));
        mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.news_banner, recyclerView);
        mBannerHeadView.setLayoutParams(headerParams);
        mBannerViewPager = mBannerHeadView.findViewById(R.id.news_banner);
        mIndicator = mBannerHeadView.findViewById(R.id.banner_indicator);
        mBannerTextView = mBannerHeadView.findViewById(R.id.tv_banner_text);
        LinearLayout indicatorLayout = (LinearLayout) mBannerHeadView
                .findViewById(R.id.indicator_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                indicatorLayout.getLayoutParams());
        int bottom = DisplayUtils.dip2px(getContext(), 30);
        params.setMargins(0, (int) (mScreenWidth / 1.78) - bottom - 10, 0, 0);
        indicatorLayout.setLayoutParams(params);
        mBannerViewPager.addOnPageChangeListener(new GuidePageChangeListener());
        
        mNewsAdapter.setCustomLoadMoreView(customFooter);
        recyclerView.setAdapter(mNewsAdapter);
        recyclerView.addOnScrollListener(new MyScrollChange());
    }

    /**
     * Sets up pull-down refresh and automatic pull-up loading; the listener below is the only
     * place where requests start for both kinds.
     */
    private void initRefresh() {
        // 设置是否可以上拉加载
        mRefreshView.setPullLoadEnable(true);
        // 设置上拉加载是否自动加载更多
        mRefreshView.setAutoLoadMore(true);
        // 设置静止刷新时间，避免太快刷新
        mRefreshView.setPinnedTime(1000);

        // setMoveForHorizontal passes horizontal drags on to the children, which keeps the banner
        // ViewPager and the tab strips swipeable inside the refresh view.
        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setCustomHeaderView(new CustomGifHeader(activity));
        mRefreshView.enableReleaseToLoadMore(false);
        mRefreshView.enableRecyclerViewPullUp(true);
        mRefreshView.enablePullUpWhenLoadCompleted(true);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // With no network the refresh stops at once with a toast and sends no request, so
                // the list keeps what it has.
                if (!NetUtils.isNetAvailable(getActivity())) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                requestNewsList(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // refreshType is set before the network check, so onSuccess of a later request
                // still sees LOADMORE until the next pull-down.
                refreshType = LOADMORE;
                if (!NetUtils.isNetAvailable(getContext())) {
                    mRefreshView.setLoadComplete(true);
                } else {
                	// In the pageIndex "100" mode nothing is requested on pull-up; the loading
                	// footer is only closed after 500 ms.
                	if(!"100".equals(pageIndex)){
                		requestNewsList(false);
                	}else{
                		new Handler().postDelayed(new Runnable() {
                			@Override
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
     * Each time the page becomes visible in mode 1 or 2, the old timer is shut down before a new
     * one starts, so there is at most one active timer. Hiding the page stops the timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            boolean flag = "1".equals(modeType)
                    || "2".equals(modeType);
            if (flag) {// modeType 为1或2的时候 有轮播图
                cancelScheduled();
                scheduled = Executors.newScheduledThreadPool(1);
                // The first tick comes 3 seconds after scheduling and then every 3 seconds. The
                // message carries the next index, and mHandler turns the page on the main thread.
                scheduled.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = UPTATE_VIEWPAGER;
                        msg.arg1 = autoCurrIndex + 1;
                        mHandler.sendMessage(msg);
                    }
                }, 3000, 3000, TimeUnit.MILLISECONDS);
            }
        } else {
            cancelScheduled();
        }
    }

    /**
     * 开始请求数据
     */
    @Override
    protected void loadData() {
        // The first load goes through the same refresh path as a manual pull, including its
        // network check.
        mRefreshView.startRefresh();
    }

    /**
     * Loads the first page when isRefresh is true, from requestURL, and otherwise loads the next
     * page from nextPageURL. Success, failure and error each close the matching animation.
     */
    private void requestNewsList(boolean isRefresh) {
        String url;
        if (isRefresh) {
            url = requestURL;
        } else {
            url = nextPageURL;
            // Cleared before sending so the same page is not fetched twice. If the request fails,
            // the URL is put back so a later pull-up can try it again.
            nextPageURL = null;
        }
        // With no URL to load, for example when the last response had no nextPageURL, only the
        // pull-up footer is closed after 500 ms and nothing is sent.
        if (url == null || url.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
            return;
        }

        // pageURL keeps the URL without the version parameter, so the failure callbacks can put it
        // back into nextPageURL unchanged.
        final String pageURL = url;
        // Adds the app version code as v: list?id=5 becomes list?id=5&v= followed by the code, and
        // list becomes list?v= followed by the code.
        if (url.contains("?")) {
            url = url + "&v=" + Utils.getVerCode(activity);
        } else {
            url = url + "?v=" + Utils.getVerCode(activity);
        }

        FrameWorkLogger.d(TAG, "----------------> url "+url);
        RestClient.builder().url(url).success(new ISuccess() {

            @Override
            public void onSuccess(String response) {
                // Which animation ends depends on refreshType, which is set by the listener, not
                // on isRefresh.
                if (refreshType == REFRESH) {
                    mRefreshView.stopRefresh(false);
                } else {
                    mRefreshView.stopLoadMore();
                }
                // This is checked before dealResponseData sets the new nextPageURL. After a
                // load-more it was cleared before sending, so this branch runs then; after a
                // refresh it checks the URL left by the previous response.
                if (nextPageURL == null || nextPageURL.length() == 0) {
                    mRefreshView.stopLoadMore(false);
                }
                // Restarts the banner timer, because a new banner adapter may have been set by
                // this response.
                setUserVisibleHint(true);
                // In the pageIndex "100" mode the next URL goes back to requestURL;
                // dealResponseData, called right after, sets it again in modes 1 to 4 when
                // resultCode is "0000".
                if("100".equals(pageIndex)){
                	nextPageURL = requestURL;
                }
                dealResponseData(response, isRefresh);

            }

        }).failure(new IFailure() {

            @Override
            public void onFailure() {
                if (isRefresh) {
                    mRefreshView.stopRefresh(false);
                } else {
                    // A failed load-more puts back the URL that was cleared before sending, so the
                    // next pull-up asks for the same page again.
                    nextPageURL = pageURL;
                    mRefreshView.stopLoadMore(false);
                }
            }
        }).error(new IError() {

            @Override
            public void onError(int code, String msg) {
                if (isRefresh) {
                    mRefreshView.stopRefresh(false);
                } else {
                    nextPageURL = pageURL;
                    mRefreshView.stopLoadMore(false);
                }
            }
        }).build().post();
    }

    /**
     * Parses the response and adds it to the lists for the current mode. Any parse or data
     * exception is printed and the lists stay as the code left them up to that point.
     */
    private void dealResponseData(String response, boolean isRefresh) {
        FrameWorkLogger.json(TAG, response);
        try {
            JSONObject resopnseJS = new JSONObject(response);
            String resultCode = resopnseJS.optString("resultCode");
            // Any resultCode other than "0000" shows resultMsg as a toast and leaves the lists,
            // the adapter and nextPageURL as they were.
            if (!"0000".equals(resultCode)) {
                Toast.makeText(getActivity(), resopnseJS.optString("resultMsg"), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if ("1".equals(modeType)) {
                addModeTypeFirstData(isRefresh, resopnseJS);
            } else if ("2".equals(modeType)) {
                addModeTypeSecondData(isRefresh, resopnseJS);
            } else if ("3".equals(modeType)) {
                // Mode 3 reads articleList and mode 4 reads specialList; a refresh first clears
                // the list, a load-more appends, and both take nextPageURL from the top level of
                // the response.
                if (isRefresh) {
                    mNewsList.clear();
                }
                JSONArray jsonArray = resopnseJS.optJSONArray("articleList");
                Utility.addJSONArray2List(jsonArray, mNewsList);
                mNewsAdapter.notifyDataSetChanged();
                nextPageURL = resopnseJS.optString("nextPageURL");
            } else if ("4".equals(modeType)) {
                if (isRefresh) {
                    mNewsList.clear();
                }
                JSONArray jsonArray = resopnseJS.optJSONArray("specialList");
                Utility.addJSONArray2List(jsonArray, mNewsList);
                FrameWorkLogger.d(TAG, "---------------> mNewsList size "+mNewsList.size());
                mNewsZhuantiAdapter.notifyDataSetChanged();
                nextPageURL = resopnseJS.optString("nextPageURL");
            }
            // Runs for every mode after the list update, to show or remove the empty-state header
            // of the subscription and follow columns.
            addOtherData(resopnseJS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加空状态；
     * @param resopnseJS
     */
    private void addOtherData(JSONObject resopnseJS) {
        // When a column named "订阅" or "关注" returns no articles, the list header becomes an
        // empty-state view with a button that opens the matching screen. mBannerHeadView then
        // points at that view, which lets the last branch remove the header once articles arrive.
        if ("订阅".equals(resopnseJS.optString("name"))
                && resopnseJS.optJSONArray("articleList").length() == 0) {
            mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.include_empty_util,
                    recyclerView);
            LinearLayout layEmpty = mBannerHeadView.findViewById(R.id.lay_empty);
            AppCompatTextView txtHint = mBannerHeadView.findViewById(R.id.txt_hint);
            LinearLayout layClickView = mBannerHeadView.findViewById(R.id.lay_click);
            AppCompatTextView txtClickView = mBannerHeadView.findViewById(R.id.txt_click);
            layEmpty.setVisibility(View.VISIBLE);
            txtClickView.setText("订阅");
            layClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), NewSubscribeActivity.class);
                    activity.startActivity(intent);
                }
            });

        } else if ("关注".equals(resopnseJS.optString("name"))
                && resopnseJS.optJSONArray("articleList").length() == 0) {

            mBannerHeadView = mNewsAdapter.setHeaderView(R.layout.include_empty_util,
                    recyclerView);
            LinearLayout layEmpty = mBannerHeadView.findViewById(R.id.lay_empty);
            AppCompatTextView txtHint = mBannerHeadView.findViewById(R.id.txt_hint);
            LinearLayout layClickView = mBannerHeadView.findViewById(R.id.lay_click);
            AppCompatTextView txtClickView = mBannerHeadView.findViewById(R.id.txt_click);
            layEmpty.setVisibility(View.VISIBLE);
            txtHint.setText("当前关注媒体号为空");
            txtClickView.setText("关注感兴趣的媒体号");
            layClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, AttentionActivity.class);
                    activity.startActivity(intent);
                }
            });
        }else if(("关注".equals(resopnseJS.optString("name")) || "订阅".equals(resopnseJS.optString("name"))  )
        		&& resopnseJS.optJSONArray("articleList").length() > 0 && mBannerHeadView != null){
            // Articles are present again and a header was set earlier, so the empty-state header
            // is removed.
            mNewsAdapter.setHeaderView(null, recyclerView);
        }
    }

    /**
     * Mode 2 refresh: the banner, the tabs and the first tab's articles all come from one
     * response. A load-more appends the top-level articleList of the next page.
     */
    private void addModeTypeSecondData(boolean isRefresh, JSONObject resopnseJS) {
        if (isRefresh) {
            mBannerList.clear();
            nodeList.clear();
            mNewsList.clear();

            // The banner adapter is replaced only when posters arrive; with an empty posterList
            // the pager keeps its old adapter while mBannerList is already empty.
            JSONArray jsonArrayBanner = resopnseJS.optJSONArray("posterList");
            Utility.addJSONArray2List(jsonArrayBanner, mBannerList);
            boolean isShowBanner = mBannerViewPager != null
                    && mBannerList != null && mBannerList.size() > 0; // 展示轮播图
            if (isShowBanner) {
                mBannerAdapter = new NewsBannerAdapter(activity, mBannerList);
                mBannerAdapter.setViewPageAndIndicator(mBannerViewPager,
                        mIndicator, mBannerTextView);
                mBannerViewPager.setAdapter(mBannerAdapter);
            }

            // Each node carries its own articleList and nextPageURL, so switching tabs later needs
            // no request.
            JSONArray jsonArrayColumns = resopnseJS.optJSONArray("nodeList");
            Utility.addJSONArray2List(jsonArrayColumns, nodeList);
            initTabColumn();
            // The first node's articles are shown and its nextPageURL is used, so the first tab is
            // active after every refresh.
            JSONArray jsonArrayArticleList = nodeList.get(0).optJSONArray("articleList");
            Utility.addJSONArray2List(jsonArrayArticleList, mNewsList);
            mNewsAdapter.notifyDataSetChanged();
            nextPageURL = nodeList.get(0).optString("nextPageURL");
        } else {
            // A load-more response in mode 2 has articleList and nextPageURL at the top level, not
            // inside a node.
            JSONArray jsonArray = resopnseJS.optJSONArray("articleList");
            Utility.addJSONArray2List(jsonArray, mNewsList);
            mNewsAdapter.notifyDataSetChanged();
            nextPageURL = resopnseJS.optString("nextPageURL");
        }
    }

    /**
     * Mode 1: a refresh rebuilds the banner and shows or removes the header depending on whether
     * posters came back. Articles are added after that in both refresh and load-more.
     */
    private void addModeTypeFirstData(boolean isRefresh, JSONObject resopnseJS) {
        if (isRefresh) {
        	// In the pageIndex "100" mode a refresh keeps the current articles, so new ones are
        	// stacked on top of them below.
        	if(!"100".equals(pageIndex)){
        		mNewsList.clear();
        	}
            mBannerList.clear();
            JSONArray jsonArrayBanner = resopnseJS.optJSONArray("posterList");
            Utility.addJSONArray2List(jsonArrayBanner, mBannerList);
            boolean isShowBanner = mBannerList != null
                    && mBannerList.size() > 0; // 展示轮播图
            if (isShowBanner) {
                mBannerAdapter = new NewsBannerAdapter(activity, mBannerList);
                mBannerAdapter.setViewPageAndIndicator(mBannerViewPager,
                        mIndicator, mBannerTextView);
                mBannerViewPager.setAdapter(mBannerAdapter);
                mIndicator.setVisibility(View.VISIBLE);
                mNewsAdapter.setHeaderView(mBannerHeadView, recyclerView);
            } else {
                // With no posters the header is removed, so the first article sits at the top of
                // the list.
                mNewsAdapter.setHeaderView(null, recyclerView);
            }
        }

        if (!"100".equals(pageIndex)) {
            JSONArray jsonArray = resopnseJS.optJSONArray("articleList");
            Utility.addJSONArray2List(jsonArray, mNewsList);
        } else {
            // New articles go to the front as a block, in their order: with A, B on screen and C,
            // D in the response, the list becomes C, D, A, B.
            List<JSONObject> tempList = new ArrayList<>();
            Utility.addJSONArray2List(resopnseJS.optJSONArray("articleList"), tempList);
            mNewsList.addAll(0, tempList);
        }
        mNewsAdapter.notifyDataSetChanged();
        // An absent nextPageURL becomes an empty string, which requestNewsList treats as no
        // further page.
        nextPageURL = resopnseJS.optString("nextPageURL");
    }


    /**
     * 初始化栏目导航
     */
    @TargetApi(Build.VERSION_CODES.M)
	private void initTabColumn() {
		// Two adapters over the same nodeList, one for the strip in the header and one for the
		// fixed bar, so both always show the same tabs.
		final HorizontalListViewAdapter adapterTop = new HorizontalListViewAdapter(getContext(), nodeList);
		horizontalListViewTop.setAdapter(adapterTop);

		final HorizontalListViewAdapter adapterMove = new HorizontalListViewAdapter(getContext(), nodeList);
		horizontalListViewMove.setAdapter(adapterMove);

		// A click in either strip selects the same position in both adapters, so the highlighted
		// tab stays in step when the fixed bar appears or hides.
		horizontalListViewTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterTop.choseItem(position);
				adapterMove.choseItem(position);
				adapterMove.notifyDataSetChanged();
				adapterTop.notifyDataSetChanged();
				// Switching tabs replaces the list with that node's cached articles from the last
				// refresh; no request is made.
				mNewsList.clear();
				JSONArray jsonArrayArticleList = nodeList.get(position).optJSONArray("articleList");
				Utility.addJSONArray2List(jsonArrayArticleList, mNewsList);
				mNewsAdapter.notifyDataSetChanged();
				nextPageURL = nodeList.get(position).optString("nextPageURL");
				nodeIndex = position;

				// If the new tab has a next page, load-more is enabled again; otherwise the footer
				// is put in its complete state.
				if(nextPageURL != null && nextPageURL.length() > 0){
					mRefreshView.setLoadComplete(false);
				} else {
					customFooter.onStateComplete();
				}
			}
		});

		// Mirror of the handler above, for clicks in the fixed bar.
		horizontalListViewMove.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterMove.choseItem(position);
				adapterTop.choseItem(position);
				adapterMove.notifyDataSetChanged();
				adapterTop.notifyDataSetChanged();
				mNewsList.clear();
				JSONArray jsonArrayArticleList = nodeList.get(position).optJSONArray("articleList");
				Utility.addJSONArray2List(jsonArrayArticleList, mNewsList);
				mNewsAdapter.notifyDataSetChanged();
				nextPageURL = nodeList.get(position).optString("nextPageURL");
				nodeIndex = position;

				if(nextPageURL != null && nextPageURL.length() > 0){
					mRefreshView.setLoadComplete(false);
				} else {
					customFooter.onStateComplete();
				}
			}
		});

	}

    /**
     * 切换省份后 刷新界面
     */
    @SuppressLint("NewApi")
    public void provinceRefresh() {
        // Acts only for a column that can switch province and only when the fromProvince flag is
        // set; it reads the new URL and column name from preferences.
        if ("1".equals(areaType)) {
            if (FrameWorkPreference.getAppFlag("fromProvince")) {
                requestURL = FrameWorkPreference
                        .getCustomAppProfile("province_requestURL");
                name = FrameWorkPreference.getCustomAppProfile("province");
                refreshType = REFRESH;
                // A province URL with modeType=2 is changed to modeType=1, for example
                // modeType=2&id=7 becomes modeType=1&id=7, while this fragment keeps its own
                // modeType.
                if (requestURL.contains("modeType=2")) {
                    requestURL = requestURL.replace("modeType=2", "modeType=1");
                }
                // Stops the banner timer; onSuccess of the new request starts it again through
                // setUserVisibleHint(true).
                cancelScheduled();
                // startRefresh fires onRefresh, which sends the request with the URL above.
                mRefreshView.startRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelScheduled();
    }

    /**
     * 停止定时器
     */
    private void cancelScheduled() {
        // shutdown stops further ticks; the field keeps the stopped executor until
        // setUserVisibleHint replaces it, and calling shutdown on it again has no effect.
        if (scheduled != null) {
            scheduled.shutdown();
        }
    }

    /**
     * 轮播图翻页监听
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Keeps autoCurrIndex equal to the shown page, so after a manual swipe the timer moves on
         * from there.
         */
        @Override
        public void onPageSelected(int pos) {
            autoCurrIndex = pos;
        }
    }

	/**
	 * Shared by all list modes: on the scroll it shows or hides the fixed tab bar, and when a
	 * scroll stops at the end without network it marks loading as complete.
	 */
	public class MyScrollChange extends RecyclerView.OnScrollListener {
				/**
				 * Records whether the last scroll step moved toward the end of the list;
				 * onScrollStateChanged reads it once scrolling stops.
				 */
				boolean isSlidingToLast = false;
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
					// 当不滚动时
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						// 获取最后一个完全显示的ItemPosition
						int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
						int totalItemCount = manager.getItemCount();

						// 判断是否滚动到底部，并且是向下滚动
						if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
							// Only the no-network case is handled here; loading more pages with a
							// network is left to XRefreshView's automatic load-more.
							boolean isNetAvailable = NetUtils.isNetAvailable(getContext());
							if (!isNetAvailable) {
								mRefreshView.setLoadComplete(true);
								Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					//dy>0 表示向下滑动
					isSlidingToLast = dy > 0;
					LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
					// columnsMove is set only in initModeTypeSecond, so the rest of this method
					// only runs in mode 2.
					if (null == manager || null == columnsMove) {
						return;
					}

					//获取当前屏幕第一个可见的itme的位置
					int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();

					// Past the header and the first row, the fixed bar always stays visible.
					if ( firstVisibleItemPosition > 1) {
						columnsTop.setVisibility(View.VISIBLE);
						return;
					}

					View firstVisibleItem = manager.findViewByPosition(firstVisibleItemPosition);
					int itemHeight = firstVisibleItem.getHeight();
					int itemY = firstVisibleItem.getTop();//获取Item到顶部的边距
					// At position 0 this is how far the header has scrolled up (-top). At position
					// 1 it adds one item height.
					int heightToTop = itemHeight * firstVisibleItemPosition - itemY;
					// The bar appears once the header is scrolled to within 44 dp of its bottom:
					// for a 1000 px header where 44 dp is 132 px, after 868 px of scrolling.
					if (heightToTop >= (itemHeight - DisplayUtils.dip2px(getContext(), 44))) {
						columnsTop.setVisibility(View.VISIBLE);
					} else {
						columnsTop.setVisibility(View.GONE);
					}
				}
    }
}
