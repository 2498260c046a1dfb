package com.calnolor.framework.core.business.main.index.view;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page that loads its data once, the first time it is shown with its views built: in a
 * ViewPager that is when its tab becomes visible, elsewhere as soon as its view exists. Later
 * setUserVisibleHint(true) calls (subclasses make them to restart banners) do not load again.
 */
public abstract class LazyFragment extends BaseFragment {

    private View mRootView;
    private boolean mLoaded;

    protected abstract int getLayoutId();

    /** Finds and sets up the views; findView works from here on. */
    protected abstract void initViews();

    protected abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a page that was already visible before its view existed: the earlier
        // setUserVisibleHint call found no view and did nothing.
        loadOnce();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager can call this before onCreateView; loadOnce then waits for the view.
        loadOnce();
    }

    private void loadOnce() {
        // mLoaded is never reset, so a rebuilt view does not load again.
        if (!mLoaded && mRootView != null && getUserVisibleHint()) {
            mLoaded = true;
            loadData();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(@IdRes int id) {
        // Works only after onCreateView has inflated the root; earlier calls throw
        // NullPointerException.
        return (T) mRootView.findViewById(id);
    }
}
