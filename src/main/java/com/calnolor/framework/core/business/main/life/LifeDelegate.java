/*
 * Builds a bottom-tab page of channel tabs. When the page is lazily initialised it finds its
 * views, wires the search button and posts a channel request. A successful response becomes one
 * tab and one child fragment per channel, and the fragments and titles go into a LifeAdapter that
 * backs the ViewPager the TabLayout is bound to. A Runnable posted to the TabLayout afterwards
 * uses reflection to narrow each tab to its text width. Until the request succeeds, the pager has
 * no adapter.
 */
package com.calnolor.framework.core.business.main.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.search.SearchActivity;
import com.calnolor.framework.core.business.main.index.fragment.NewsFragment;
import com.calnolor.framework.core.business.main.life.adapter.LifeAdapter;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.delegates.bottom.BottomItemDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeDelegate extends BottomItemDelegate implements View.OnClickListener {

    private AppCompatImageView imgSearch;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Parallel to fragmentList: entry i names the channel whose fragment sits at index i, and
     * initTabTitle fills both together.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private LifeAdapter mAdapter;

    @Override
    public Object setLayout() {
        return R.layout.fragment_life;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

    }

    /**
     * Views are found here rather than in onBindView, so the lookups and the channel request
     * happen at lazy initialisation.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initView();
    }

    /**
     * Needs mRootView to exist, and must set mTabLayout and mViewPager before initFragmentList's
     * callback reads them.
     */
    private void initView(){
        imgSearch = (AppCompatImageView) mRootView.findViewById(R.id.img_search);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout)mRootView.findViewById(R.id.lay_tab);

        initListener();
        initFragmentList();
    }

    private void initFragmentList(){
        // Asynchronous POST. A resultCode other than "0000" leaves the page without tabs, and a
        // JSONException is only printed.
        RestClient.builder()
                .url("/portal/resources/v1/channel.jsp")
                .params("nodeId","352")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response);

                            if("0000".equals(json.optString("resultCode"))){
                                JSONArray commonChannel = json.optJSONArray("commonChannel");
                                initTabTitle(commonChannel);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }).build().post();
    }

    /**
     * Adds a tab for each channel and picks a fragment by modeType. "4", "2" and "5" give
     * ServerFragment, PeFragment and PhotoFragment, with the link under "url". Any other value,
     * including a missing one, gives a NewsFragment with the link under "requestURL" plus the
     * modeType. For example, modeTypes "2" then "1" give a PeFragment at index 0 and a
     * NewsFragment at index 1.
     */
    private void initTabTitle(JSONArray commonChannel) throws JSONException {
        for(int i = 0; i < commonChannel.length(); i++){
            JSONObject json = commonChannel.getJSONObject(i);
            mTabLayout.addTab(mTabLayout.newTab().setText(json.optString("name")));
            if("4".equals(json.optString("modeType"))){
                ServerFragment fragment = new ServerFragment();
                Bundle b = new Bundle();
                b.putString("url",json.optString("requestURL"));
                fragment.setArguments(b);
                fragmentList.add(fragment);
                titles.add(json.optString("name"));
            }else if("2".equals(json.optString("modeType"))){
                PeFragment fragment = new PeFragment();
                Bundle b = new Bundle();
                b.putString("url",json.optString("requestURL"));
                fragment.setArguments(b);
                fragmentList.add(fragment);
                titles.add(json.optString("name"));
            }else if("5".equals(json.optString("modeType"))){
                PhotoFragment fragment = new PhotoFragment();
                Bundle b = new Bundle();
                b.putString("url",json.optString("requestURL"));
                fragment.setArguments(b);
                fragmentList.add(fragment);
                titles.add(json.optString("name"));
            }else{
                NewsFragment fragment = new NewsFragment();
                Bundle b = new Bundle();
                b.putString("requestURL",json.optString("requestURL"));
                b.putString("modeType",json.optString("modeType"));
                fragment.setArguments(b);
                fragmentList.add(fragment);
                titles.add(json.optString("name"));
            }
        }

        // reflex is called before initTab, but its body is posted to the TabLayout's queue, so it
        // runs after setupWithViewPager has created the tab views it resizes.
        mAdapter = new LifeAdapter(getChildFragmentManager(),fragmentList,titles);
        reflex(mTabLayout);
        initTab();
    }

    private void initTab(){
        mViewPager.setAdapter(mAdapter);
        // With a limit equal to the page count, every channel fragment stays alive once created.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Reads the private support-library fields mTabStrip (the LinearLayout of tab views) and
     * mTextView (each tab's label). If either is absent, the exception is printed and the tabs
     * keep their default sizes. For a 120px label where 10dp converts to 30px, a tab takes 30 +
     * 120 + 30 = 180px.
     */
    private void reflex(final TabLayout mTabLayout){
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                try{
                    Field mTabStrip = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStrip.setAccessible(true);
                    LinearLayout llTab = (LinearLayout)mTabStrip.get(mTabLayout);

                    int left = DisplayUtils.dip2px(mTabLayout.getContext(),10);
                    for(int i = 0; i < llTab.getChildCount(); i++){
                        View  child = llTab.getChildAt(i);

                        Field textViewField = child.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);

                        TextView mTextView = (TextView) textViewField.get(child);
                        // Padding is cleared so that the tab's width equals the text width set
                        // below.
                        child.setPadding(0,0,0,0);
                        int width = mTextView.getWidth();

                        // A label not yet laid out reports width 0. measure(0,0) passes
                        // UNSPECIFIED specs, so the text reports its natural width instead.
                        if(width == 0){
                            mTextView.measure(0,0);
                            width = mTextView.getMeasuredWidth();
                        }

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        params.leftMargin = left;
                        params.rightMargin = left;
                        child.setLayoutParams(params);

                        child.invalidate();
                    }
                }catch (NoSuchFieldException | IllegalAccessException e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener(){
        imgSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_search) {
            startActivity(new Intent(mActivity, SearchActivity.class));
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
