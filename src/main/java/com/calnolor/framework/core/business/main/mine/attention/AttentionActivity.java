/*
 * Lists grid categories as tabs, each backed by a fragment. initView creates empty lists, finds
 * the views, builds the tab RecyclerView with an AttentionAdapter over mTabTitle, sizes the status
 * bar, wires back and search, and then requests the type list. On the success code, each returned
 * object becomes a tab title plus an AttentionListFragment that carries its id. Every fragment is
 * added hidden to one container, and setFragments shows only the current one. mTabTitle and
 * mFragments share index order, so tapping tab i highlights it in the adapter and shows fragment
 * i.
 */
package com.calnolor.framework.core.business.main.mine.attention;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;
import com.calnolor.framework.core.business.listener.OnItemClickListener;
import com.calnolor.framework.core.business.main.activitys.search.SearchActivity;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：关注电网
 */

public class AttentionActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private static final String TAG = AttentionActivity.class.getSimpleName();

    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private LinearLayout laySearch;
    private RecyclerView mRecyclerView;

    private FragmentManager mFragmentManager;

    /**
     * Index of the shown fragment and highlighted tab; starts at 0 and is then changed only by
     * setFragments.
     */
    private int currentTabIndex = 0;
    /**
     * The same list object is handed to the adapter, so titles added here appear after
     * notifyDataSetChanged.
     */
    private List<String> mTabTitle;
    /**
     * One fragment per tab, in the same order as mTabTitle.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Type objects from the server; initTab builds both the titles and the fragments from it.
     */
    private List<JSONObject> mList;
    private AttentionAdapter mAdapterTab;

    @Override
    protected int getContentView() {
        return R.layout.activity_attent;
    }

    /**
     * initData must run before initFindView: initRecyclerView hands mTabTitle to the adapter, so
     * the list has to exist already. loadData comes last because its callback uses the adapter and
     * the lists.
     */
    @Override
    protected void initView() {
        initData();
        initFindView();
        initStatusView();
        initListener();
        loadData();
    }

    private void initData() {
        //默认第一个item为点击状态
        currentTabIndex = 0;
        mTabTitle = new ArrayList<>();
        mFragments = new ArrayList<>();
        mList = new ArrayList<>();
    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = findViewById(R.id.lay_back);
        txtTitle = findViewById(R.id.txt_title);
        laySearch = findViewById(R.id.lay_search);
        mRecyclerView = findViewById(R.id.recycler_view);
        setTitle();
        initRecyclerView();
    }

    private void setTitle() {
        txtTitle.setText(mActivity.getResources().getString(R.string.attention_power_grid));
    }

    private void initRecyclerView() {
        // A grid with span 1 lays the tabs out in a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 1));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAdapterTab = new AttentionAdapter(mActivity, mTabTitle);
        mRecyclerView.setAdapter(mAdapterTab);
        mAdapterTab.setOnItemClickListener(this);
    }

    /*沉浸式状态栏*/
    private void initStatusView() {
        //状态栏颜色
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        // The status bar is colored and styled through StatusBarUtil first; the spacer below then
        // takes the status bar height so the title bar stays under it.
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        laySearch.setOnClickListener(this);
    }

    /**
     * Posts to the type-list endpoint with a loader tied to mActivity; all screen setup after the
     * reply happens in the success callback.
     */
    private void loadData() {
        RestClient.builder()
                .url("/portal/cp/typeList")
                .loader(mActivity, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int res = jsonObject.optInt("res");
                            String resMsg = jsonObject.optString("resMsg");
                            JSONArray jsonArray = jsonObject.optJSONArray("obj");
                            List<JSONObject> list = Utils.getJsonArrayList(jsonArray);
                            // Only code 9007 builds tabs; any other code, or a JSONException,
                            // leaves the screen with no tabs. If 9007 comes with an empty array,
                            // the steps below still run, over empty lists.
                            if (res == 9007) {
                                //表示有结果
                                if (!Utils.collectionIsEmpty(list)) {
                                    // Items are appended to mList, and initTab then walks all of
                                    // mList.
                                    mList.addAll(list);
                                }
                                initTab();
                                // initFragments adds each fragment hidden, so the setFragments
                                // call that follows is what makes the current tab's fragment
                                // visible.
                                initFragments();
                                //一定要调用
                                setFragments(currentTabIndex);
                                // Redraws the tabs from the titles initTab added to the shared
                                // list.
                                mAdapterTab.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * For each type object, adds its "type" as a title and makes a fragment whose arguments carry
     * the object's "id" under "bundleId". For example, {"type":"A","id":"7"} gives the title "A"
     * and a fragment with bundleId "7". A missing key gives "" through optString.
     */
    private void initTab() {
        String bundleId = "";
        for (JSONObject o : mList) {
            mTabTitle.add(o.optString("type"));
            bundleId = o.optString("id");
            Bundle bundle = new Bundle();
            bundle.putString("bundleId", bundleId);
            AttentionListFragment fragment = new AttentionListFragment();
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
    }

    /**
     * Each fragment is added to fly_content and hidden in its own committed transaction; commits
     * run in order, so the later show and hide transactions apply after these adds.
     */
    private void initFragments() {
        mFragmentManager = getSupportFragmentManager();
        for (Fragment item : mFragments) {
            mFragmentManager.beginTransaction().add(R.id.fly_content, item).hide(item).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.lay_back) {
            finish();
        } else if (viewId == R.id.lay_search) {
            startActivity(new Intent(mActivity, SearchActivity.class));
        }
    }

    @Override
    public void onClick(@NonNull BaseRecyclerViewAdapter adapter, @NonNull View view, int position) {
        // Tapping the tab already shown does nothing; otherwise the highlight moves and the
        // fragments are swapped.
        if (currentTabIndex == position) {
            return;
        } else {
            //tab选中颜色改变
            mAdapterTab.setSelectPosition(position);
            //切换fragment
            setFragments(position);
        }
    }

    /**
     * 切换fragment
     *
     * @param index current position
     */
    public void setFragments(int index) {
        // Uses one transaction per fragment, showing only the one at index. With three fragments
        // and index 1, it hides 0, shows 1 and hides 2. An index out of range hides all of them.
        for (int i = 0; i < mFragments.size(); i++) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment fragment = mFragments.get(i);
            if (i == index) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        // Stored after the transactions so the tap check in onClick compares against the tab now
        // shown.
        this.currentTabIndex = index;
    }

    @Override
    public void post(Runnable runnable) {

    }
}
