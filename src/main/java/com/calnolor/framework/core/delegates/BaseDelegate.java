/*
 * Base fragment that builds its root view from setLayout() in onCreateView, passes it to
 * onBindView and then returns it. It also keeps the host activity captured in onAttach. Subclasses
 * only supply the layout and bind views. $() depends on state set in onCreateView, and
 * getProxyActivity() on state set in onAttach, so neither works before its callback has run.
 */
package com.calnolor.framework.core.delegates;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.framework.core.activities.ProxyActivity;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * <p>描述：Fragment 基类：由 setLayout() 生成根布局后回调 onBindView</p>
 */
public abstract class BaseDelegate extends SupportFragment {

    //根布局
    protected View mRootView = null;
    //宿主 Activity，onAttach 时赋值
    protected FragmentActivity mActivity = null;

    /**
     * @return 布局 id（Integer）或 View
     */
    public abstract Object setLayout();

    /**
     * Runs inside onCreateView after mRootView is set, so $() already works here. The view has not
     * yet been added to the container.
     */
    public abstract void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView);

    @Override
    public void onAttach(Context context) {
        // If the context is not a FragmentActivity, mActivity stays null and getProxyActivity()
        // then returns null.
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Object layout = setLayout();
        if (layout instanceof Integer) {
            mRootView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            mRootView = (View) layout;
        } else {
            throw new ClassCastException("setLayout() must return a layout id or a View");
        }
        onBindView(savedInstanceState, mRootView);
        return mRootView;
    }

    public <T extends View> T $(@IdRes int viewId) {
        // Throws NullPointerException if called before onCreateView, because mRootView is still
        // null then.
        return mRootView.findViewById(viewId);
    }

    public ProxyActivity getProxyActivity() {
        // Throws ClassCastException when the host activity is not a ProxyActivity.
        return (ProxyActivity) mActivity;
    }
}
