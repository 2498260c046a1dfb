/*
 * Builds the home screen's channel tabs. It fetches a channel list from the server, turns each
 * JSON entry into a tab title and a child fragment shown in a ViewPager, and keeps the push tags
 * for this device in step with the entry whose areaType is "1". Setup runs from onLazyInitView
 * through initView, and its steps must stay in order because each one uses fields set by the step
 * before it. The channel list in mList is shared state: loadData fills it, setTabData builds
 * titles and fragments from it, and onLoadVisibleData reorders or renames it when it finds
 * preference flags on a later visit. The fragment also binds and starts a step-counting service
 * whose counts are only logged.
 */
package com.calnolor.framework.core.business.main.index;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.calnolor.electric.network.ArActivity;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.search.SearchActivity;
import com.calnolor.framework.core.business.main.activitys.subscribe.NewSubscribeActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.main.index.adapter.IndexAdapter;
import com.calnolor.framework.core.business.main.index.fragment.NewsFragment;
import com.calnolor.framework.core.business.main.life.step.UpdateUiCallBack;
import com.calnolor.framework.core.business.main.life.step.service.StepService;
import com.calnolor.framework.core.business.main.videos.VideoFragment;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.bottom.BottomItemDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the three header buttons and its own tab-selection
 * listener, so both kinds of event come back to onClick and onTabSelected below.
 */
public class IndexDelegate extends BottomItemDelegate implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private static final String TAG = "IndexDelegate";
    /**
     * Spacer view that initStatus sizes to the status bar height, so the header below it is not
     * covered.
     */
    private View viewStatus;
    private LinearLayout layLogo, laySearch, layAr;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private IndexAdapter mAdapter;
    /**
     * titles and fragments are parallel lists: index i in each comes from entry i of mList, and
     * both are handed to IndexAdapter. They are created in initData, so nothing may touch them
     * before initView has run.
     */
    private List<String> titles;
    private List<Fragment> fragments;
    /**
     * One JSONObject per channel. It starts empty, is replaced by the parsed server response, and
     * is later edited in place by onLoadVisibleData.
     */
    private List<JSONObject> mList = new ArrayList<>();
    /**
     * Position of the selected tab. It is kept across rebuilds so that initTabTitle, initTab and
     * onLoadVisibleData select the same position again; it starts at the first tab.
     */
    private int currentTabIndex = 0;
    /**
     * Assigned first in initView, before any tag method can read it.
     */
    private PushAgent mPushAgent;

    @Override
    public Object setLayout() {
        return R.layout.fragment_index;
    }

    /**
     * Left empty; views are looked up later in initView, which runs from onLazyInitView instead.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initView();
    }

    private void initView() {
        // The push agent is fetched first because initPushConfig and the tag helpers use it once
        // the channel data arrives.
        mPushAgent = PushAgent.getInstance(mActivity);
        // The lists must exist before the success callback of loadData can fill them.
        initData();
        initFindView();
        initStatus();
        initListener();
        // The request is asynchronous. Tabs appear only when its success callback reaches
        // setTabData; on failure or error no tabs are built.
        loadData();
        setupService();
    }

    private void initData() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    /**
     * Every view is looked up from mRootView here, so this must run before initStatus and
     * initListener, which use these fields.
     */
    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layLogo = (LinearLayout) mRootView.findViewById(R.id.lay_logo);
        laySearch = (LinearLayout) mRootView.findViewById(R.id.lay_search);
        layAr = (LinearLayout) mRootView.findViewById(R.id.lay_ar);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.lay_tab);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
    }

    private void initStatus() {
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        // Pixel height of the status bar, obtained from Utils.
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    private void initListener() {
        // All three header buttons share onClick, which tells them apart by view id.
        layLogo.setOnClickListener(this);
        laySearch.setOnClickListener(this);
        layAr.setOnClickListener(this);
        mTabLayout.setOnTabSelectedListener(this);
    }

    private void setTabData() {
        // With no channels nothing is built and mAdapter stays null; onLoadVisibleData checks for
        // this.
        if (ListUtils.isEmpty(mList)) return;
        // Titles and fragments must be filled before the adapter is constructed from them. initTab
        // then attaches the adapter, and push config comes last because getDeviceTag reads mList.
        initTabTitle();
        initTabFragment();
        mAdapter = new IndexAdapter(getChildFragmentManager(), fragments, titles);
        initTab();
        initPushConfig();
    }

    private void initPushConfig() {
        // The tag is computed once and captured by the callback, so later edits to mList do not
        // change what this run keeps.
        final String currentTag = getDeviceTag();
        FrameWorkLogger.i(TAG, "--------> " + "  currentTag " + currentTag);
        // The tag query is asynchronous and its answer arrives in onMessage.
        mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean isSuccess, List<String> result) {
                // If the query fails, no tag is added or removed.
                if (isSuccess) {
                    FrameWorkLogger.i(TAG, "--------> " + "  query all tag");
                    if (!Utils.collectionIsEmpty(result)) {
                        FrameWorkLogger.i(TAG, "--------> " + "  all tag size  " + result.size());
                        // The current tag is added if it is missing, then every other tag is
                        // deleted, so once all calls succeed the device carries only the current
                        // tag. Example: the stored tags are ["12","7"] and the current tag is "7",
                        // so nothing is added and "12" is deleted.
                        if (!result.contains(currentTag)) {
                            FrameWorkLogger.i(TAG, "--------> " + "  have  currentTag  " + currentTag);
                            addDeviceTag(currentTag);
                        }
                        for (String item : result) {
                            FrameWorkLogger.i(TAG, "--------> " + "  query item tag  " + item);
                            FrameWorkLogger.i(TAG, "--------> " + "  currentTag  " + currentTag);
                            if (!item.equals(currentTag)) {
                                deleteDeviceTag(item);
                            }
                        }
                    } else {
                        // The device has no tags yet, so the current one is simply added.
                        addDeviceTag(currentTag);
                    }
                }
            }
        });
    }

    private void deleteDeviceTag(String tag) {
        FrameWorkLogger.i(TAG, "--------> " + "  delete current tag " + tag);
        // The callback comes first and the tag after it. Success is only logged; a failure is
        // silent.
        mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {
                if (b)
                    FrameWorkLogger.w(TAG, "--------> " + "  delete tag success");
            }
        }, tag);
    }

    private void addDeviceTag(String tag) {
        FrameWorkLogger.i(TAG, "--------> " + "  add current tag " + tag);
        // Same pattern as deleteDeviceTag: the callback only logs a success, and a failure leaves
        // the tags unchanged without notice.
        mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {
                if (b)
                    FrameWorkLogger.w(TAG, "--------> " + "  add tag success");
            }
        }, tag);
    }

    /**
     * Returns the nodeId of the first entry whose areaType is "1"; later matches are ignored. If
     * there is no such entry, the empty initial value is returned.
     */
    private String getDeviceTag() {
        String currentTag = "";
        if (!Utils.collectionIsEmpty(mList)) {
            for (JSONObject item : mList) {
                if ("1".equals(item.optString("areaType"))) {
                    currentTag = item.optString("nodeId");
                    return currentTag;
                }
            }
        }
        return currentTag;
    }

    private void initTabTitle() {
        // Clearing the titles and removing the tabs makes repeated calls from onLoadVisibleData
        // rebuild the tabs instead of appending to them.
        titles.clear();
        mTabLayout.removeAllTabs();
        for (int i = 0; i < ListUtils.getSize(mList); i++) {
            titles.add(mList.get(i).optString("name"));
            // Only the tab at currentTabIndex is added as selected, so the earlier selection
            // survives a rebuild.
            mTabLayout.addTab(mTabLayout.newTab().setText(mList.get(i).optString("name")), i == currentTabIndex);
        }
        // Called after the tabs exist, because reflex resizes the tab views just created.
        reflex(mTabLayout);
    }

    /**
     * Sets each tab view to the width of its label, with 10 dp margins on both sides. It reaches
     * TabLayout's private strip and text views by reflection. If a field with the expected name is
     * absent, the catch only prints the stack trace and the tabs keep their default sizes.
     */
    private void reflex(final TabLayout mTabLayout) {
        // Posting to the view's message queue runs this after the current pass, once the tab views
        // added just before have been attached.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    Field mTabStripField = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabLayout);
                    // 10 dp is converted to pixels once and reused for every tab.
                    int dp10 = DisplayUtils.dip2px(mTabLayout.getContext(), 10);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();
                        // A label not yet laid out reports width 0. Measuring it with 0, 0
                        // (UNSPECIFIED specs) gives its natural width instead.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Example: a label 120 px wide, on a screen where 10 dp is 30 px, takes
                        // 180 px in the strip: 120 for the tab and 30 on each side.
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

    private void initTab() {
        // An offscreen limit equal to the channel count keeps every page's fragment alive while
        // switching. With 6 channels, all 6 stay created.
        mViewPager.setOffscreenPageLimit(ListUtils.getSize(mList));
        mViewPager.setAdapter(mAdapter);
        // Links page swipes and tab selection in both directions.
        mTabLayout.setupWithViewPager(mViewPager);
        // Restores the remembered position after the adapter is attached.
        mViewPager.setCurrentItem(currentTabIndex);
    }

    /**
     * Creates one fragment per entry, in order, so fragment i matches title i. A modeType of "5"
     * gives a VideoFragment that receives only the URL; any other value gives a NewsFragment that
     * receives the entry's fields.
     */
    private void initTabFragment() {
        for (int i = 0; i < ListUtils.getSize(mList); i++) {
            JSONObject obj = mList.get(i);
            Bundle bundle = new Bundle();
            if ("5".equals(obj.optString("modeType"))) {
                FrameWorkLogger.d(TAG, "----------------> type " + obj.optString("requestURL"));
                VideoFragment videoFragment = new VideoFragment();
                bundle.putInt("type", VideoFragment.INDEX_VIDEO);
                bundle.putString("url", obj.optString("requestURL"));
                videoFragment.setArguments(bundle);
                fragments.add(videoFragment);
            } else {
                bundle.putString("requestURL", obj.optString("requestURL"));
                bundle.putString("nodeId", obj.optString("nodeId"));
                bundle.putString("modeType", obj.optString("modeType"));
                bundle.putString("areaType", obj.optString("areaType"));
                bundle.putString("name", obj.optString("name"));
                // The position is passed as a string; the third entry, for example, gets "2".
                bundle.putString("pageIndex", i + "");
                NewsFragment newsFragment = new NewsFragment();
                newsFragment.setArguments(bundle);
                fragments.add(newsFragment);
            }
        }
    }

    /**
     * Each known header button opens its own activity; clicks from any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_logo) {
            startActivity(new Intent(mActivity, NewSubscribeActivity.class));
        } else if (id == R.id.lay_search) {
            startActivity(new Intent(mActivity, SearchActivity.class));
        } else if (id == R.id.lay_ar) {
            startActivity(new Intent(mActivity, ArActivity.class));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Saved so later tab rebuilds can select this position again.
        currentTabIndex = tab.getPosition(); //  当前位置
        mViewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Posts the channel request with a fixed nodeId and the stored deviceId as imei; all results
     * come back through the callbacks below.
     */
    private void loadData() {
        RestClient.builder()
                .url("/portal/resources/v1/channel.jsp")
                .params("nodeId", "350")
                .params("imei", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .loader(getContext(), null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG,response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The "commonChannel" array becomes the new mList, replacing the
                            // previous list object.
                            mList = Utils.getJsonArrayList(jsonObject.optJSONArray("commonChannel"));
                            if (!ListUtils.isEmpty(mList)) {
                                try {
                                    for (int i = 0; i < mList.size(); i++) {
                                        // When a province has been stored, the areaType "1" entry
                                        // takes the stored province name and URL, so its tab and
                                        // fragment show that province.
                                        if ("1".equals(mList.get(i).optString("areaType")) && FrameWorkPreference.getCustomAppProfile("province").length() > 0) {
                                            mList.get(i).put("name", FrameWorkPreference.getCustomAppProfile("province"));
                                            mList.get(i).put("requestURL", FrameWorkPreference.getCustomAppProfile("province_requestURL"));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Tabs are built only from a non-empty list; a JSON parse error
                                // skips them.
                                setTabData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Failures and errors are ignored, which leaves the screen without tabs.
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

    /**
     * Runs each time the fragment becomes visible again, which is when the flags set by other
     * screens are checked.
     */
    @Override
    public void onSupportVisible() {//可见，进行相关数据相应的操作
        super.onSupportVisible();
        onLoadVisibleData();
    }

    private void onLoadVisibleData() {
        // At most one flag is handled per visit, in this priority order. Each handled flag is
        // cleared, so its work runs once.
        if (FrameWorkPreference.getAppFlag("fromChannel")) {
            FrameWorkPreference.setAppFlag("fromChannel", false);
            // Without tabs (the channel list failed or was empty) there is nothing to rebuild.
            if (mAdapter == null) {
                return;
            }
            // Rebuilds the order from the stored keys "channel0", "channel1" and so on, up to the
            // current list size. Example: channel0 = "12" and channel1 = "7" put the entry with
            // nodeId 12 first and nodeId 7 second. Entries not named by any key are dropped, and
            // an entry whose nodeId matches several keys is added once for each.
            List<JSONObject> mTempList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                for (int j = 0; j < mList.size(); j++) {
                    if (mList.get(j).optString("nodeId").equals(FrameWorkPreference.getCustomAppProfile("channel" + i))) {
                        try {
                            if ("1".equals(mList.get(j).optString("areaType")) && FrameWorkPreference.getCustomAppProfile("province").length() > 0) {
                                mList.get(j).put("name", FrameWorkPreference.getCustomAppProfile("province"));
                                mList.get(j).put("requestURL", FrameWorkPreference.getCustomAppProfile("province_requestURL"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mTempList.add(mList.get(j));
                    }
                }
            }
            // The list is cleared and refilled rather than replaced, so the mList object stays the
            // same.
            mList.clear();
            mList.addAll(mTempList);
            // Titles and fragments are rebuilt from the new order before the pager is repositioned
            // and the adapter is told that its data changed.
            initTabTitle();
            updateFragments(mList);
            mViewPager.setCurrentItem(currentTabIndex);
            mAdapter.notifyDataSetChanged();
        } else if (FrameWorkPreference.getAppFlag("fromProvince")) {
            // Only the name of the areaType "1" entry changes here. Its fragment is asked to
            // reload through provinceRefresh, and the tabs are rebuilt to show the new name.
            for (int i = 0; i < mList.size(); i++) {
                if ("1".equals(mList.get(i).optString("areaType")) && FrameWorkPreference.getCustomAppProfile("province").length() > 0) {
                    try {
                        mList.get(i).put("name", FrameWorkPreference.getCustomAppProfile("province"));
                        NewsFragment fragment = (NewsFragment) fragments.get(i);
                        fragment.provinceRefresh();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            initTabTitle();
            mViewPager.setCurrentItem(currentTabIndex);
            // This flag is cleared after the work, unlike the other two flags, which are cleared
            // first.
            FrameWorkPreference.setAppFlag("fromProvince", false);
        } else if (FrameWorkPreference.getAppFlag("fromPush")) {
            // Cleared before opening the detail screen, so coming back to this screen does not
            // open it again.
            FrameWorkPreference.setAppFlag("fromPush", false);
            updateDetailClick();
        }
    }

    /**
     * Reads the push payload stored in preferences and opens a screen based on pushType. "1" opens
     * the news detail; "2" and "3" open the video detail; "4" and "5" open the live detail; "6"
     * opens the web browser with share data. Any other value opens nothing.
     */
    private void updateDetailClick() {
        String pushType = FrameWorkPreference.getCustomAppProfile("pushType");
        String contId = FrameWorkPreference.getCustomAppProfile("contId");
        String url = FrameWorkPreference.getCustomAppProfile("url");
        String shareImageurl = FrameWorkPreference.getCustomAppProfile("shareImageurl");
        String shareTitle = FrameWorkPreference.getCustomAppProfile("shareTitle");
        String shareText = FrameWorkPreference.getCustomAppProfile("shareText");
        String shareType = FrameWorkPreference.getCustomAppProfile("shareType");
        if ("1".equals(pushType)) {
            Intent intent = new Intent(getContext(), NewsDetailActivity.class);
            intent.putExtra("contId", contId);
            // The content URL is built from the contId; a contId of "88", for example, gives
            // "/portal/resources/v1/content.jsp?contId=88".
            intent.putExtra("url", "/portal/resources/v1/content.jsp" + "?" + "contId=" + contId);
            intent.putExtra("image", "");
            mActivity.startActivity(intent);
        } else if ("2".equals(pushType)) {
            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
            intent.putExtra("contId", contId);
            intent.putExtra("url", "/portal/resources/v1/DBVideo.jsp" + "?" + "contId=" + contId);
            mActivity.startActivity(intent);

        } else if ("3".equals(pushType)) {
            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
            intent.putExtra("contId", contId);
            intent.putExtra("url", "/portal/resources/v1/DBVideo.jsp" + "?" + "contId=" + contId);
            mActivity.startActivity(intent);
        } else if ("4".equals(pushType)) {
            Intent intent = new Intent(getContext(), LiveDetailActivity.class);
            intent.putExtra("contId", contId);
            mActivity.startActivity(intent);
        } else if ("5".equals(pushType)) {
            Intent intent = new Intent(getContext(), LiveDetailActivity.class);
            intent.putExtra("contId", contId);
            mActivity.startActivity(intent);
        } else if ("6".equals(pushType)) {
            Intent intent = new Intent(getContext(), WebBrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", shareTitle);
            intent.putExtra("shareUrl", url);
            intent.putExtra("shareTitle", shareTitle);
            intent.putExtra("shareText", shareText);
            intent.putExtra("shareImageurl", shareImageurl);
            intent.putExtra("shareType", shareType);
            intent.putExtra("pushShare", true);
            intent.putExtra("contId", contId);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Applies the same per-entry rules as initTabFragment but clears fragments first. The
     * parameter shadows the field, and the only caller passes that same field.
     */
    private void updateFragments(List<JSONObject> mList) {
        fragments.clear();
        for (int i = 0; i < mList.size(); i++) {
            Bundle bundle = new Bundle();
            JSONObject obj = mList.get(i);
            if ("5".equals(obj.optString("modeType"))) {
                FrameWorkLogger.d(TAG, "----------------> url " + obj.optString("requestURL"));
                VideoFragment videoFragment = new VideoFragment();
                bundle.putInt("type", VideoFragment.INDEX_VIDEO);
                bundle.putString("url", obj.optString("requestURL"));
                videoFragment.setArguments(bundle);
                fragments.add(videoFragment);
            } else {
                bundle.putString("requestURL", obj.optString("requestURL"));
                bundle.putString("nodeId", obj.optString("nodeId"));
                bundle.putString("modeType", obj.optString("modeType"));
                bundle.putString("areaType", obj.optString("areaType"));
                bundle.putString("name", obj.optString("name"));
                bundle.putString("pageIndex", i + "");
                NewsFragment newsFragment = new NewsFragment();
                newsFragment.setArguments(bundle);
                fragments.add(newsFragment);
            }
        }
    }

    //service
    private boolean isBind = false;
    /**
     * Once the service is bound, gets it through its binder, logs the current step count and
     * registers a callback whose updates are only logged.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only if the binder handed back is a StepService.StepBinder.
            StepService stepService = ((StepService.StepBinder)service).getService();
            FrameWorkLogger.d(TAG,"--------> "+"  step    "+"目前步数==    "+stepService.getStepCount());
            stepService.registerCallback(new UpdateUiCallBack() {

                @Override
                public void updateUi(int stepCount) {
                    FrameWorkLogger.d(TAG, "--------> "+"step    "+"计步中== "+stepCount);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FrameWorkLogger.d(TAG,"--------> "+"step   "+"计步器服务断开==  "+name);
        }
    };

    /**
     * 绑定服务
     */
    private void setupService() {
        // The service is bound with BIND_AUTO_CREATE, which creates it if needed, and then also
        // started, so it keeps running after the unbind in onDestroy. isBind records whether the
        // bind succeeded.
        FrameWorkLogger.d("step--","计步器初始化开始==");
        // getActivity() returns null once the fragment is detached; in that case nothing is bound
        // or started.
        Activity mActivity = getActivity();
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, StepService.class);
            isBind = mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            mActivity.startService(intent);
        }
    }

    /**
     * Unbinds only when the bind succeeded, because Android throws IllegalArgumentException when
     * unbinding a connection that is not bound.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消服务绑定
        if (isBind && mActivity != null)
            mActivity.unbindService(conn);
    }
}
