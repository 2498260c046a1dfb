/*
 * Shows the historical record screen: a title bar whose back area closes the screen, with a tip
 * area beside the title. onBindView runs a fixed set-up chain that first finds the views in the
 * root view, then sizes the status bar spacer, fills the title and tip texts from string resources
 * and attaches this delegate as click listener.
 */
package com.calnolor.framework.core.business.main.mine.history;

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

public class HistoricalRecordDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private static final String TAG = "HistoricalRecordDelegate";

    private View viewStatus;
    private LinearLayout layBack, layTip;
    private AppCompatTextView txtTitle, txtTip;

    @Override
    public Object setLayout() {
        return R.layout.fragment_record_historical;
    }

    @Override
    public void onBindView(@Nullable Bundle saveInstanceState, @NonNull View rootView) {
        initView();
    }

    /*********************************初始化控件&&数据********************************************/
    private void initView() {
        // Must run first: the later steps use the fields it assigns and would hit null otherwise.
        initFindView();
        initStatus();
        initData();
        initListener();
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = (LinearLayout) mRootView.findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) mRootView.findViewById(R.id.txt_title);
        layTip = (LinearLayout) mRootView.findViewById(R.id.lay_tip);
        txtTip = (AppCompatTextView) mRootView.findViewById(R.id.txt_tip);
    }

    private void initStatus() {
        // Stretches the spacer view to the status bar height reported by Utils, so the title bar
        // sits below the system status bar.
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        int statusBarHeight = Utils.getStatusBarHeight(mActivity);
        params.height = statusBarHeight;
        viewStatus.setLayoutParams(params);
    }

    private void initData() {
        String historical_record = mActivity.getResources().getString(R.string.historical_record);
        txtTitle.setText(historical_record);
        String editor = mActivity.getResources().getString(R.string.editor);
        txtTip.setText(editor);
    }

    private void initListener() {
        // Both areas share this delegate as listener; onClick tells them apart by view id.
        layBack.setOnClickListener(this);
        layTip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            // The back area removes this screen through the support delegate's pop.
            getSupportDelegate().pop();
        } else if (id == R.id.lay_tip) {

        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
