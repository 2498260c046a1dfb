// Part of the stand-in for Fragmentation 1.3.x (me.yokeyword.fragmentation), not served by the
// registry: the support-library fragment transactions behind loadRootFragment, start, pop and
// showHideFragment.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

final class TransactionDelegate {

    private static Handler sMainHandler;

    private TransactionDelegate() {
    }

    /**
     * Transactions may be asked for from any thread (for example a timer); they always run on the
     * main thread, as Fragmentation's action queue does.
     */
    static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static String tagOf(Object fragment) {
        return fragment.getClass().getName();
    }

    /**
     * Fragmentation's loadRootFragment adds the root to the back stack by default, but this stub
     * does not. Back-stack counts here are therefore one lower than in the library.
     */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment toFragment) {
        fm.beginTransaction()
                .add(containerId, (Fragment) toFragment, tagOf(toFragment))
                .commitAllowingStateLoss();
    }

    /**
     * Adds all fragments to the container at once; only the one at showPosition stays shown.
     */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            ft.add(containerId, fragment, tagOf(fragment));
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows one fragment and hides another; a null hideFragment hides every other fragment.
     */
    static void showHide(FragmentManager fm, ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) showFragment);
        if (hideFragment == null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != showFragment && fragment instanceof ISupportFragment) {
                    ft.hide(fragment);
                }
            }
        } else {
            ft.hide((Fragment) hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds toFragment in from's container above it, hiding from, as one back-stack entry. With
     * SINGLETASK an instance of the same class already in this manager is brought back instead
     * (the fragments above it are popped) and gets the new fragment's putNewBundle in onNewBundle.
     */
    static void start(FragmentManager fm, Fragment from, ISupportFragment toFragment, int launchMode) {
        if (launchMode == ISupportFragment.SINGLETASK) {
            Fragment existing = findExisting(fm, toFragment);
            if (existing != null) {
                popTo(fm, existing);
                Bundle newBundle = toFragment.getSupportDelegate().mNewBundle;
                if (newBundle != null) {
                    ((ISupportFragment) existing).onNewBundle(newBundle);
                }
                return;
            }
        }
        fm.beginTransaction()
                .add(from.getId(), (Fragment) toFragment, tagOf(toFragment))
                .hide(from)
                .addToBackStack(tagOf(toFragment))
                .commitAllowingStateLoss();
    }

    /**
     * Starts toFragment and takes from off the stack. A root (not on the back stack) is replaced
     * in place, so toFragment becomes the new root.
     */
    static void startWithPop(FragmentManager fm, Fragment from, ISupportFragment toFragment) {
        if (fm.getBackStackEntryCount() > 0 && getTopFragment(fm) == from) {
            fm.popBackStackImmediate();
            ISupportFragment top = getTopFragment(fm);
            if (top != null) {
                start(fm, (Fragment) top, toFragment, ISupportFragment.STANDARD);
                return;
            }
        }
        fm.beginTransaction()
                .remove(from)
                .add(from.getId(), (Fragment) toFragment, tagOf(toFragment))
                .commitAllowingStateLoss();
    }

    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    private static void popTo(FragmentManager fm, Fragment target) {
        while (getTopFragment(fm) != target && fm.getBackStackEntryCount() > 0) {
            if (!fm.popBackStackImmediate()) {
                return;
            }
        }
    }

    private static Fragment findExisting(FragmentManager fm, ISupportFragment toFragment) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != toFragment && fragment.getClass() == toFragment.getClass()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The last added fragment of this manager that is not hidden.
     */
    static ISupportFragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (ISupportFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The deepest fragment the user sees: the top visible fragment, then its top visible child, and
     * so on.
     */
    static ISupportFragment getActiveFragment(FragmentManager fm) {
        ISupportFragment active = null;
        while (fm != null) {
            ISupportFragment top = null;
            List<Fragment> fragments = fm.getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof ISupportFragment && fragment.isResumed()
                        && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                    top = (ISupportFragment) fragment;
                    break;
                }
            }
            if (top == null) {
                break;
            }
            active = top;
            fm = ((Fragment) top).getChildFragmentManager();
        }
        return active;
    }
}
