/*
 * Shows the user's point total and a paged list of point records. The total comes from the bundle
 * passed to putNewBundle and is drawn once in initTitle. The list starts empty and is handed to
 * MyGoldAdapter. It is then filled by loadData (page 0, clearing first) and loadMoreData (next
 * pages, appending) through POST requests to the point-record endpoint. Both requests share
 * currentPage and mList and end with notifyDataSetChanged. Failures and empty results show an
 * empty layout whose reload row calls loadData again, and the help row opens
 * GoldDescriptionDelegate.
 */
package com.calnolor.framework.core.business.main.mine.gold;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.activities.ProxyActivity;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.GoldBean;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.mine.gold.adapter.MyGoldAdapter;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

public class MyGoldDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private static final String TAG = "MyGoldDelegate";
    private View viewStatus;
    private RelativeLayout rlGoldHelp;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtGoldNum;
    private AppCompatTextView txtGoldUnit;
    private XRefreshView mRefreshView;
    private RecyclerView mRecyclerView;
    private MyGoldAdapter mAdapter;

    /**
     * Created once in initData and afterwards only cleared or appended to, never reassigned,
     * because the adapter receives this instance in initRecyclerView.
     */
    private List<GoldBean.GoldListObject> mList;
    /**
     * Stays 0 when putNewBundle never ran or the bundle has no "bundle" key; initTitle then hides
     * the unit label.
     */
    private int goldNum;

    private LinearLayout layEmpty;
    private TextView txtHint;
    private LinearLayout layClick;
    private TextView txtClick;
    /**
     * Zero-based page index; the request offset is currentPage * 20, so page 0 asks for start 0
     * and page 2 for start 40.
     */
    private int currentPage = 0;

    @Override
    public Object setLayout() {
        return R.layout.fragment_gole_my;
    }

    @Override
    public void post(Runnable runnable) {

    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        super.putNewBundle(newBundle);
        // Read with a default of 0; it only reaches the screen if this runs before onBindView,
        // since initTitle reads goldNum once and nothing redraws it afterwards.
        goldNum = newBundle.getInt("bundle",0);
    }

    @Override
    public void onBindView(@Nullable Bundle saveInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * initData must come first: initFindView builds the adapter from mList and, through
     * initRefreshView, starts loadData, which clears mList and notifies the adapter.
     */
    private void initView() {
        initData();
        initFindView();
        initStatus();
        initListener();
    }

    private void initData() {
        mList = new ArrayList<>();
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = (LinearLayout) mRootView.findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) mRootView.findViewById(R.id.txt_title);
        txtGoldNum = (AppCompatTextView) mRootView.findViewById(R.id.txt_gold_num);
        txtGoldUnit = (AppCompatTextView) mRootView.findViewById(R.id.txt_gold_unit);
        rlGoldHelp = (RelativeLayout) mRootView.findViewById(R.id.rl_gold_help);
        mRefreshView = (XRefreshView) mRootView.findViewById(R.id.refresh_view);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        layEmpty = (LinearLayout) mRootView.findViewById(R.id.lay_empty);
        txtHint = (TextView) mRootView.findViewById(R.id.txt_hint);
        layClick = (LinearLayout) mRootView.findViewById(R.id.lay_click);
        txtClick = (TextView) mRootView.findViewById(R.id.txt_click);

        // Both calls need the views looked up just above; initRecyclerView also ends by triggering
        // the first request.
        initTitle();
        initRecyclerView();
    }

    @SuppressLint("SetTextI18n")
    private void initTitle() {
        txtTitle.setText(mActivity.getResources().getString(R.string.my_gold));
        txtGoldNum.setText(goldNum +"");
        // The unit label appears only for a non-zero total, e.g. 0 shows just "0", while 35 shows
        // "35" with its unit.
        txtGoldUnit.setVisibility(goldNum != 0 ? View.VISIBLE : View.GONE);
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new MyGoldAdapter(mActivity, mList);
        mAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        initRefreshView();
    }

    /**
     * Pull-down refresh is disabled and the header does not move, so loading only happens at the
     * bottom, where auto load-more calls loadMoreData. The first page is requested at the end,
     * once the adapter and listener are in place.
     */
    private void initRefreshView() {
        mRefreshView.setPullRefreshEnable(false);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(false);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);
        mRefreshView.setMoveForHorizontal(true);
        mRecyclerView.addOnScrollListener(new MyScrollChange());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onLoadMore(boolean isSilence) {
                loadMoreData();
            }
        });
        loadData();
    }

    private void initStatus() {
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        rlGoldHelp.setOnClickListener(this);
        layClick.setOnClickListener(this);
    }

    /**
     * Restarts from page 0 and clears the list before the request. The adapter is notified right
     * after the list is cleared, so the cleared rows leave the screen at once.
     */
    private void loadData() {
        layEmpty.setVisibility(View.GONE);
        mList.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 0;
        // Without network no request is sent and the empty layout shows a hint; mList stays
        // cleared and currentPage stays 0.
        if (NetUtils.isNetAvailable(getActivity())) {
            RestClient.builder()
                    .url("/portal/account/pointRecord")
                    .params("start", currentPage * 20)
                    .params("limit", 20)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            FrameWorkLogger.json(TAG, response);
                            GoldBean jsonObject = FrameWorkCore.getJsonObject(response, GoldBean.class);
                            if (jsonObject != null) {
                                // Records are appended only when res equals 9007 and the list is
                                // non-empty; any other res shows the server message through
                                // onLoadFail.
                                if (jsonObject.getRes() == 9007) {
                                    if (!Utils.collectionIsEmpty(jsonObject.getObj())) {
                                        mList.addAll(jsonObject.getObj());
                                    } 
                                }else {
                                    onLoadFail(jsonObject.getResMsg());
                                }
                                // Runs for every parsed response: the empty layout shows when obj
                                // is null or empty and hides otherwise, while the hint and reload
                                // row are filled from resMsg in both cases.
                                layEmpty.setVisibility(ListUtils.isEmpty(jsonObject.getObj()) ? View.VISIBLE : View.GONE);
                                txtHint.setText(jsonObject.getResMsg());
                                layClick.setVisibility(View.VISIBLE);
                                txtClick.setText(mActivity.getResources().getString(R.string.reload_load));
                            } else {
                                // A null parse result is treated as no data; the list stays empty
                                // and the reload row is offered.
                                onLoadFail(mActivity.getResources().getString(R.string.empty_data));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // On failure or error the list stays cleared and the empty layout
                            // offers a reload.
                            mRefreshView.stopRefresh(true);
                            onLoadFail("请检查网络是否可用");
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            mRefreshView.stopRefresh(true);
                            onLoadFail(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            mRefreshView.stopRefresh(false);
            onLoadFail("请检查网络是否可用");
        }
    }

    /**
     * currentPage is advanced before the request, so the first load-more after loadData asks for
     * start 20 with limit 20.
     */
    private void loadMoreData() {
        currentPage++;
        RestClient.builder()
                .url("/portal/account/pointRecord")
                .params("start", currentPage * 20)
                .params("limit", 20)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        GoldBean jsonObject = FrameWorkCore.getJsonObject(response, GoldBean.class);
                        // A null parse or a res other than 9007 adds nothing and leaves the
                        // load-more state untouched; on 9007 a page of 20 keeps load-more open,
                        // while 7 records or an empty page close it.
                        if (jsonObject != null) {
                            if (jsonObject.getRes() == 9007) {
                                if (!Utils.collectionIsEmpty(jsonObject.getObj())) {
                                    mList.addAll(jsonObject.getObj());
                                } 
                                // A page shorter than the page size means there is nothing more to load
                                mRefreshView.setLoadComplete(ListUtils.getSize(jsonObject.getObj()) != 20);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error both mark loading complete, ending the load-more state
                        // as on the last page.
                        mRefreshView.setLoadComplete(true);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefreshView.setLoadComplete(true);
                    }
                })
                .build()
                .post();
    }

    /**
     * Records only the vertical direction of the latest scroll: isSlidingToLast is true after a
     * downward scroll (dy > 0) and false otherwise.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {

        boolean isSlidingToLast = false;// 是否正在向列表底部滑动

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            isSlidingToLast = dy > 0;
        }
    }

    /**
     * Shared by loadData's failure paths and non-9007 responses: shows the empty layout with msg
     * as hint and a reload row whose click runs loadData again.
     */
    private void onLoadFail(String msg) {
        layEmpty.setVisibility(View.VISIBLE);
        txtHint.setText(msg);
        layClick.setVisibility(View.VISIBLE);
        txtClick.setText(mActivity.getResources().getString(R.string.reload_load));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (id == R.id.lay_click) {
            // Reload restarts from page 0 and clears the current rows before the request.
            loadData();
        } else if (id == R.id.rl_gold_help) {
            // getActivity can return null while the delegate is detached, so the help screen opens
            // only while attached. The local mActivity shadows the field and is cast to
            // ProxyActivity to start GoldDescriptionDelegate on its delegate stack.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ProxyActivity mActivity = (ProxyActivity) activity;
                GoldDescriptionDelegate delegate = new GoldDescriptionDelegate();
                mActivity.getSupportDelegate().start(delegate);
            }
        }
    }
}
