/*
 * Builds the recommended-reading tab page: on lazy initialization it sizes a status-bar spacer,
 * wires the search icon and posts one request for the category list. A successful response fills
 * mList with JSON objects. initData turns each object into a tab title plus a fragment chosen by
 * its modeType and given its requestURL, then binds them to the ViewPager through ReferralAdapter.
 * After the tabs exist, a posted reflection pass shrinks each tab to its text width with 10 dp
 * side margins. Tab listeners enlarge and recolor the selected custom tab title and shrink the
 * unselected one.
 */
package com.calnolor.framework.core.business.main.referral;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.search.SearchActivity;
import com.calnolor.framework.core.business.main.referral.adapter.ReferralAdapter;
import com.calnolor.framework.core.business.main.referral.fragment.NewsPaperFragment;
import com.calnolor.framework.core.business.main.referral.fragment.WeMediaFragment;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.bottom.BottomItemDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 荐读页面
 */

public class ReferralDelegate extends BottomItemDelegate implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private static final String TAG = "ReferralDelegate";
    private AppCompatImageView imgSearch;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ReferralAdapter mAdapter;
    private View viewStatus;
    /**
     * Starts empty and is replaced whole by the parsed response. Its order sets tab order, and
     * titles and fragments are filled in the same order, so index i matches across all three
     * lists.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    public Object setLayout() {
        return R.layout.fragment_referral;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // Setup runs here rather than in onBindView, which is empty, so the view lookup and the
        // network request happen only when lazy initialization is triggered.
        super.onLazyInitView(savedInstanceState);

        initView();
    }

    private void initView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        imgSearch = (AppCompatImageView) mRootView.findViewById(R.id.img_search);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.lay_tab);

        initStatus();

        initListener();

        loadData();
    }

    /**
     * 初始化Tab
     */
    private void initTab() {
        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(0);
        // The offscreen limit equals the category count. With 5 categories, for example, every
        // page stays attached while the user swipes instead of being rebuilt.
        mViewPager.setOffscreenPageLimit(ListUtils.getSize(mList));

        mTabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * 自定义Tab
     */
    private void initTabSelected() {
        // Needs mAdapter and the tabs to exist. Each tab gets a custom view whose title comes from
        // mList at the same index, so the adapter count must not exceed mList's size. Only tab 0
        // starts styled as selected, at 17 sp, matching setCurrentItem(0).
        for (int i = 0; i < mAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);

            View view = null;

            if (tab != null) {
                tab.setCustomView(R.layout.include_custom_tab_view);
                view = tab.getCustomView();
            }

            if (view != null) {
                TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);

                txtTitle.setText(mList.get(i).optString("name"));

                if (i == 0) {
                    txtTitle.setSelected(true);
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                    txtTitle.setTextColor(getResources().getColor(R.color.tab_selected_title));
                }


            }


        }
    }

    /**
     * 初始化状态栏
     */
    private void initStatus() {
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();

        layoutParams.height = Utils.getStatusBarHeight(mActivity);

        viewStatus.setLayoutParams(layoutParams);
    }

    private void initData() {
        // An empty or missing category list leaves the page with no adapter and no tabs; mAdapter
        // stays null in that case.
        if (ListUtils.isEmpty(mList)) {
            return;
        }

        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        initTabTitle();

        // The child fragment manager ties the page fragments' lifecycle to this delegate.
        mAdapter = new ReferralAdapter(getChildFragmentManager(), fragments, titles);

        initTab();
    }

    private void initTabTitle() {
        for (int i = 0; i < ListUtils.getSize(mList); i++) {
            titles.add(mList.get(i).optString("name"));

            mTabLayout.addTab(mTabLayout.newTab().setText(mList.get(i).optString("name")));

            // modeType "2" maps to WeMediaFragment. "1" and any other value, including a missing
            // key that optString returns as an empty string, fall back to NewsPaperFragment.
            String type = mList.get(i).optString("modeType");

            Bundle bundle = new Bundle();

            // Each page receives its category's requestURL under the key "bundle"; an absent
            // requestURL is stored as an empty string.
            bundle.putString("bundle", mList.get(i).optString("requestURL"));


            if ("2".equals(type)) {
                WeMediaFragment mediaFragment = new WeMediaFragment();

                mediaFragment.setArguments(bundle);

                fragments.add(mediaFragment);

            } else if ("1".equals(type)) {

                NewsPaperFragment newsPaperFragment = new NewsPaperFragment();

                newsPaperFragment.setArguments(bundle);

                fragments.add(newsPaperFragment);
            } else {

                NewsPaperFragment newsPaperFragment = new NewsPaperFragment();

                newsPaperFragment.setArguments(bundle);

                fragments.add(newsPaperFragment);
            }


        }

        // Called once all tabs are added; the work itself is posted so it runs after the tab views
        // have been laid out.
        reflex(mTabLayout);
    }

    private void reflex(final TabLayout mTabLayout) {
        // Reaches into private fields of the support TabLayout by name. If a field is absent, the
        // caught exception is printed and the tabs keep their default sizing.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);

                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabLayout);

                    int dp10 = DisplayUtils.dip2px(mTabLayout.getContext(), 10.0f);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Removing the tab's padding lets the width set below be exactly the text
                        // width.
                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度，使tab宽度与文字一致
                        int width = mTextView.getWidth();
                        // A width of 0 means the text view has not been laid out yet. measure(0,
                        // 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the text's
                        // natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes as wide as its text plus 10 dp on each side, so a 60 px
                        // title takes 60 px plus two dp10 margins in the strip.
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

    private void initListener() {
        imgSearch.setOnClickListener(this);
    }

    private void loadData() {
        //荐读统一接口
        RestClient.builder()
                .url("/portal/resources/v1/newspaper.jsp")
                .params("nodeId", "353")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Only resultCode "0000" counts as success; any other code shows
                            // resultMsg as a toast and leaves mList unchanged.
                            if ("0000".equals(jsonObject.optString("resultCode"))) {
                                mList = Utils.getJsonArrayList(jsonObject.optJSONArray("newspaperList"));

                                initData();

                            } else {
                                Toast.makeText(getContext(), jsonObject.optString("resultMsg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON ends here with a printed stack trace,
                            // and no tabs are built.
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Network failures and error codes are accepted silently, so the page stays
                    // without tabs.
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    @Override
    public void post(Runnable runnable) {

    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.img_search) {
            //搜索
            startActivity(new Intent(mActivity, SearchActivity.class));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs without a custom view are skipped, so this styling applies only after
        // initTabSelected has installed custom views.
        View view = tab.getCustomView();

        if (view != null) {
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);

            txtTitle.setSelected(true);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            txtTitle.setTextColor(getResources().getColor(R.color.tab_selected_title));

            // Keeps the pager in step with the tab that was selected.
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();

        if (view != null) {
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);

            txtTitle.setSelected(false);
            // Unselected titles drop back to 14 sp and the unselected color, the counterpart of
            // the 17 sp selected style.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            txtTitle.setTextColor(getResources().getColor(R.color.tab_un_selected_title));

            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
