// Stand-in for me.yokeyword.fragmentation.SupportActivityDelegate (Fragmentation 1.3.x), not served
// by the registry: root loading, start from the top fragment and back dispatch on the activity's
// support FragmentManager.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class SupportActivityDelegate {

    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new RuntimeException("Must extend FragmentActivity/AppCompatActivity");
        }
        this.mSupport = support;
        this.mActivity = (FragmentActivity) support;
    }

    private FragmentManager getFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    public void loadRootFragment(final int containerId, final ISupportFragment toFragment) {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                TransactionDelegate.loadRoot(getFragmentManager(), containerId, toFragment);
            }
        });
    }

    /**
     * Starts toFragment above the activity's top fragment, in that fragment's container.
     */
    public void start(final ISupportFragment toFragment) {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                ISupportFragment top = TransactionDelegate.getTopFragment(getFragmentManager());
                if (top == null) {
                    throw new IllegalStateException("start() needs a root fragment; call loadRootFragment first");
                }
                TransactionDelegate.start(getFragmentManager(), (Fragment) top, toFragment, ISupportFragment.STANDARD);
            }
        });
    }

    public ISupportFragment getTopFragment() {
        return TransactionDelegate.getTopFragment(getFragmentManager());
    }

    public void pop() {
        TransactionDelegate.runOnMain(new Runnable() {
            @Override
            public void run() {
                TransactionDelegate.pop(getFragmentManager());
            }
        });
    }

    /**
     * The deepest visible fragment gets the back press first, then its parents; if none consumes
     * it, the activity's onBackPressedSupport runs.
     */
    public void onBackPressed() {
        ISupportFragment active = TransactionDelegate.getActiveFragment(getFragmentManager());
        while (active != null) {
            if (active.onBackPressedSupport()) {
                return;
            }
            Fragment parent = ((Fragment) active).getParentFragment();
            active = parent instanceof ISupportFragment ? (ISupportFragment) parent : null;
        }
        mSupport.onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        // This stub's loadRootFragment does not put the root on the back stack, so any entry here
        // lies above the root. The library's loadRootFragment does add the root to the back stack
        // by default, so the library pops only while more than one entry remains.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(mActivity);
        }
    }
}
