/*
 * Builds the video section's tab bar. Once lazily initialised, it sizes a status-bar spacer, then
 * fetches the channel list and turns each channel into a VideoFragment tab. A channel named "直播"
 * gets the LIVE type and every other channel gets MINI_VIDEO, each with the channel's requestURL.
 * The fragments then go into a LifeAdapter on the ViewPager, the TabLayout is tied to the pager,
 * and the tab views are resized to fit their text.
 */
package com.calnolor.framework.core.business.main.videos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.search.SearchActivity;
import com.calnolor.framework.core.business.main.life.adapter.LifeAdapter;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.bottom.BottomItemDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosDelegate extends BottomItemDelegate {

    private View viewStatus;
    private AppCompatImageView imgSearch;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Built in the same order as titles, with one entry per channel in the reply.
     */
    private List<Fragment> fragmentList;
    private List<String> titles = new ArrayList<>();
    private LifeAdapter mViewpageAdapter;

    @Override
    public Object setLayout() {
        return R.layout.video_layout_main;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initView();
        // initView must run first because initData's reply handler uses the views found there.
        initData();
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
    }

    @Override
    public void post(Runnable runnable) {

    }

    private void initView() {
        initFindView();
        initStatus();
    }


    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        imgSearch = (AppCompatImageView) mRootView.findViewById(R.id.img_search);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.lay_tab);
    }
    private void initStatus() {
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        // The spacer view takes the status bar height so the content below starts under the status
        // bar.
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        initFragmentList();
    }

    private void initTab() {
        mViewPager.setAdapter(mViewpageAdapter);
        // Keeps every channel page alive instead of only the neighbours. ViewPager raises a limit
        // below 1 to 1, for example when there are no channels.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        // Ties the tabs to the pager. setupWithViewPager rebuilds the tabs from the pager adapter,
        // replacing the ones added in initTabTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        initListener();
    }

    private void initListener() {
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initFragmentList() {
        // Only a "0000" reply builds tabs. Other codes and parse errors leave the pager without an
        // adapter.
        RestClient.builder()
                .url("/portal/resources/v1/videoChannel.jsp")
                .success(new ISuccess() {
                    @SuppressWarnings("all")
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String mResultCode = jsonObject.optString("resultCode");
                            if ("0000".equals(mResultCode)) {
                                JSONArray jsonArray = jsonObject.optJSONArray("videoChannel");
                                initTabTitle(jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).build().post();
    }

    private void initTabTitle(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jobj = jsonArray.getJSONObject(i);
            VideoFragment fragment = new VideoFragment();
            // The tab label and the adapter title both come from the channel name.
            mTabLayout.addTab(mTabLayout.newTab().setText(jobj.optString("name")));
            // The type is chosen by an exact match on the name "直播". Any other name, including an
            // empty one, becomes a MINI_VIDEO tab.
            if ("直播".equals(jobj.optString("name"))) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", VideoFragment.LIVE);
                bundle.putString("url", jobj.optString("requestURL"));
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
                titles.add(jobj.optString("name"));
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", VideoFragment.MINI_VIDEO);
                bundle.putString("url", jobj.optString("requestURL"));
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
                titles.add(jobj.optString("name"));
            }
        }
        mViewpageAdapter = new LifeAdapter(getChildFragmentManager(), fragmentList, titles);

        // reflex only posts its work, so it runs after initTab below has attached the pager and
        // rebuilt the tabs.
        reflex(mTabLayout);
        initTab();
    }

    /**
     * 使TabLayout指示器居中，紧贴文字
     */
    private void reflex(final TabLayout tabLayout) {
        // Posted so that the rebuilt tab views exist, and usually have a measured width, when they
        // are adjusted.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Reads the private mTabStrip of the support TabLayout, and each tab view's
                // mTextView, by reflection. If either field is missing, the exception is logged
                // and the remaining tabs keep their default sizes.
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

                    // A 10 dp margin on each side, converted to pixels for the layout params.
                    int dp10 = DisplayUtils.dip2px(tabLayout.getContext(), 10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Zero padding makes the tab, and the indicator drawn under it, exactly as
                        // wide as its text.
                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度
                        int width = mTextView.getWidth();
                        // A text view not yet laid out reports a width of 0. measure(0, 0) passes
                        // UNSPECIFIED specs, so the measured width is the text's natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab宽度为文字宽度，左右间距为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // For example, a 120 px label gives a 120 px tab with a 10 dp margin on
                        // each side.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }
}
