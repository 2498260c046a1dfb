/*
 * Shows system messages in a vertical RecyclerView fed by "/portal/resources/v1/systemMsg.jsp",
 * posted with the fixed nodeId parameter "381". Binding creates the backing list and looks up the
 * views. It then builds the adapter over that list and fires the first load, and only after that
 * registers the retry click. Each successful response appends the "systemMsgList" entries to mList
 * and refreshes the adapter. One empty-state panel with a hint and a reload prompt reports the
 * no-data, failure and error outcomes.
 */
package com.calnolor.framework.core.business.main.mine.message.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.mine.message.adapter.SystemMessageAdapter;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统信件
 */
public class SystemMessageFragment extends FrameWorkDelegate implements View.OnClickListener {
    private static final String TAG = "SystemMessageFragment";
    private RecyclerView mRecyclerView;
    private LinearLayout layEmpty;
    private TextView txtHint,txtClick;
    private LinearLayout layClick;

    private SystemMessageAdapter mAdapter;
    /**
     * Must be created before the adapter is constructed from it, and grows only through addAll in
     * the success callback.
     */
    private List<JSONObject> mList;

    @Override
    public Object setLayout() {
        return R.layout.fragment_message_system;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    private void initView() {
        // initData precedes initFindView because initRecyclerView, reached from initFindView,
        // passes mList to the adapter and immediately calls loadData.
        initData();//初始化数据
        initFindView();//findViewById
        initRxBus();//RxBus订阅
        initListener();//事件监听
    }

    private void initData() {
        mList = new ArrayList<>();
    }

    private void initFindView() {
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        layEmpty = mRootView.findViewById(R.id.lay_empty);
        txtHint = mRootView.findViewById(R.id.txt_hint);
        layClick = mRootView.findViewById(R.id.lay_click);
        txtClick = mRootView.findViewById(R.id.txt_click);

        initRecyclerView();
    }

    private void initRecyclerView() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that adapter updates don't change its own bounds, so it
        // can avoid re-measuring itself on each notify.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new SystemMessageAdapter(mActivity, mList);
        mRecyclerView.setAdapter(mAdapter);
        loadData();

    }

    private void initListener() {
        layClick.setOnClickListener(this);
    }

    private void loadData() {
        // The panel is hidden up front, so a response that throws JSONException leaves the screen
        // with neither items nor the panel.
        layEmpty.setVisibility(View.GONE);

        RestClient.builder()
                .url("/portal/resources/v1/systemMsg.jsp")
                .params("nodeId", "381")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If "systemMsgList" is missing or not an array, optJSONArray returns
                            // null instead of throwing.
                            JSONArray jsonArray = jsonObject.optJSONArray("systemMsgList");
                            mList.addAll(Utils.getJsonArrayList(jsonArray));

                            // All three lines key off the same emptiness test. No items shows the
                            // panel with "暂无数据" and "点击重新加载", while any items hide it and set both
                            // texts to null.
                            layEmpty.setVisibility(ListUtils.isEmpty(mList)? View.VISIBLE : View.GONE);
                            txtHint.setText(ListUtils.isEmpty(mList) ? "暂无数据" : null);
                            txtClick.setText(ListUtils.isEmpty(mList) ? "点击重新加载" : null);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failure and server error both show "加载失败" with the reload
                        // prompt, leaving the panel as the way to retry.
                        layEmpty.setVisibility(View.VISIBLE);
                        txtHint.setText("加载失败");
                        txtClick.setText("点击重新加载");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        layEmpty.setVisibility(View.VISIBLE);
                        txtHint.setText("加载失败");
                        txtClick.setText("点击重新加载");
                    }
                })
                .build()
                .post();

    }

    @Override
    public void onClick(View view) {
        // A tap on lay_click, the only view given this listener, re-runs loadData.
        if (view.getId() == R.id.lay_click) {
            loadData();
        }

    }

    private void initRxBus() {

    }

    @Override
    public void post(Runnable runnable) {

    }

}
