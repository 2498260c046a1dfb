/*
 * Supplies the two pages of the follow screen through FragmentPagerAdapter. Page 0 is an
 * AttentionUserFragment, and every other position maps to a single AttentionFragment. Both
 * fragments are created on first request and cached in fields, and page titles come straight from
 * the titles array given to the constructor.
 */
package com.calnolor.framework.core.business.main.mine.follow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnolor.framework.core.business.main.mine.follow.fragment.AttentionFragment;
import com.calnolor.framework.core.business.main.mine.follow.fragment.AttentionUserFragment;

/**
 * 描述：关注列表适配器
 */

public class MyAttentionAdapter extends FragmentPagerAdapter {
    private AttentionUserFragment attentionUserFragment;
    private AttentionFragment attentionFragment;
    private String[] titles;

    public MyAttentionAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (position > titles.length) {
            return null;
        }
        Fragment fragment;
        switch (position) {
            case 0:
                // Lazy creation means repeated calls for position 0 return the same
                // AttentionUserFragment instance.
                if (attentionUserFragment == null) {
                    attentionUserFragment = new AttentionUserFragment();
                }
                fragment = attentionUserFragment;
                break;
            case 1:
                if (attentionFragment == null) {
                    attentionFragment = new AttentionFragment();
                }
                fragment = attentionFragment;
                break;
            // Any position other than 0 and 1 reuses the same cached AttentionFragment as position
            // 1.
            default:
                if (attentionFragment == null) {
                    attentionFragment = new AttentionFragment();
                }
                fragment = attentionFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null titles array yields zero pages, so the pager asks for no items or titles.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Precondition: titles is non-null and position is below its length, otherwise the array
        // access throws.
        return titles[position];
    }
}
