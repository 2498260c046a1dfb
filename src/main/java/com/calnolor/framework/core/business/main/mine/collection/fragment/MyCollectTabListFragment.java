/*
 * Shows a vertical list of JSON items. On bind it finds the list and empty views, builds a
 * MyCollectListAdapter over this fragment's own list, then fills that list with five empty
 * JSONObject entries and tells the adapter to redraw. The adapter and the fragment share one list
 * instance, so all data changes are made in place. The tab index is only stored through its
 * setter.
 */
package com.calnolor.framework.core.business.main.mine.collection.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.mine.collection.adapter.MyCollectListAdapter;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollectTabListFragment extends FrameWorkDelegate{

    /**
     * Handed to the adapter when it is built, so it must be refilled in place rather than replaced
     * for the adapter to see changes.
     */
    private List<JSONObject> mList = new ArrayList<>();

    private MyCollectListAdapter mAdapter;

    protected RecyclerView mRecyclerView;

    private LinearLayout layEmpty;

    private int currentTabIndex;

    @Override
    public Object setLayout() {
        return R.layout.fragment_list_tab_collect_my;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Views must be found before the adapter is attached, and the adapter must exist before
     * initData calls notifyDataSetChanged on it.
     */
    private void initView(){
        initFindView();
        initRecyclerView();
        initData();
        initListener();
    }

    private void initFindView(){
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        layEmpty = mRootView.findViewById(R.id.lay_empty);
    }

    private void initRecyclerView(){
        mAdapter = new MyCollectListAdapter(mActivity,mList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData(){
        // Clearing first keeps a repeat call at five rows instead of appending more; each row is
        // an empty JSONObject.
        mList.clear();
        for (int i=0; i<5; i++){
            mList.add(new JSONObject());
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setCurrentTabIndex(int currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    private void initListener(){
    }

    @Override
    public void post(Runnable runnable) {

    }
}
