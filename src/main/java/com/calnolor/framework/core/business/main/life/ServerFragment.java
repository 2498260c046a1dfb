/*
 * Shows a server list in a pull-to-refresh RecyclerView, loaded from a URL passed in the fragment
 * arguments. When the lazy fragment loads its data, loadData starts the refresh view, and the
 * listener's onRefresh checks the network and calls requstData for the first page. The success
 * callback parses the JSON reply into mList and redraws the adapter. A scroll listener asks for
 * the next page once the user stops at the fully visible last row after scrolling down.
 * refreshType is set by the path that started the request and tells the network callbacks whether
 * to close the refresh header or the load-more footer.
 */
package com.calnolor.framework.core.business.main.life;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.main.life.adapter.ServerAdapter;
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

public class ServerFragment extends LazyFragment {

    private XRefreshView mRefreshView;
    private RecyclerView mRcyclerView;

    /**
     * Values of refreshType: REFRESH for a pull-down reload of the first page, LOADMORE for a page
     * appended at the bottom.
     */
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    private ServerAdapter mAdapter;

    /**
     * Read by the success callback to choose stopRefresh or stopLoadMore, so it must be set before
     * requstData runs. It starts as REFRESH because the first load comes from startRefresh.
     */
    private int refreshType = REFRESH;
    /**
     * Rows shown by the list. It is handed to ServerAdapter when the adapter is built, and each
     * change to it here is followed by notifyDataSetChanged.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private String url;
    /**
     * Next page address for load-more requests. requstData(false) reads it and resets it to null,
     * and a null or empty value ends the load without a request.
     */
    private String nextPageURL = "";
    private boolean nodata = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the URL is empty, so requstData posts no request and only closes the
        // loader after 500 ms.
        url = bundle != null ? bundle.getString("url") : "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.life_server_layout;
    }

    @Override
    protected void initViews() {
        initLayout();
    }

    @Override
    protected void loadData() {
        // Only starts the refresh view; the request itself is made in the listener's onRefresh set
        // in initRefreshView.
        mRefreshView.startRefresh();
    }

    private void initLayout() {

        mRefreshView = (XRefreshView) findView(R.id.xrefreshview);
        mRcyclerView = (RecyclerView) findView(R.id.rv_video_list);
        mRcyclerView.setHasFixedSize(true);
        mRcyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRcyclerView.addItemDecoration(new LineItemDecoration(activity, 1, R.drawable.list_divider));
        // Footer loading is enabled and starts automatically when the bottom is reached.
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);

        CustomGifHeader header = new CustomGifHeader(activity);
        mRefreshView.setCustomHeaderView(header);

        // Runs last because it binds the adapter and listeners to the views found above.
        initRefreshView();
    }

    private void initRefreshView() {
        mAdapter = new ServerAdapter(getContext(), mList);
        NoMoreDataFooterView footerView = new NoMoreDataFooterView(activity);
        mAdapter.setCustomLoadMoreView(footerView);

        mRcyclerView.setAdapter(mAdapter);

        // Pages after the first are requested from this scroll listener, not from onLoadMore.
        mRcyclerView.addOnScrollListener(new MyScrollChange());

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh is ended with false and a short toast asks the user to
                // check the network, so no request is made.
                if (!NetUtils.isNetAvailable(activity)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(activity, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                refreshType = REFRESH;
                requstData(true);
            }

            @Override
            public void onLoadMore(boolean isAutoLoadMore) {
                // No request is made here. The method records the mode, marks loading complete
                // when offline, and when nodata is true closes the footer with false after 500 ms.
                refreshType = LOADMORE;
                if (!NetUtils.isNetAvailable(activity)) {
                    mRefreshView.setLoadComplete(true);
                }
                if(nodata) {
                    // new Handler() posts to the looper of the thread running this callback, and
                    // stopLoadMore(false) runs there 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshView.stopLoadMore(false);
                        }
                    } , 500);
                }
            }
        });
    }

    private void requstData(final boolean isFirst) {

        // Chooses the address: the fixed url for a first load, otherwise the stored next page. The
        // stored page is cleared so a later scroll does not request the same page again.
        String nextPageUrl = "";
        if (isFirst) {
            nextPageUrl = url;
        } else {
            nextPageUrl = nextPageURL;
            nextPageURL = null;
        }

        // There is nothing to fetch, for example with an empty url argument or an already used
        // next page. The footer is closed with false after 500 ms and no request is sent.
        if(nextPageUrl==null || nextPageUrl.length()==0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshView.stopLoadMore(false);
                }
            }, 500);

            return;
        }

        // The reply arrives in one of three callbacks, and each one closes an indicator so it does
        // not keep spinning.
        RestClient.builder()
                .url(nextPageUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {

                            // The list is cleared only on a first load and only when a successful
                            // response arrives, so old rows stay on screen until then. Later pages append.
                            JSONObject json = new JSONObject(response);
                            String resultCode = json.optString("resultCode");
                            // When resultCode is not "0000" the data is left as it is and the
                            // indicator is closed as failed.
                            if("0000".equals(resultCode)) {
                                if (isFirst) {
                                    mList.clear();
                                }
                                // serverList rows are appended after the clear above. A first load
                                // therefore replaces the list and a later page extends it.
                                Utility.addJSONArray2List(json.optJSONArray("serverList"), mList);
                                mAdapter.notifyDataSetChanged();

                                // The scroll listener does not set refreshType, so a page it
                                // requests closes whichever indicator the last refresh or
                                // load-more call chose.
                                if(refreshType == REFRESH) {
                                    mRefreshView.stopRefresh();
                                } else {
                                    mRefreshView.stopLoadMore();
                                }
                            } else if(refreshType == REFRESH) {
                                mRefreshView.stopRefresh(false);
                            } else {
                                mRefreshView.stopLoadMore(false);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON leaves the list unchanged and closes
                            // the refresh header with false, whatever refreshType is.
                            e.printStackTrace();
                            mRefreshView.stopRefresh(false);
                        }
                    }
                }).failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Network failures and error replies both close the refresh header with
                        // false and leave the list unchanged.
                        mRefreshView.stopRefresh(false);
                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefreshView.stopRefresh(false);
                    }
                }).build()
                .post();
    }

    /**
     * Requests the next page when scrolling stops with the last row fully visible, but only if the
     * last scroll step moved downward. Settling at the end after scrolling up does not load
     * anything.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        /**
         * True when the most recent onScrolled had dy above zero, that is, when the content moved
         * toward later rows.
         */
        boolean isSlidingToLast=false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();


            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                // Example: with 20 rows a request fires only when position 19 is completely
                // visible. If the last row is partly cut off, 18 is returned and nothing happens.
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();

                if (lastVisibleItem == (totalItemCount - 1) &&isSlidingToLast)             {

                    // When offline, loading is marked complete and a toast is shown instead of a
                    // request.
                    if (!NetUtils.isNetAvailable(getContext())) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Clears a complete state left by an earlier offline check so the footer can
                    // load again.
                    mRefreshView.setLoadComplete(false);

                    requstData(false);
                }
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            isSlidingToLast = dy>0;
        }
    }
}
