/*
 * Shows the list fetched from the relation cpList endpoint in a RecyclerView backed by
 * AttentionAdapter, with an empty/error panel that offers a tap to reload. onBindView runs setup
 * in order: create the backing list, find views and attach the adapter (which starts the first
 * load), subscribe to RxBus, then attach the retry listener. loadData refreshes the shared mList
 * in place and notifies the adapter. A focus-success Event, posted when a row's cancel succeeds,
 * triggers the same reload. The RxBus subscription is held in a CompositeDisposable and cleared in
 * onDestroy.
 */
package com.calnolor.framework.core.business.main.mine.follow.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.ArrayBean;
import com.calnolor.framework.core.business.bean.MineMediaBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.mine.follow.adapter.AttentionAdapter;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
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

public class AttentionFragment extends FrameWorkDelegate implements View.OnClickListener {
    private static final String TAG = "AttentionFragment";
    private RecyclerView mRecyclerView;
    private LinearLayout layEmpty;
    private TextView txtHint;
    private LinearLayout layClick;
    private TextView txtClick;
    /**
     * Created once in initData and handed to the adapter; each load clears and refills this same
     * list instead of replacing it.
     */
    private List<MineMediaBean> mList; //数据源
    private AttentionAdapter mAdapter; //适配器
    /**
     * Holds the RxBus subscription so that onDestroy can end it.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public Object setLayout() {
        return R.layout.fragment_attention;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Order matters here. mList must exist before initFindView builds the adapter, and the views
     * must be found before loadData touches layEmpty and txtHint.
     */
    private void initView() {
        initData();
        initFindView();
        initRxBus();
        initListener();
    }

    private void initData() {
        mList = new ArrayList<>();
    }

    private void initFindView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        layEmpty = (LinearLayout) mRootView.findViewById(R.id.lay_empty);
        txtHint = (TextView) mRootView.findViewById(R.id.txt_hint);
        layClick = (LinearLayout) mRootView.findViewById(R.id.lay_click);
        txtClick = (TextView) mRootView.findViewById(R.id.txt_click);
        initRecyclerView();
    }

    /**
     * 适配器初始化并加载数据
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new AttentionAdapter(mActivity, mList);
        mRecyclerView.setAdapter(mAdapter);
        // The first fetch starts only after the adapter is attached, so its response has a list
        // and an adapter to fill.
        loadData();
    }

    private void initRxBus() {
        // Created lazily, so a repeated initRxBus adds to the existing container rather than
        // replacing it.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        Disposable disposable = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        // Failure events also pass this filter, but only a success leads to a
                        // reload below.
                        return event.what == Event.EVENT_TYPE_FOCUS_ON_SUCCESS || event.what == Event.EVENT_TYPE_FOCUS_ON_FAILURE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        // observeOn moves delivery to the main thread, which loadData needs
                        // because it changes views; failure events reach the default branch and do
                        // nothing.
                        switch (event.what) {
                            case Event.EVENT_TYPE_FOCUS_ON_SUCCESS:
                                // A successful cancel in AttentionAdapter posts this event, so the
                                // list is fetched again from the server.
                                loadData();
                                break;
                            default:
                                break;
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The panel is hidden before each request so an earlier error does not stay on screen
        // during the reload.
        layEmpty.setVisibility(View.GONE);
        RestClient.builder()
                .url("/portal/relation/cpList")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        ArrayBean listBean = FrameWorkCore.getJsonObject(response, ArrayBean.class);
                        // Only res 9007 is read as a list. Any other value shows the server's
                        // resMsg through onAttentionFailed and leaves the previous rows in mList.
                        if (listBean.getRes() == 9007) {
                            mList.clear();
                            if (!Utils.collectionIsEmpty(listBean.getObj())) {
                                mList.addAll(listBean.getObj());
                            }
                            // An empty obj shows the panel with "暂无数据" and a reload prompt. With,
                            // say, three entries, mList holds three rows, the panel is gone and
                            // both texts are set to null.
                            layEmpty.setVisibility(ListUtils.isEmpty(listBean.getObj()) ? View.VISIBLE : View.GONE);
                            txtHint.setText(ListUtils.isEmpty(listBean.getObj()) ? "暂无数据" : null);
                            txtClick.setText(ListUtils.isEmpty(listBean.getObj()) ? "点击重新加载" : null);
                        } else {
                            onAttentionFailed(listBean.getResMsg());
                        }
                        // This runs on both branches, so the adapter re-reads mList after every
                        // parsed response.
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .failure(new IFailure() {
                    // Network failures and errors show the panel with a hint and a retry prompt.
                    @Override
                    public void onFailure() {
                        onAttentionFailed("加载失败");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // The error code is not used; only msg is displayed.
                        onAttentionFailed(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * 获取数据失败
     *
     * @param resMsg 错误信息
     */
    private void onAttentionFailed(String resMsg) {
        // Rows already in mList stay in place; the panel appears with the given message and the
        // reload prompt.
        layEmpty.setVisibility(View.VISIBLE);
        txtHint.setText(resMsg);
        txtClick.setText("点击重新加载");
    }

    private void initListener() {
        layClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only lay_click is registered with this listener, so this is the retry path.
        if (v.getId() == R.id.lay_click) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            // Clearing disposes the subscription, so later events no longer call loadData on this
            // destroyed fragment.
            compositeDisposable.clear();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
