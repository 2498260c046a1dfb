/*
 * Supplies a view pager with a fixed set of fragments and tab titles. The page count comes from
 * titles, while getItem and getItemId index into fragments. setFragments swaps the whole fragment
 * list after removing the old fragments from the FragmentManager.
 */
package com.calnolor.framework.core.business.main.referral.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class ReferralAdapter extends FragmentPagerAdapter {

    private static final String TAG = "ReferralAdapter";

    private FragmentManager fm;
    private List<Fragment> fragments;
    private List<String> titles;

    public ReferralAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null title list gives zero pages. fragments needs at least as many entries as titles,
        // or getItem throws for the extra positions.
        return titles == null ? 0 : titles.size();
    }

    public void setFragments(ArrayList<Fragment> fragments){
        if (this.fragments != null){
            // The old fragments are removed and the transaction is executed at once, so the pager
            // cannot reattach stale instances from the manager once notifyDataSetChanged runs.
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f:this.fragments){
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id differs for each fragment instance, so a replaced fragment at the same position
        // gets a new id and is not looked up under the old one.
        return fragments.get(position).hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
