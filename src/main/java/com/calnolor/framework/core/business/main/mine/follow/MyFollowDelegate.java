/*
 * Shows a follow screen: a spacer sized to the status bar, a back button, a search button, a
 * title, and a TabLayout linked to a ViewPager whose pages come from a MyAttentionAdapter built
 * over the titles array. initView finds the views, sizes the spacer, sets the title and creates
 * the adapter, attaches the adapter and tabs, then registers click handlers; initTab needs the
 * adapter that initData creates. Back pops this delegate and search starts SearchActivity. reflex
 * resizes tab underlines through reflection once the TabLayout is laid out.
 */
package com.calnolor.framework.core.business.main.mine.follow;

import android.content.Intent;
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
import com.calnolor.framework.core.business.main.activitys.search.SearchActivity;
import com.calnolor.framework.core.business.main.mine.follow.adapter.MyAttentionAdapter;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

import java.lang.reflect.Field;

public class MyFollowDelegate extends FrameWorkDelegate implements View.OnClickListener{

    private static final String TAG="MyFollowDelegate";

    private View viewStatus;

    private LinearLayout layBack,laySearch;

    private AppCompatTextView txtTitle;

    private MyAttentionAdapter mAdapter;

    /**
     * Passed to the adapter and used as the offscreen page limit, so its length, one here, sets
     * how many neighbouring pages stay alive.
     */
    private String[] titles = new String[]{"用户"};

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public Object setLayout() {
        return R.layout.delegate_follow;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    private void initView(){
        initFindView();

        initStatus();

        initData();

        initTab();

        initListener();
    }

    private void initFindView(){
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = mRootView.findViewById(R.id.lay_back);
        txtTitle = mRootView.findViewById(R.id.txt_title);
        laySearch = mRootView.findViewById(R.id.lay_search);

        mTabLayout = mRootView.findViewById(R.id.lay_tab);
        mViewPager = mRootView.findViewById(R.id.view_pager);
    }

    /**
     * Gives the spacer the status bar's height so the header content starts below the status bar.
     */
    private void initStatus(){
        ViewGroup.LayoutParams params =viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    private void initData(){
        txtTitle.setText(mActivity.getResources().getString(R.string.my_attention));

        for (String title:titles){
        }

        // Uses the child fragment manager because the pages are fragments nested inside this
        // delegate.
        mAdapter = new MyAttentionAdapter(getChildFragmentManager(),titles);
    }

    //动态设置下划线的宽度
    private void reflex(final TabLayout mTabLayout){
        //线的宽度是根据 tabView的宽度来设置的
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs from post so the tab views have been laid out. The private fields mTabStrip
                // and mTextView are read by reflection, and if either name is absent the exception
                // is printed and the tabs keep their size.
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);

                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabLayout);

                    // Despite its name, dp10 holds 40 dp converted to pixels, used as each tab's
                    // left and right margin.
                    int dp10 =  DisplayUtils.dip2px(mTabLayout.getContext(), 40);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Zero padding lets the tab's width equal its text's width.
                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度，使线与文字同宽
                        int width = 0;
                        width = mTextView.getWidth();
                        // A width of 0 means the text has not been laid out yet; measure(0, 0)
                        // passes unspecified specs, so the natural text width is used instead.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距,注意这里不能使用Padding 因为线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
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

    private void initTab(){
        // The adapter is attached before setupWithViewPager so the tabs are built from its pages.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(titles.length);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(0);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
        laySearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.lay_back) {
            // Pops this delegate off the delegate stack, returning to the previous screen.
            getSupportDelegate().pop();

        } else if (i == R.id.lay_search) {
            startActivity(new Intent(mActivity, SearchActivity.class));

        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
