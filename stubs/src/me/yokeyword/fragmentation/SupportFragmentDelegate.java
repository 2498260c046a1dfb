// Stand-in for me.yokeyword.fragmentation.SupportFragmentDelegate (Fragmentation 1.3.x), not served
// by the registry: the fragment-side transactions (start/pop in the fragment's own manager,
// root/show/hide in its child manager) and the onSupportVisible / onLazyInitView dispatch.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SupportFragmentDelegate {

    private final ISupportFragment mSupportF;
    private final Fragment mFragment;

    // set by putNewBundle; handed to an existing instance's onNewBundle by start(.., SINGLETASK)
    Bundle mNewBundle;

    private boolean mSupportVisible = false;
    private boolean mLazyInitDone = false;
    private Bundle mSavedInstanceState;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new RuntimeException("Must extend android.support.v4.app.Fragment");
        }
        this.mSupportF = support;
        this.mFragment = (Fragment) support;
    }

    // ---------------------------------------------------------------- lifecycle (from SupportFragment)

    public void onCreate(@Nullable Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (isVisibleInTree()) {
            // the first dispatch waits until the current lifecycle pass (up to onResume) is done
            TransactionDelegate.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatchSupportVisible(true);
                }
            });
        }
    }

    public void onResume() {
        if (mLazyInitDone) {
            dispatchSupportVisible(true);
        }
    }

    public void onPause() {
        dispatchSupportVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (mFragment.isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (mFragment.isResumed()) {
            dispatchSupportVisible(isVisibleToUser);
        }
    }

    /**
     * Shown, visible to the user (ViewPager hint) and every parent visible too.
     */
    private boolean isVisibleInTree() {
        if (!mFragment.isAdded() || mFragment.isHidden() || !mFragment.getUserVisibleHint()) {
            return false;
        }
        Fragment parent = mFragment.getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof ISupportFragment) {
            return ((ISupportFragment) parent).isSupportVisible();
        }
        return !parent.isHidden() && parent.getUserVisibleHint();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == mSupportVisible || (visible && !isVisibleInTree())) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            mSupportF.onSupportVisible();
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                mSupportF.onLazyInitView(mSavedInstanceState);
            }
            dispatchChildren(true);
        } else {
            dispatchChildren(false);
            mSupportF.onSupportInvisible();
        }
    }

    private void dispatchChildren(boolean visible) {
        if (!mFragment.isAdded()) {
            return;
        }
        for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ISupportFragment) {
                ((ISupportFragment) child).getSupportDelegate().dispatchSupportVisible(visible);
            }
        }
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    // ---------------------------------------------------------------- transactions

    private FragmentManager getFragmentManager() {
        return mFragment.getFragmentManager();
    }

    private FragmentManager getChildFragmentManager() {
        return mFragment.getChildFragmentManager();
    }

    public void loadMultipleRootFragment(final int containerId, final int showPosition, final ISupportFragment... toFragments) {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                TransactionDelegate.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
            }
        });
    }

    public void showHideFragment(final ISupportFragment showFragment, final ISupportFragment hideFragment) {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                TransactionDelegate.showHide(getChildFragmentManager(), showFragment, hideFragment);
            }
        });
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(final ISupportFragment toFragment, final int launchMode) {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mFragment.isAdded()) {
                    TransactionDelegate.start(getFragmentManager(), mFragment, toFragment, launchMode);
                }
            }
        });
    }

    public void startWithPop(final ISupportFragment toFragment) {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mFragment.isAdded()) {
                    TransactionDelegate.startWithPop(getFragmentManager(), mFragment, toFragment);
                }
            }
        });
    }

    public void pop() {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mFragment.isAdded()) {
                    TransactionDelegate.pop(getFragmentManager());
                }
            }
        });
    }

    public void putNewBundle(Bundle newBundle) {
        mNewBundle = newBundle;
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    public void post(Runnable runnable) {
        // This goes straight to the main-thread handler. The library sends it through its
        // transaction queue, so there the runnable runs only after the transactions already
        // queued.
        TransactionDelegate.mainHandler().post(runnable);
    }

    public void hideSoftInput() {
        FragmentActivity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = mFragment.getView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
