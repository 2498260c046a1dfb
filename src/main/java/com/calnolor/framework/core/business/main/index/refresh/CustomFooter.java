package com.calnolor.framework.core.business.main.index.refresh;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;
import com.calnolor.framework.core.business.R;

/**
 * The load-more row at the end of the lists: a spinning indicator while the next page loads and a
 * line of text for the other states; once everything is loaded it says so.
 */
public class CustomFooter extends FrameLayout implements IFooterCallBack {

    private final View mContent;
    private final View mProgress;
    private final TextView mHint;
    private final int mCompleteText;

    public CustomFooter(Context context) {
        this(context, R.string.refresh_footer_complete);
    }

    /** completeText: what the footer says once everything is loaded. */
    protected CustomFooter(Context context, @StringRes int completeText) {
        super(context);
        mCompleteText = completeText;
        // The footer is a list row as wide as the list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.refresh_footer, this, true);
        mContent = findViewById(R.id.refresh_footer_content);
        mProgress = findViewById(R.id.refresh_footer_progress);
        mHint = findViewById(R.id.refresh_footer_hint);
        // Starts in the ready state, so a new footer shows the ready hint with no indicator.
        onStateReady();
    }

    /** Auto load-more is off: a tap on the footer loads the next page. */
    @Override
    public void callWhenNotAutoLoadMore(final XRefreshView xRefreshView) {
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.refresh_footer_click);
        // This listener stays on the footer through later state changes.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xRefreshView.invokeLoadMore();
            }
        });
    }

    @Override
    public void onStateReady() {
        show(true);
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.refresh_footer_ready);
    }

    @Override
    public void onStateRefreshing() {
        show(true);
        mProgress.setVisibility(VISIBLE);
        mHint.setText(R.string.refresh_footer_loading);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.refresh_footer_ready);
        // Without hideFooter the row stays visible and shows the ready hint.
        if (hideFooter) {
            show(false);
        }
    }

    @Override
    public void onStateComplete() {
        show(true);
        mProgress.setVisibility(GONE);
        // Shows the text given at construction: the plain complete text, or
        // NoMoreDataFooterView's.
        mHint.setText(mCompleteText);
    }

    @Override
    public void show(boolean show) {
        // Only the inner content is hidden. With it GONE, this wrap-content row takes no height.
        mContent.setVisibility(show ? VISIBLE : GONE);
    }
}
