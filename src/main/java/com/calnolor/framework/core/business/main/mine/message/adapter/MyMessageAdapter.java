/*
 * Supplies the two pages of the message pager. It creates each fragment on first request and
 * reuses it afterwards, and it takes the page count and tab titles from the titles array the
 * caller passes in.
 */
package com.calnolor.framework.core.business.main.mine.message.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnolor.framework.core.business.main.mine.message.fragment.MyMessageFragment;
import com.calnolor.framework.core.business.main.mine.message.fragment.SystemMessageFragment;

public class MyMessageAdapter extends FragmentPagerAdapter {
    private SystemMessageFragment systemMessageFragment;
    private MyMessageFragment myMessageFragment;
    private String[] titles;

    public MyMessageAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if(position > titles.length){
            return null;
        }
        // Position 0 gives the system message fragment and position 1 the private message
        // fragment; any other position falls back to the system message fragment.
        switch (position) {
            case 0:
                if (systemMessageFragment == null)
                    systemMessageFragment = new SystemMessageFragment();
                return systemMessageFragment;
            case 1:
                if (myMessageFragment == null)
                    myMessageFragment = new MyMessageFragment();
                return myMessageFragment;
            default:
                if (systemMessageFragment == null)
                    systemMessageFragment = new SystemMessageFragment();
                return systemMessageFragment;
        }
    }

    @Override
    public int getCount() {
        // A null titles array yields no pages.
        return titles == null ? 0 : titles.length;
    }

    /**
     * ViewPager的标题
     *
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {

        // Titles are read by position, so the array order must match the page order in getItem.
        return titles[position];
    }
}
