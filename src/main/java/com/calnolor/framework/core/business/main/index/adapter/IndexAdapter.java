/*
 * Supplies a ViewPager with one page per fragment in a list, with titles taken from a matching
 * list. setFragments swaps the list: it removes each old fragment from the FragmentManager in one
 * committed transaction and runs it at once, then stores the new list and notifies the pager.
 * getItemPosition answering POSITION_NONE and getItemId taking its value from each fragment's
 * hashCode together make the pager build fresh pages instead of reusing the ones it cached.
 */
package com.calnolor.framework.core.business.main.index.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.calnolor.player.util.FrameWorkLogger;

import java.util.List;

public class IndexAdapter extends FragmentPagerAdapter {


    private final static String TAG = "IndexAdapter";


    private List<Fragment> fragments;
    private FragmentManager fm;
    private List<String> titles;


    public IndexAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int postion) {
        return fragments.get(postion);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {

        // Titles are read at the same index as fragments, so the titles list must be at least as
        // long as the fragments list.
        return titles.get(position);
    }


    @SuppressLint("CommitTransaction")
    public void setFragments(List<Fragment> fragments) {

        FrameWorkLogger.d(TAG, "--------------------->fragments length    "+fragments.size());
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removal right away, so the old fragments are gone before
            // notifyDataSetChanged asks the pager to rebuild.
            fm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();//执行刷新

    }

    @Override
    public int getItemPosition(Object object) {
        // After the channels are reordered the pages are new fragments, so every old page is
        // dropped rather than kept at its old position.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags the fragments it caches with this id, so a new fragment at an
        // old position gets a new tag and is not confused with the old one.
        return fragments.get(position).hashCode();
    }


}
