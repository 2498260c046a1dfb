/*
 * Pages through a fixed list of ready-made views. instantiateItem adds the view at a position to
 * the container and returns that same view as the page key, isViewFromObject matches by identity,
 * and destroyItem removes it again. A view must not already have a parent when its page is added,
 * and a null list counts as no pages.
 */
package com.calnolor.framework.core.business.main.activitys.detail.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LiveRewardViewPageAdapter extends PagerAdapter {

    private List<View> viewLists;
    public LiveRewardViewPageAdapter(List<View> viewList){
        this.viewLists = viewList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)   {
        container.removeView(viewLists.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)   {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }
    @Override
    public int getCount() {
        return viewLists != null ? viewLists.size() : 0;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
