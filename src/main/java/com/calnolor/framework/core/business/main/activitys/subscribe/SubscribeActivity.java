/*
 * Shows a subscription screen whose tabs are the child nodes returned by the portal node list
 * endpoint, with one SubscribeListFragment page per node. onCreate binds the views, styles the
 * status bar and then requests the list. The success callback refills titles and calls setTabView,
 * which sizes the fragments array to titles, attaches a fresh TabAdapter to the pager and binds
 * the sliding tab bar to it. TabAdapter reads titles and writes each page into fragments, so
 * titles must be filled before the adapter is built. Selecting a tab pushes its index into every
 * page held in fragments.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.bean.SubscribeBaseBean;
import com.calnolor.framework.core.business.bean.SubscribeBean;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.ArrayList;
import java.util.List;

/***
 * 栏目订阅页
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, OnTabSelectListener {

    private static final String TAG                   = "SubscribeActivity";
    private        View            viewStatus;
    private        LinearLayout    layBack;
    private        AppCompatTextView txtTitle;
    private        SlidingTabLayout mTabLayout;
    private        ViewPager        viewPager;
    private        TabAdapter       mAdapter;
    /**
     * Tab source list. It is replaced in place on each successful load, and TabAdapter reads it
     * for the page count, the titles and the node ids.
     */
    private        List<SubscribeBean> titles;
    /**
     * Holds one page per tab, indexed by pager position. Its length equals the size of titles when
     * setTabView ran, and a slot stays null until the pager builds or restores that page.
     */
    private        SubscribeListFragment[] fragments;
    /**
     * Index of the selected tab. New pages get it through their arguments and existing pages get
     * it through onTabSelect.
     */
    private int currentTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_layout_main);
        initView();
        initRxBus();
    }

    /**
     * Views must be found before initData sets the title text and initStatusView resizes the
     * placeholder. loadData runs last so that its callback finds titles already created.
     */
    private void initView() {
        initFindView();
        initData();
        initStatusView();
        initListener();
        loadData();
    }

    private void initFindView() {
        viewStatus      =   findViewById(R.id.view_status);
        layBack         =   findViewById(R.id.lay_back);
        txtTitle        =   findViewById(R.id.txt_title);
        mTabLayout      =   findViewById(R.id.stl_tab);
        viewPager       =   findViewById(R.id.view_pager);
    }

    private void initData() {
        txtTitle.setText("栏目订阅");
        titles          =   new ArrayList<>();
    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null,true);
        StatusBarUtil.setLightMode(mActivity);
        // The placeholder view takes the status bar height, so content starts below the
        // translucent status bar instead of under it.
        ViewGroup.LayoutParams viewParam = viewStatus.getLayoutParams();
        viewParam.height  =  Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(viewParam);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
    }

    private void initRxBus() {
    }

    private void loadData() {
        RestClient
                .builder()
                .url("/portal/node/list")
                .params("parentNodeId",   "350")
                .loader(SubscribeActivity.this, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        final SubscribeBaseBean baseBean = FrameWorkCore.getJsonObject(response, SubscribeBaseBean.class);
                        // Only response code 9007 is treated as success. Any other code leaves the
                        // current tabs untouched and shows the server message.
                        if(baseBean.getRes() == 9007){
                            titles.clear();
                            // An empty or null node list still clears titles and rebuilds the
                            // tabs, which yields a pager with no pages.
                            if(!Utils.collectionIsEmpty(baseBean.getObj())){
                                titles.addAll(baseBean.getObj());
                            }
                            setTabView();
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

    private void setTabView() {
        // A new adapter is built on each load because TabAdapter fixes its page count when it is
        // constructed. The array is sized from the same titles, so the page count and the array
        // length agree.
        mAdapter    =   new TabAdapter(getSupportFragmentManager());
        fragments = new SubscribeListFragment[ListUtils.getSize(titles)];
        viewPager.setAdapter(mAdapter);
        // Every page is kept alive, so the pager never destroys one. Each entry in fragments
        // therefore stays current, and onTabSelect reaches all tabs.
        viewPager.setOffscreenPageLimit(ListUtils.getSize(titles));
        mTabLayout.setViewPager(viewPager);
        mTabLayout.setCurrentTab(0);
        mTabLayout.setOnTabSelectListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lay_back) {
            finish();
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {
        /**
         * Snapshot of the tab count taken when the adapter is constructed. Later changes to titles
         * do not change it.
         */
        final int PAGE_COUNT = titles == null ? 0 : titles.size();

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached page for this slot, so one position maps to one fragment instance.
            if (fragments[position] == null) {
                fragments[position] = new SubscribeListFragment();
            }
            // The arguments carry the current tab index and the node id under the key bundleId,
            // which SubscribeListFragment sends as parentNodeId. For a node list [A, B], page 1
            // gets the id of B.
            Bundle bundle = new Bundle();
            bundle.putInt("currentTabIndex", currentTabIndex);
            bundle.putString("bundleId", titles.get(position).getNodeId());
            fragments[position].setArguments(bundle);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles == null ? "" :titles.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages skip getItem, so the array is filled from whatever the pager returns.
            SubscribeListFragment fragment = (SubscribeListFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Walks the whole array and skips slots whose page has not been created yet.
        currentTabIndex = position;
        for (SubscribeListFragment fragment : fragments) {
            if (fragment != null) {
                fragment.setCurrentTabIndex(currentTabIndex);
            }
        }
    }

    @Override
    public void onTabReselect(int position) {
    }

}
