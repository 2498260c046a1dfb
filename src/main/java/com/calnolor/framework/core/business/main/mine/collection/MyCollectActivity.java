/*
 * Shows the user's saved items, fetched from "/portal/favorite/my" with type "1", in a
 * RecyclerView wrapped by a pull-to-refresh XRefreshView. initView prepares the list, views, back
 * button and an RxBus subscription, sizes the status-bar spacer, builds the adapter and refresh
 * listener, sets the title, and then starts a refresh. Each refresh checks the network and then
 * calls getMyCollectListData, which replaces the contents of the shared mList and notifies the
 * adapter. Cancel-collect success or failure events from the bus show a toast and trigger another
 * refresh. onDestroy clears the subscription.
 */
package com.calnolor.framework.core.business.main.mine.collection;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.mine.collection.adapter.NewsCollectAdapter;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyCollectActivity";

    private CompositeDisposable compositeDisposable;

    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private XRefreshView mRefresh;
    private RecyclerView mRecyclerView;
    private NewsCollectAdapter mAdapter;

    private List<JSONObject> mList;

    @Override
    protected int getContentView() {
        return R.layout.delegate_my_collect;
    }

    @Override
    protected void initView() {
        // Order matters: initData must precede initRecyclerView so the adapter gets a real list,
        // initFindView must precede every step that touches views, and initRefresh must precede
        // loadData because startRefresh depends on the listener set there to do the fetch.
        initData();
        initFindView();
        initListener();
        initEvent();

        initStatus();
        initRecyclerView();
        initRefresh();
        setTitle();

        loadData();
    }

    private void initEvent() {

        // The container is created only once, so a repeated initEvent adds to the same container
        // that onDestroy clears.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        Disposable subscribe = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event eventType) {
                        // Only the two cancel-collect event types pass; all other bus events are
                        // dropped before reaching the consumer.
                        return eventType.what == Event.EVENT_TYPE_CANCEL_COLLECT_SUCCESS
                                || eventType.what == Event.EVENT_TYPE_CANCEL_COLLECT_FAILURE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event eventHandler) {
                        String type = (String) eventHandler.object;
                        switch (eventHandler.what) {
                            case Event.EVENT_TYPE_CANCEL_COLLECT_SUCCESS:
                                // Both outcomes re-run the refresh so the list is reloaded from
                                // the server whatever the result; success shows fixed text, while
                                // failure shows the event's own msg.
                                mRefresh.startRefresh();
                                Toast.makeText(MyCollectActivity.this, "\u53d6\u6d88\u6210\u529f", Toast.LENGTH_SHORT).show();
                                break;
                            case Event.EVENT_TYPE_CANCEL_COLLECT_FAILURE:
                                mRefresh.startRefresh();
                                Toast.makeText(MyCollectActivity.this, eventHandler.msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
        // Kept here so onDestroy can dispose it along with any other subscriptions in the
        // container.
        compositeDisposable.add(subscribe);
    }

    private void initData() {
        mList = new ArrayList<>();
    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = (LinearLayout) findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        mRefresh = (XRefreshView) findViewById(R.id.refresh_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initStatus() {
        ViewGroup.LayoutParams lay = viewStatus.getLayoutParams();
        int height = Utils.getStatusBarHeight(mActivity);    // 状态栏高度
        // The spacer takes the status bar's height, so the title bar starts just below the system
        // status bar.
        lay.height = height;
        viewStatus.setLayoutParams(lay);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
    }

    private void setTitle () {
        txtTitle.setText(mActivity.getResources().getString(R.string.my_collection));
    }

    private void initRecyclerView () {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new NewsCollectAdapter(mActivity, mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initRefresh () {
        //设置刷新view
        mRefresh.setCustomHeaderView(new CustomGifHeader(mActivity));
        mRefresh.setPullRefreshEnable(true);

        // 设置支持横向拖动
        mRefresh.setMoveForHorizontal(true);
        //设置上拉加载更多
        mRefresh.setPullLoadEnable(false);
        //设置静默加载数据更多
        mRefresh.setAutoLoadMore(false);
        //设置刷新完成以后，headerview固定的时间
        mRefresh.setPinnedTime(1000);

        // The listener is the only path to getMyCollectListData, and both the first load and
        // bus-driven reloads go through startRefresh into this listener.
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                // When offline, the header stops with false, no request is sent and the current
                // list stays as it was.
                if (! NetUtils.isNetAvailable(mActivity)) {
                    mRefresh.stopRefresh(false);
                    Toast.makeText(mActivity, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u53ef\u7528", Toast.LENGTH_SHORT).show();
                    return;
                }

                getMyCollectListData();
            }
        });
    }

    private void getMyCollectListData() {
        RestClient.builder()
                .url("/portal/favorite/my")
                .params("type", "1")
                .loader(mActivity, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.d(TAG, "response ------> " + response);
                        // Clearing on every success response makes each refresh replace the list
                        // rather than append to it, so a non-9007 result ends with an empty list
                        // plus a toast.
                        mList.clear();
                        mRefresh.stopRefresh();
                        try {
                            JSONObject object = new JSONObject(response);
                            // The code is compared as a string, and optString turns a numeric 9007
                            // into "9007" as well, so both forms match.
                            if ("9007".equals(object.optString("res"))) {
                                // optJSONArray returns null when "obj" is missing or is not an
                                // array, and both that case and an empty array leave the cleared
                                // list empty.
                                if (object.optJSONArray("obj") != null && object.optJSONArray("obj").length() > 0) {
                                    mList.addAll(Utils.getJsonArrayList(object.optJSONArray("obj")));
                                }
                            } else {
                                showMessage(object.optString("resMsg"));
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            showMessage(mActivity.getResources().getString(R.string.json_error));
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Failure and error only stop the header animation; the list, the adapter
                        // and the screen text are left unchanged and no message is shown.
                        mRefresh.stopRefresh();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefresh.stopRefresh();
                    }
                })
                .build()
                .post();

    }

    private void showMessage (String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first load is routed through startRefresh rather than calling getMyCollectListData
     * directly, so it gets the network check and the header animation too.
     */
    private void loadData () {
        mRefresh.startRefresh();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lay_back) {
            // lay_back is the only view registered with this listener.
            finish();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            // Clearing disposes the bus subscription, so later events no longer call startRefresh
            // or show toasts on this finished activity.
            compositeDisposable.clear();
        }
    }
}
