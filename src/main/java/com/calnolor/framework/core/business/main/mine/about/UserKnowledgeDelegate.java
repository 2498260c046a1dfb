/*
 * Shows the user agreement inside a delegate. setLayout supplies the layout, and onBindView runs
 * one chain that finds the views, sizes the status-bar spacer, fills the texts and hooks the back
 * row. The agreement body is built from three string resources joined by line breaks into one text
 * view. Tapping the back row calls pop() on the support delegate.
 */
package com.calnolor.framework.core.business.main.mine.about;

import android.annotation.SuppressLint;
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
 * 用户协议
 */

public class UserKnowledgeDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtAgreementContent;

    @Override
    public Object setLayout() {
        return R.layout.delegate_user;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * initFindView has to come first, since each later step uses the view fields it sets.
     */
    private void initView() {
        initFindView();
        initStatus();
        initData();
        initListener();
    }

    private void initFindView(){
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = mRootView.findViewById(R.id.lay_back);
        txtTitle = mRootView.findViewById(R.id.txt_title);
        txtAgreementContent = mRootView.findViewById(R.id.txt_agreement_content);
    }

    /**
     * Stretches the spacer to the status bar height so the title bar sits below the bar, then sets
     * the params back so the new height is laid out.
     */
    private void initStatus(){
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    /**
     * Puts a newline after the first two parts only, so three parts A, B and C show as "A\nB\nC"
     * with no trailing break. The lint suppression covers passing a concatenated string to
     * setText.
     */
    @SuppressLint("SetTextI18n")
    private void initData(){
        txtTitle.setText(mActivity.getResources().getString(R.string.user_agreement));
        String txtStart = mActivity.getResources().getString(R.string.protocol_of_usage_content_1) + "\n";
        String txtMiddle = mActivity.getResources().getString(R.string.protocol_of_usage_content_2) + "\n";
        String txtEnd = mActivity.getResources().getString(R.string.protocol_of_usage_content_3);
        txtAgreementContent.setText(txtStart + txtMiddle + txtEnd);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
    }

    /**
     * Only lay_back is registered, so other ids are ignored.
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
