/*
 * Shows a paged news list for one node, with a button to subscribe to or unsubscribe from that
 * node. onCreate reads nodeId, name and isFollowed from the intent and builds the first-page URL.
 * initview wires the title, the follow button, a RecyclerView over mNewsList and the XRefreshView,
 * then initdata starts a refresh that loads page one through requestNewsList(true). Later pages
 * come from MyScrollChange, which follows the nextPageURL returned by each response when the user
 * scrolls down to the last item. addOrCancelFocusOn toggles the subscription on the server, then
 * flips isFollowed and the button and posts an RxBus event.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomFooter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnListAtivity extends BaseActivity {

    /**
     * refreshType holds one of these two values; it records which gesture started the current
     * request, so the success handler stops the matching indicator.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private int refreshType = REFRESH;
    private List<JSONObject> mNewsList = new ArrayList<JSONObject>();
    private NewsAdapter mNewsAdapter;
    private RecyclerView recyclerView;
    private XRefreshView mRefreshView;
    /**
     * The next page's URL from the last successful response; it is null before the first page and
     * while a next-page request is pending, and null or empty means no further page.
     */
    private String nextPageURL = null;

    private String nodeId;
    private String requestURL;

    private TextView follow;
    private ImageView arrow_back;
    private TextView tv_title;
    private String name;
    private String isFollowed;
    private CustomFooter customFooter;
    private CustomGifHeader mCustomGifHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_listview_main);
        try {
            nodeId = getIntent().getStringExtra("nodeId");
            // The first-page URL carries the node id and the app version code as query parameters.
            requestURL = "/portal/resources/v1/nodePage.jsp?nodeId=" + nodeId + "&v=" + Utils.getVerCode(mActivity);
            name = getIntent().getStringExtra("name");
            isFollowed = getIntent().getStringExtra("isFollowed");
        } catch (Exception ex) {

        }
        initview();
        initdata();
    }

    private void initview() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(name);
        follow = (TextView) findViewById(R.id.follow);
        // "1" shows the subscribed style; every other value shows the subscribe style.
        if (isFollowed.equals("1")) {
            follow.setText("已订阅");
            follow.setTextColor(getResources().getColor(R.color.colorPrimary));
            follow.setBackgroundResource(R.mipmap.all_column_finish);
        } else {
            follow.setText("订阅");
            follow.setTextColor(getResources().getColor(R.color.blue));
            follow.setBackgroundResource(R.mipmap.all_column_ding);
        }
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrCancelFocusOn();
            }
        });
        arrow_back = (ImageView) findViewById(R.id.arrow_back);
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        customFooter = new CustomFooter(this);
        recyclerView = (RecyclerView) this.findViewById(R.id.rv_news_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.list_divider));
        mNewsAdapter = new NewsAdapter(this, mNewsList);
        recyclerView.setAdapter(mNewsAdapter);
        recyclerView.addOnScrollListener(new MyScrollChange());
        // The same footer object is also told by requestNewsList and the scroll listener when
        // loading has completed.
        mNewsAdapter.setCustomLoadMoreView(customFooter);
        // 设置XRefreshView的一些属性
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        mCustomGifHeader = new CustomGifHeader(this);
        mRefreshView.setCustomHeaderView(mCustomGifHeader);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh is ended as failed and no request is sent.
                if (!NetUtils.isNetAvailable(ColumnListAtivity.this)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(ColumnListAtivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the request so that a successful response stops the refresh header
                // rather than the footer.
                refreshType = REFRESH;
                requestNewsList(true);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Only records the mode and, when offline, marks loading complete; the next-page
                // request itself is issued from MyScrollChange.
                refreshType = LOADMORE;
                if (!NetUtils.isNetAvailable(ColumnListAtivity.this)) {
                    mRefreshView.setLoadComplete(true);
                }
            }
        });
    }

    private void initdata() {
        // Starting the pull-to-refresh goes through the onRefresh listener above, which loads the
        // first page.
        mRefreshView.startRefresh();
    }


    private void addOrCancelFocusOn() {
        // A user who is not logged in is sent to login, and no request is made.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        // The state at click time is captured so the callback acts on the request actually sent,
        // even though isFollowed is rewritten on success.
        String isFocusOn = isFollowed;
        String nodeId = this.nodeId;
        String url = null;
        // "0" sends an add request and "1" sends a cancel request.
        if (isFocusOn.equals("0")) {
            url = "/portal/relation/add";
        } else if (isFocusOn.equals("1")) {
            url = "/portal/relation/cancel";
        }
        // Sends toType "3" with this node's id as toUserId.
        RestClient.builder()
                .url(url)
                .params("toType", "3")
                .params("toUserId", nodeId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsondata = new JSONObject(response);
                            // Only this result code counts as success; any other code shows the
                            // server's resMsg.
                            if (jsondata.optString("res").equals("9009")) {
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS));
                                if (isFocusOn.equals("0")) {
                                    ToastUtils.showShort("订阅成功");
                                    follow.setText("已订阅");
                                    follow.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    follow.setBackgroundResource(R.mipmap.all_column_finish);
                                    // Stored so the next click sends the opposite request.
                                    isFollowed = "1";
                                } else {
                                    ToastUtils.showShort("取消成功");
                                    follow.setText("订阅");
                                    follow.setTextColor(getResources().getColor(R.color.blue));
                                    follow.setBackgroundResource(R.mipmap.all_column_ding);
                                    isFollowed = "0";
                                }
                            } else {
                                ToastUtils.showShort(jsondata.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }

                    }
                }).failure(new IFailure() {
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
     * 从新请求新闻列表
     **/
    private void requestNewsList(final boolean isFirst) {
        final String rURL;
        // A first load uses the base URL; a later load takes the stored next-page URL.
        if (isFirst) {
            rURL = requestURL;
        } else {
            rURL = nextPageURL;
            // Cleared before the request so the same page is not requested twice while one is
            // pending; a failed request puts it back.
            nextPageURL = null;
        }

        // With no URL nothing is sent and the footer shows the complete state, which marks the end
        // of paging.
        if (rURL == null || rURL.length() == 0) {
            customFooter.onStateComplete();
        } else {
            RestClient.builder()
                    .url(rURL)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("resultCode")
                                        .equals("0000")) {
                                    // The first page replaces the list; later pages append to it.
                                    if (isFirst) {
                                        mNewsList.clear();
                                    }
                                    Utility.addJSONArray2List(jsonObject.optJSONArray("articleList"), mNewsList);

                                    // Indicators are stopped and the adapter is notified only when
                                    // the list holds at least one item.
                                    if (mNewsList.size() > 0) {
                                        if (refreshType == REFRESH) {
                                            mRefreshView.stopRefresh();
                                        } else {
                                            mRefreshView.stopLoadMore();
                                        }
                                        mNewsAdapter.notifyDataSetChanged();
                                    }
                                    // optString yields "" when the field is absent, which the
                                    // empty check above treats as the last page on the next call.
                                    nextPageURL = jsonObject.optString("nextPageURL");
                                } else {
                                    Toast.makeText(ColumnListAtivity.this, jsonObject.optString("resultMsg"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after every success callback, including a non-matching result
                            // code or a parse error, so the refresh header is closed on all those
                            // paths.
                            mRefreshView.stopRefresh(false);
                        }
                    }).failure(new IFailure() {

                @Override
                public void onFailure() {
                    // For a next-page request, restoring the URL lets the next scroll to the
                    // bottom retry the same page.
                    if (!isFirst) {
                        nextPageURL = rURL;
                        mRefreshView.stopLoadMore(false);
                    }
                    mRefreshView.stopRefresh(false);
                }
            }).error(new IError() {

                @Override
                public void onError(int code, String msg) {
                    // The same recovery as the failure path: the page URL is restored and both
                    // indicators are stopped.
                    if (!isFirst) {
                        nextPageURL = rURL;
                        mRefreshView.stopLoadMore(false);
                    }
                    mRefreshView.stopRefresh(false);
                }
            }).build().post();
        }
    }

    /**
     * Starts next-page loads from scroll events rather than from the XRefreshView load-more
     * callback.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        /**
         * Holds whether the most recent scroll step moved the content downward.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Checks run only once scrolling has stopped.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 获取最后一个完全显示的ItemPosition
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    if (!NetUtils.isNetAvailable(ColumnListAtivity.this)) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(ColumnListAtivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    } else {
                        requestNewsList(false);
                    }
                } else {
                    // In any other idle position the footer is shown as complete.
                    customFooter.onStateComplete();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dx>0则表示向右滑动,dx<0表示向左滑动；dy>0表示向下滑动,dy<0表示向上滑动。
            if (dy > 0) {
                // Any step with dy of zero or less clears the flag, so only a final downward move
                // counts.
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }

    }


}
