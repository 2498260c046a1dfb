/*
 * Supplies a view pager with two collection pages: position 0 is a news-collection fragment and
 * position 1 is a question-collection fragment. Each fragment is created on its first request and
 * then reused from its field. The titles array given to the constructor sets both the page count
 * and the tab titles.
 */
package com.calnolor.framework.core.business.main.mine.collection.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnolor.framework.core.business.main.mine.collection.fragment.NewsCollectFragment;
import com.calnolor.framework.core.business.main.mine.collection.fragment.QuestionCollectFragment;

public class MyCollectAdapter extends FragmentPagerAdapter {
    private String[] titles;

    private NewsCollectFragment newsCollectFragment;

    private QuestionCollectFragment questionCollectFragment;

    public MyCollectAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions above titles.length return null. Any other position besides 0 and 1
        // reaches the fallback below and gets the news fragment.
        if (position > titles.length) {
            return null;
        }
        switch (position) {
            case 0:
                if (newsCollectFragment == null) {
                    newsCollectFragment = new NewsCollectFragment();
                }
                return newsCollectFragment;
            case 1:
                if (questionCollectFragment == null) {
                    questionCollectFragment = new QuestionCollectFragment();
                }
                return questionCollectFragment;
        }
        if (newsCollectFragment == null) {
            newsCollectFragment = new NewsCollectFragment();
        }
        return newsCollectFragment;
    }

    @Override
    public int getCount() {
        // A null titles array gives zero pages. getPageTitle indexes the array directly, so it
        // depends on the pager asking only for positions below this count.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
