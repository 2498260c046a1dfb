/*
 * Shows the followed-users list from the relation userList endpoint in a RecyclerView backed by
 * AttentionUserAdapter, with a panel for empty or failed loads whose tap retries. Setup in
 * onBindView runs in this order: the list, then the views and adapter with the first load, then
 * the RxBus subscription, then the retry listener. Each load refills mList in place and notifies
 * the adapter. A focus-success Event, posted after a row's cancel succeeds, triggers another load.
 * The subscription lives in a CompositeDisposable that onDestroy clears.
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
import com.calnolor.framework.core.business.main.mine.follow.adapter.AttentionUserAdapter;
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

public class AttentionUserFragment extends FrameWorkDelegate implements View.OnClickListener {
    private static final String TAG = "AttentionUserFragment";
    private RecyclerView mRecyclerView;
    private LinearLayout layEmpty;
    private TextView txtHint;
    private LinearLayout layClick;
    private TextView txtClick;
    /**
     * The adapter is built with this list, so loadData clears and refills it in place rather than
     * assigning a new one.
     */
    private List<MineMediaBean> mList; //数据源
    private AttentionUserAdapter mAdapter; //适配器
    /**
     * Collects the RxBus subscription so it can be disposed when the fragment is destroyed.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public Object setLayout() {
        return R.layout.fragment_list_attention;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * initData has to run before initFindView, which builds the adapter from mList and then calls
     * loadData against the views it has just found.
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
        mAdapter = new AttentionUserAdapter(mActivity, mList);
        mRecyclerView.setAdapter(mAdapter);
        // Starts the first request once the adapter is attached to the RecyclerView.
        loadData();
    }

    private void initRxBus() {
        // Reused if it already exists, so another subscription is added to the same container.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        Disposable disposable = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        // Both focus outcomes are let through, and the consumer acts only on
                        // success.
                        return event.what == Event.EVENT_TYPE_FOCUS_ON_SUCCESS || event.what == Event.EVENT_TYPE_FOCUS_ON_FAILURE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        // Events are observed on the main thread, so loadData may touch views
                        // here; a failure event falls to the default branch and changes nothing.
                        switch (event.what) {
                            case Event.EVENT_TYPE_FOCUS_ON_SUCCESS:
                                // Posted by AttentionUserAdapter after a cancel whose response has
                                // res "9009", this reloads the list from the server.
                                loadData();
                                break;
                            default:
                                break;
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void initListener() {
        layClick.setOnClickListener(this);
    }

    private void loadData() {
        // Hiding the panel first keeps a previous error or empty message from showing while the
        // new request runs.
        layEmpty.setVisibility(View.GONE);
        // The userList request always carries a fixed type parameter of "1".
        RestClient.builder()
                .url("/portal/relation/userList")
                .params("type","1")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        ArrayBean listBean = FrameWorkCore.getJsonObject(response, ArrayBean.class);
                        // Only res 9007 replaces the rows. Any other value keeps the old rows and
                        // shows resMsg in the panel.
                        if (listBean.getRes() == 9007) {
                            mList.clear();
                            if (!Utils.collectionIsEmpty(listBean.getObj())) {
                                mList.addAll(listBean.getObj());
                            }
                            // For example, an obj of two entries leaves two rows, hides the panel
                            // and sets both texts to null. An empty or null obj shows "暂无数据" with
                            // the reload prompt.
                            layEmpty.setVisibility(ListUtils.isEmpty(listBean.getObj()) ? View.VISIBLE : View.GONE);
                            txtHint.setText(ListUtils.isEmpty(listBean.getObj()) ? "暂无数据" : null);
                            txtClick.setText(ListUtils.isEmpty(listBean.getObj()) ? "点击重新加载" : null);
                        } else {
                            // This repeats the failure display inline: the panel is visible, the
                            // hint is the server's resMsg, and the reload prompt is set.
                            layEmpty.setVisibility(View.VISIBLE);
                            txtHint.setText(listBean.getResMsg());
                            txtClick.setText("点击重新加载");
                        }
                        // The adapter is notified whether or not the list changed, so it always
                        // reflects mList after a parsed response.
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .failure(new IFailure() {
                    // Failures and errors show the panel with a hint and a retry prompt.
                    @Override
                    public void onFailure() {
                        layEmpty.setVisibility(View.VISIBLE);
                        txtHint.setText("加载失败");
                        txtClick.setText("点击重新加载");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Only msg is shown as the hint; the code argument is not used.
                        layEmpty.setVisibility(View.VISIBLE);
                        txtHint.setText(msg);
                        txtClick.setText("点击重新加载");
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            // Disposing here stops focus events from triggering loadData after the fragment's
            // views are gone.
            compositeDisposable.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // The retry area is the only view registered with this listener; tapping it repeats the
        // whole loadData sequence.
        if (v.getId() == R.id.lay_click) {
            loadData();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
