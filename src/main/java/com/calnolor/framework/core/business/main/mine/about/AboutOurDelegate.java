/*
 * Shows the "about us" screen inside a delegate. The framework takes the layout from setLayout,
 * then onBindView runs one setup chain: find the views, size the status-bar spacer, set the title
 * text and hook the back row. Tapping the back row calls pop() on the support delegate.
 */
package com.calnolor.framework.core.business.main.mine.about;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

/**
 * 关于我们
 */

public class AboutOurDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private static final String TAG = AboutOurDelegate.class.getSimpleName();

    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;

    @Override
    public Object setLayout() {
        return R.layout.delegate_about_our;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Order matters: initFindView must run first, because every later step reads the fields it
     * fills, and would hit null views otherwise.
     */
    private void initView() {
        initFindView();
        initStatus();
        initData();
        initListener();
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = mRootView.findViewById(R.id.lay_back);
        txtTitle = mRootView.findViewById(R.id.txt_title);
    }

    /**
     * Gives the spacer view the status bar height from Utils so the title bar starts below it; the
     * params are read, changed and set back so the view lays out again with the new height.
     */
    private void initStatus() {
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initData() {
        txtTitle.setText(mActivity.getResources().getString(R.string.about_us));
    }

    private void initListener(){
        layBack.setOnClickListener(this);
    }


    /**
     * Only lay_back is given this listener, so any other id falls through and nothing happens.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.lay_back) {
            getSupportDelegate().pop();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
