/*
 * Lists the child nodes of one node inside a tab of SubscribeActivity. onCreateView reads the tab
 * index and node id from the arguments, builds the list adapter over mList, requests the nodes and
 * registers on the RxBus. A successful load replaces the contents of mList and notifies the
 * adapter. A subscribe-success event on the bus triggers the same reload, so the list reflects
 * follow state changed elsewhere. The bus subscription is held in compositeDisposable and cleared
 * in onDestroy.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.SubscribeBaseBean;
import com.calnolor.framework.core.business.bean.SubscribeBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.activitys.subscribe.adapter.SubscribeListAdapter;
import com.calnolor.framework.core.business.main.index.view.BaseFragment;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class SubscribeListFragment extends BaseFragment {

    private static final String TAG = "SubscribeListFragment";

    private View view;
    private ListView listView;
    /**
     * Backing list shared with SubscribeListAdapter. It is cleared and refilled rather than
     * replaced, so the adapter keeps working on the same instance.
     */
    private List<SubscribeBean> mList;
    private SubscribeListAdapter subscribeListAdapter;
    private int currentTabIndex;
    /**
     * Parent node id taken from the bundleId argument and sent as parentNodeId on every load.
     */
    private String nodeId;

    /**
     * Collects bus subscriptions so they can all be dropped together in onDestroy.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_subscribe, container, false);
        // initData must run first because initView hands mList to the adapter and starts loadData,
        // which needs nodeId.
        initData();
        initView();
        initRxBus();
        return view;
    }

    private void initView() {
        listView    =   view.findViewById(R.id.list_view);
        subscribeListAdapter = new SubscribeListAdapter(activity, mList);
        listView.setAdapter(subscribeListAdapter);
        loadData();
    }

    private void initData() {
        mList = new ArrayList<>();
        // These keys match the ones that SubscribeActivity's TabAdapter writes into the bundle.
        currentTabIndex = (int) getPassValueByKey("currentTabIndex");
        nodeId = (String) getPassValueByKey("bundleId");
    }

    private void initRxBus() {
        // 为了能够移除监听
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Events are delivered on the main thread because the handler reloads data and ends by
        // updating the list view.
        Disposable appDisposable = RxBus.getDefault()
                .register(Event.class)
                .filter(new Predicate <Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        // Both success and failure events pass this filter, but accept only acts
                        // on success.
                        return event.what == Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS
                                || event.what == Event.EVENT_TYPE_SUB_SCRIBEL__FAILURE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        switch (event.what) {
                            // 订阅状态变更成功后刷新列表
                            case Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS:
                                loadData();
                                break;
                            default:
                                break;
                        }
                    }
                });
        compositeDisposable.add(appDisposable);

    }

    private void loadData() {
        RestClient
                .builder()
                .url("/portal/node/list")
                .params("parentNodeId", nodeId)
                .loader(activity, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        final SubscribeBaseBean baseBean = FrameWorkCore.getJsonObject(response, SubscribeBaseBean.class);
                        List<SubscribeBean> bean = new ArrayList<>();
                        // Uses the same success convention as the tab list: only code 9007
                        // replaces the rows. Any other code keeps the old rows and shows the
                        // server message.
                        if(baseBean.getRes() == 9007){
                            mList.clear();
                            if(!Utils.collectionIsEmpty(baseBean.getObj())){
                                mList.addAll(baseBean.getObj());
                            }
                            // Needed because mList was changed in place. Without it the list view
                            // keeps showing the old rows.
                            subscribeListAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort(baseBean.getResMsg());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    /**
     * SubscribeActivity calls this on each tab change, but only for pages that already exist.
     */
    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the bus subscription, so events posted after destruction no longer reach
        // this fragment.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

}
