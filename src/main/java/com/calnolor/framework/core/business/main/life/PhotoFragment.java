/*
 * Shows a lazily loaded screen with two lists that are both filled from one paged JSON endpoint,
 * whose first address comes from the fragment argument "url". The upper ListView of articles sits
 * in a header that scrolls with the RecyclerView of works below it. loadData starts the
 * XRefreshView refresh, and its listener calls requstData(true). Scrolling to the bottom of the
 * RecyclerView calls requstData(false) with the page address saved from the last response. Each
 * successful response appends "articleList" to the header list and "EmployeeWorkList" to the main
 * list, then ends the indicator chosen by refreshType; failures end the indicator chosen by
 * isFirst.
 */
package com.calnolor.framework.core.business.main.life;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.adpter.CommonAdapter;
import com.calnolor.framework.core.business.appwidget.adpter.ViewHolder;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄影
 */
public class PhotoFragment extends LazyFragment {
    /**
     * First-page address. It is null when the bundle lacks the key and "" when there are no
     * arguments; requstData treats both as nothing to load.
     */
    private String url;
    private String report_channelId;
    private String report_nodeId;
    private XRefreshView mRefreshView;
    private RecyclerView mRcyclerView;
    private PhotoAdapter mAdapter;
    /**
     * refreshType picks which indicator a successful response stops. Only the refresh listener
     * callbacks set it; the scroll listener does not.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private int refreshType = REFRESH;
    private List<JSONObject> mList = new ArrayList<>();
    /**
     * Next works page, read from the response key "nextURL". It is set to null while a page
     * request is pending, so a repeated bottom scroll finds no address, and it is restored if that
     * request fails.
     */
    private String nextPageURL = "";
    /**
     * Read from the response key "nextPageURL" on the first load only. It is passed to the
     * more-news screen and stays "" until a first load succeeds.
     */
    private String nextURL = "";
    private boolean nodata = false;
    private boolean first = true;
    /**
     * Found in the fragment layout, then handed to the adapter as the RecyclerView header.
     */
    private LinearLayout headview;
    private ListView ygfc_listview;
    private CommonAdapter<JSONObject> ygListviewAdapter;
    private CommonAdapter<JSONObject> listViewAdapter;
    private List<JSONObject> listViewList = new ArrayList<>();
    private NoMoreDataFooterView customFooter;
    /**
     * Backing list of ygListviewAdapter. It is emptied on a successful first load and appended on
     * every successful response.
     */
    private List<JSONObject> ygfcListData = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        url = args != null ? args.getString("url") : "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.life_photo_layout;
    }

    @Override
    protected void initViews() {
        initLayout();
    }

    @Override
    protected void loadData() {
        // Starting the refresh fires the listener's onRefresh, which checks the network and sends
        // the first request. mRefreshView is assigned in initLayout, so initViews must have run
        // first.
        mRefreshView.startRefresh();
    }


    private void initLayout() {
        headview = (LinearLayout) findView(R.id.headview);
        mRefreshView = (XRefreshView) findView(R.id.xrefreshview);
        mRcyclerView = (RecyclerView) findView(R.id.rv_video_list);
        mRcyclerView.setHasFixedSize(true);
        mRcyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRcyclerView.addItemDecoration(new LineItemDecoration(getActivity(), 1, R.drawable.list_divider));
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);

        CustomGifHeader header = new CustomGifHeader(getContext());
        mRefreshView.setCustomHeaderView(header);

        initYgListview();

        // Runs after the header list is built, because it moves headview into the RecyclerView
        // adapter.
        initRefreshView();

    }

    private void initYgListview() {
        ygfc_listview = (ListView) findView(R.id.ygfc_listview);
        // Each row reads its fields with optString, so a missing key shows empty text instead of
        // throwing.
        ygListviewAdapter = new CommonAdapter<JSONObject>(getContext(), ygfcListData, R.layout.life_news_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject object) {
                holder.setText(R.id.title, object.optString("name"));
                holder.setText(R.id.outher, object.optString("cpName"));//作者
                holder.setText(R.id.time, object.optString("distribute_time"));
                ImageView view = (ImageView) holder.getView(R.id.iamge);
                GlideUtils.loadBitmap(mContext, view, object.optString("imageURL_big"), R.mipmap.placeholder_small_bg, R.mipmap.placeholder_small_bg);
            }
        };
        ygfc_listview.setAdapter(ygListviewAdapter);

        ygfc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this ListView, so position indexes ygfcListData
                // directly.
                goNewsDetail(ygfcListData.get(position));

            }
        });

        TextView more_news = (TextView) findView(R.id.more_news);
        more_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewsListMoreAtivity.class);
                // Passes the first response's "nextPageURL" value; before any successful load it
                // is the empty string.
                intent.putExtra("requestURL", nextURL);
                intent.putExtra("name", "摄影");
                startActivity(intent);
            }
        });

    }

    private void initRefreshView() {
        // mList is only changed in place and never reassigned, and every change is followed by
        // notifyDataSetChanged.
        mAdapter = new PhotoAdapter(getContext(), mList);
        customFooter = new NoMoreDataFooterView(getContext());
        mAdapter.setCustomLoadMoreView(customFooter);
        mAdapter.setHeaderView(headview, mRcyclerView);
        mRcyclerView.setAdapter(mAdapter);
        // The scroll listener is the only place here that requests later pages.
        mRcyclerView.addOnScrollListener(new MyScrollChange());

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh ends as failed and no request is sent.
                if (!NetUtils.isNetAvailable(getActivity())) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                requstData(true);
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                refreshType = LOADMORE;
                if (!NetUtils.isNetAvailable(getContext())) {
                    mRefreshView.setLoadComplete(true);
                }
                if (nodata) {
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
     * 加载网络数据
     */
    private void requstData(final boolean isFirst) {
        // A first load uses the argument address and a page load uses the saved one. Clearing
        // nextPageURL marks the page as in flight.
        String url = "";
        if (isFirst) {
            url = this.url;
        } else {
            url = this.nextPageURL;
            nextPageURL = null;
        }
        // Example: with no arguments, url is "", so the first refresh returns here and only
        // load-more is stopped after 500 ms.
        if (url == null || url.length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);
            return;
        }
        // A final copy lets the failure callbacks put the address back into nextPageURL.
        final String requestUrl = url;
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only "0000" counts as success; any other code ends the indicator
                            // through endFailedRequest.
                            if (object.optString("resultCode").equals("0000")) {
                                if (isFirst) {
                                    // The list is cleared inside the callback, not before the
                                    // request, so old rows stay on screen until new data arrives.
                                    mList.clear();
                                    ygfcListData.clear();
                                }
                                //最新放出
                                Utility.addJSONArray2List(object.optJSONArray("articleList"), ygfcListData);
                                ygListviewAdapter.notifyDataSetChanged();
                                if (isFirst) {//只有首次请求时才获取"nextPageURL"
                                    nextURL = object.optString("nextPageURL");
                                }
                                // Updated on every successful response, so paging follows the
                                // chain of "nextURL" values.
                                nextPageURL = object.optString("nextURL");
                                Utility.addJSONArray2List(object.optJSONArray("EmployeeWorkList"), mList);
                                mAdapter.notifyDataSetChanged();
                                if (refreshType == REFRESH) {
                                    mRefreshView.stopRefresh();
                                } else {
                                    mRefreshView.stopLoadMore();
                                }
                                // optString returns "" for a missing key. Example: a page without
                                // "nextURL" leaves nextPageURL empty, and stopLoadMore(false) ends
                                // paging.
                                if (nextPageURL == null || nextPageURL.length() == 0) {
                                    mRefreshView.stopLoadMore(false);
                                }
                            } else {
                                endFailedRequest(isFirst);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is handled like a failed request, so the indicator
                            // does not stay open.
                            endFailedRequest(isFirst);
                        }


                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error end the current indicator. A failed page request
                        // restores nextPageURL so the page can be requested again.
                        if (!isFirst) {
                            nextPageURL = requestUrl;
                        }
                        endFailedRequest(isFirst);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (!isFirst) {
                            nextPageURL = requestUrl;
                        }
                        endFailedRequest(isFirst);
                    }
                })
                .build()
                .post();

    }

    /**
     * A first load ends the refresh as unsuccessful; a page load just stops the load-more
     * indicator.
     */
    private void endFailedRequest(boolean isFirst) {
        if (isFirst) {
            mRefreshView.stopRefresh(false);
        } else {
            mRefreshView.stopLoadMore();
        }
    }


    /**
     * 新闻详情web页面
     */
    private void goNewsDetail(JSONObject object) {
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        // Opens the detail screen with the row's content id, page address and large image address.
        intent.putExtra("contId", object.optString("prdContId"));
        intent.putExtra("url", object.optString("requestURL"));
        intent.putExtra("image", object.optString("imageURL_big"));
        startActivity(intent);
    }


    /**
     * Requests the next page when scrolling stops with the last item fully visible after a
     * downward scroll. Example: if getItemCount is 12, a request is sent only when
     * findLastCompletelyVisibleItemPosition returns 11 and the last dy was positive.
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

                    if (!NetUtils.isNetAvailable(getContext())) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reopens load-more before requesting, since a no-network pass or the last
                    // page may have marked it complete.
                    mRefreshView.setLoadComplete(false);
                    requstData(false);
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
