package com.calnolor.framework.core.business.main.index.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.calnolor.framework.core.business.R;

/**
 * The pull-to-refresh header of the lists: a spinning indicator while refreshing and a line of
 * text telling the user what pulling, releasing and the finished refresh mean.
 */
public class CustomGifHeader extends FrameLayout implements IHeaderCallBack {

    private final View mProgress;
    private final TextView mHint;

    public CustomGifHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.refresh_header_gif, this, true);
        mProgress = findViewById(R.id.refresh_header_progress);
        mHint = findViewById(R.id.refresh_header_hint);
        // Starts in the normal state: no indicator, only the pull hint.
        onStateNormal();
    }

    @Override
    public void onStateNormal() {
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.refresh_header_normal);
    }

    @Override
    public void onStateReady() {
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.refresh_header_ready);
    }

    @Override
    public void onStateRefreshing() {
        // The indicator shows only in this state; every other state hides it.
        mProgress.setVisibility(VISIBLE);
        mHint.setText(R.string.refresh_header_refreshing);
    }

    @Override
    public void onStateFinish(boolean success) {
        // the lists pass false after a successful load as well as after a failed one (they toast
        // failures themselves), so the flag tells nothing here
        mProgress.setVisibility(GONE);
        mHint.setText(R.string.refresh_header_done);
    }
}
