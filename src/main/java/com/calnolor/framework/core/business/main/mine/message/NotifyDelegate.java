/*
 * Builds the message screen: a title bar with a back area above a TabLayout linked to a two-page
 * ViewPager. onBindView finds the views, sizes the status bar spacer, adds tabs and creates a
 * MyMessageAdapter from the same titles array, then gives the pager that adapter and links it to
 * the tabs. A posted task later reads TabLayout's private fields by reflection to make each tab as
 * wide as its text, with fixed side margins.
 */
package com.calnolor.framework.core.business.main.mine.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.mine.message.adapter.MyMessageAdapter;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

import java.lang.reflect.Field;

public class NotifyDelegate extends FrameWorkDelegate implements View.OnClickListener {
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyMessageAdapter mAdapter;
    /**
     * Order fixes the pages: index 0 is the system message page and index 1 the private message
     * page in MyMessageAdapter, and the length sets the page count.
     */
    private String[] titles = {"系统消息", "我的私信"};

    @Override
    public Object setLayout() {
        return R.layout.delegate_notify;
    }

    @Override
    public void onBindView(@Nullable Bundle saveInstanceState, @NonNull View rootView) {
        initView();
    }

    private void initView() {
        initFindView();
        initStatus();
        // initData must precede initTab, since it creates mAdapter, which initTab hands to the
        // ViewPager.
        initData();
        initTab();
        initListener();
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = (LinearLayout) mRootView.findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) mRootView.findViewById(R.id.txt_title);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.lay_tab);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
    }

    private void initStatus() {
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        int statusBarHeight = Utils.getStatusBarHeight(mActivity);
        params.height = statusBarHeight;
        viewStatus.setLayoutParams(params);
    }

    private void initData() {
        txtTitle.setText(mActivity.getResources().getString(R.string.message_identification));
        for (String str : titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(str));
        }
        // Only queues the restyling; it runs later on the UI thread, after initTab has linked the
        // tabs to the pager.
        reflex(mTabLayout);
        mAdapter = new MyMessageAdapter(getChildFragmentManager(), titles);
    }

    private void reflex(final TabLayout mTabLayout) {
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Relies on the support library's private field names; if one is absent the
                // exception is caught and printed, and the tabs not yet handled keep their default
                // layout.
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabLayout);
                    // Holds 40dp in pixels, applied as both side margins of every tab.
                    int dp20 = DisplayUtils.dip2px(mTabLayout.getContext(), 40);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        // Padding is removed so the width set below covers only the text.
                        tabView.setPadding(0, 0, 0, 0);
                        //线宽与文字同宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // Before layout the text view reports 0; measuring with both specs 0,
                            // which means UNSPECIFIED, gives its natural text width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间距为40dp，用margin而不用padding
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // For example, a 120px label gets a 120px tab with the 40dp margin on each
                        // side.
                        params.width = width;
                        params.leftMargin = dp20;
                        params.rightMargin = dp20;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTab() {
        mViewPager.setAdapter(mAdapter);
        // With two pages, a limit of 2 keeps the page that is not shown alive instead of
        // destroying it.
        mViewPager.setOffscreenPageLimit(titles.length);
        //把ViewPager与TabLayout绑定
        mTabLayout.setupWithViewPager(mViewPager);
        //设置ViewPage默认选中项
        mViewPager.setCurrentItem(0);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            getSupportDelegate().pop();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
