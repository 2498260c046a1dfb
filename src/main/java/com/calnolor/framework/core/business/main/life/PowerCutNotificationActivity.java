/*
 * Shows a paged notification list in a full-screen activity, using the intent's "url" as the first
 * page and a title that defaults when absent. initView runs setup in a fixed order: it reads the
 * extras, binds the views and configures the refresh view and list, styles the status bar,
 * attaches listeners, sets the title and starts a refresh. The refresh listener calls
 * requestData(true), and scrolling to the bottom calls requestData(false) with nextPageURL. Each
 * successful response appends "articleList" to mList and shows an empty layout with a retry prompt
 * when mList is empty. setRefreshOrLoadMore ends the active indicator and turns off paging when no
 * next page is known.
 */
package com.calnolor.framework.core.business.main.life;

import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.life.adapter.NotificationAdapter;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停电通知
 */

public class PowerCutNotificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag under which each raw response is logged as JSON.
     */
    private static final String TAG = "PowerCutNotificationActivity";
    /**
     * Spacer view that initStatusView sizes to the status bar height.
     */
    private View viewStatus;
    private LinearLayout layBack;//返回
    private AppCompatTextView txtTitle;//标题
    private XRefreshView mRefreshView;//刷新控件
    private RecyclerView mRecyclerView;//条目列表
    /**
     * Hidden at the start of every loadData; shown only after a successful response leaves mList
     * empty.
     */
    private LinearLayout layEmpty;
    /**
     * 1 means pull-down refresh and 2 means load more. It is set by the refresh listener callbacks
     * and read by setRefreshOrLoadMore.
     */
    private int refreshType = 1;
    private boolean noData = false;
    /**
     * Created in initData, which runs before initFindView builds the adapter over it.
     */
    private List<JSONObject> mList;
    private NotificationAdapter mAdapter;
    private String url;
    private String title;
    /**
     * The next page's address from the last response; empty on the last page.
     */
    private String nextPageURL = "";
    private String nodeId;
    private LinearLayout layClick;
    private AppCompatTextView txtTip;
    private AppCompatTextView txtClick;

    @Override
    public void post(Runnable task) {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_notification_cut_power;
    }

    @Override
    protected void initView() {
        // The order matters: extras and mList must exist before views and the adapter are set up,
        // and loadData needs the configured refresh view.
        initData();
        initFindView();
        initStatusView();
        initListener();
        setData();
        loadData();
    }


    private void initData() {
        mList = new ArrayList<>();
        // A missing extra leaves url null, and requestData then returns without sending a request.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        nodeId=getIntent().getStringExtra("nodeId");


    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = (LinearLayout) findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        mRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layEmpty = (LinearLayout) findViewById(R.id.lay_empty);
        layClick = (LinearLayout) findViewById(R.id.lay_click);
        txtTip = (AppCompatTextView) findViewById(R.id.txt_tip);
        txtClick = (AppCompatTextView) findViewById(R.id.txt_click);
        // Both helpers use the views found just above, so they must run after the findViewById
        // calls.
        initRecyclerView();
        initRefreshView();
    }

    /**
     * 添加下拉刷新上拉加载更多事件
     */
    private void initRefreshView() {
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh ends as failed and no request is sent.
                if (!NetUtils.isNetAvailable(mActivity)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(mActivity, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = 1;
                requestData(true);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                // Sends no request itself; later pages are requested by the scroll listener.
                refreshType = 2;
                if (!NetUtils.isNetAvailable(mActivity)) {
                    mRefreshView.setLoadComplete(true);
                }
                if (noData) {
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


    private void initRecyclerView() {
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setCustomHeaderView(new CustomGifHeader(mActivity));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // The adapter is built over mList, which is only changed in place and then followed by
        // notifyDataSetChanged.
        mAdapter = new NotificationAdapter(mActivity, mList);
        mAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new MyScrollChange());

    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        //设置状态栏字体颜色
        StatusBarUtil.setLightMode(mActivity);
        // Sizes the spacer to the status bar height so the content starts below the status bar.
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layClick.setOnClickListener(this);

    }

    private void setData() {
        // Falls back to the built-in title when the extra is null or empty.
        txtTitle.setText(TextUtils.isEmpty(title)?"停电公告":title);
    }

    private void loadData() {
        // Also used by the retry tap, so the empty layout is hidden before each new refresh.
        layEmpty.setVisibility(View.GONE);
        mRefreshView.startRefresh();
    }

    /**
     * 加载网络数据
     */
    private void requestData(final boolean isFirst) {
        // A first load uses the intent address and a page load uses the saved one. Clearing
        // nextPageURL makes a repeated bottom scroll find no address while the request is pending.
        String url = "";
        if (isFirst) {
            url = this.url;
        } else {
            url = this.nextPageURL;
            nextPageURL = null;
        }
        if (url == null || url.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
            return;
        }
        // A final copy lets onRequestFailed restore nextPageURL if a page request fails.
        final String requestUrl = url;
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {
                            // Clearing happens before the result code is checked, so a first-load
                            // response with another code leaves the list empty when the adapter is
                            // notified.
                            if (isFirst) {
                                mList.clear();
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            // Any result code other than "0000" ends the active indicator, and
                            // the adapter is still notified below.
                            if (!"0000".equals(jsonObject.optString("resultCode"))) {
                                onNotificationFailed(jsonObject.optString("resultMsg"));
                                setRefreshOrLoadMore();
                            } else {
                                // Stored before setRefreshOrLoadMore so that it sees the new
                                // value. optString gives "" when the key is missing, which ends
                                // paging.
                                nextPageURL = jsonObject.optString("nextPageURL");
                                setRefreshOrLoadMore();
                                JSONArray articleList = jsonObject.optJSONArray("articleList");
                                // A missing or empty array adds nothing, so mList keeps its
                                // earlier pages.
                                if (articleList != null && articleList.length() > 0) {
                                    mList.addAll(Utils.getJsonArrayList(jsonObject.optJSONArray("articleList")));
                                }
                                // The tip and retry texts are set only when the list is empty and
                                // cleared to null otherwise.
                                layEmpty.setVisibility(ListUtils.isEmpty(mList) ? View.VISIBLE : View.GONE);
                                txtTip.setText(ListUtils.isEmpty(mList)?"暂无数据":null);
                                txtClick.setText(ListUtils.isEmpty(mList)?"点击重新加载":null);

                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            onNotificationFailed(mActivity.getResources().getString(R.string.json_error));
                            setRefreshOrLoadMore();
                            e.printStackTrace();
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error end the active indicator as unsuccessful.
                        onRequestFailed(isFirst, requestUrl);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        onRequestFailed(isFirst, requestUrl);
                    }
                })
                .build()
                .post();


    }


    /**
     * Example: refreshType 2 with nextPageURL "" marks loading complete, then stopLoadMore(false)
     * stops further paging. After a page response with another code, nextPageURL is still null
     * from requestData, so paging also stops.
     */
    private void setRefreshOrLoadMore() {
        if (refreshType == 1) {
            mRefreshView.stopRefresh(true);
        } else {
            mRefreshView.setLoadComplete(true);
        }
        if (nextPageURL == null || nextPageURL.length() == 0) {
            mRefreshView.stopLoadMore(false);
        }
    }

    /**
     * The back area closes the screen, and the retry area starts a new first-page refresh.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.lay_back) {
            finish();

        } else if (i == R.id.lay_click) {
            loadData();

        }
    }

    /**
     * A failed first load ends the refresh as unsuccessful. A failed page load puts its address
     * back so a later bottom scroll can request it again.
     */
    private void onRequestFailed(boolean isFirst, String requestUrl) {
        if (isFirst) {
            mRefreshView.stopRefresh(false);
        } else {
            nextPageURL = requestUrl;
            mRefreshView.stopLoadMore(false);
        }
    }

    private void onNotificationFailed(String error) {


    }

    /**
     * Requests the next page when scrolling stops with the last item fully visible after a
     * downward scroll. Example: with 8 items, a request is sent only when the last fully visible
     * position is 7 and the last dy was positive.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        /**
         * Holds the direction of the most recent onScrolled event; a last event with zero or
         * upward dy blocks loading.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 当不滑动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的ItemPosition
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();
                // 判断是否滚动到底部,并且是向下滚动--加载更多
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {

                    if (!NetUtils.isNetAvailable(mActivity)) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(mActivity, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reopens load-more before requesting, since a no-network pass or the last
                    // page may have marked it complete.
                    mRefreshView.setLoadComplete(false);
                    requestData(false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 大于0表示正在向下滚动
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }

        }

    }
}
