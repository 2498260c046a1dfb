/*
 * Holds the arguments of one news tab and picks its layout from modeType. onCreate copies the
 * arguments into fields. provinceRefresh reloads from a stored province URL for multi-city tabs
 * when the fromProvince flag is set.
 */
package com.calnolor.framework.core.business.main.index.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.Timer;

/*
 * 新闻进入tabfragment
 */
public class NewsTabFragment extends LazyFragment {

    private XRefreshView mRefreshView;
    private RecyclerView mRecyclerView;

    private boolean readMode = false;//阅读模式
    private Timer timer = new Timer();
    private String nodeId;

    private String modeType;
    private String requestURL;
    private String areaType = "0";
    private String name = "";
    private String pageIndex = "0";
    private String nextPageURL = null;//用于判断是否还有下一页

    //刷新类型
    private int refreshType = 1;

    private static final String TAG = "NewsTabFragment";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * 初始化所有属性
     */
    private void initData() {
        readMode = FrameWorkPreference.getAppFlag("readMode");
        readMode = FrameWorkPreference.getAppFlag("readMode");
        Bundle bundle = getArguments();
        modeType = bundle != null ? bundle.getString("modeType") : "";
        requestURL = bundle != null ? bundle.getString("requestURL") : "";
        try {
            areaType = bundle != null ? bundle.getString("areaType") : "";
            name = bundle != null ? bundle.getString("name") : "";
            pageIndex = bundle != null ? bundle.getString("pageIndex") : "";
            if ("100".equals(pageIndex)) {
                nextPageURL = requestURL;
            }
        } catch (Exception e) {
            areaType = "0";
        }
    }


    @Override
    protected int getLayoutId() {
        // Types "1", "3", "4" and any unlisted value use fragment_tab_news; only "2" gets
        // fragment_tab_news_other. modeType must be set by initData before this runs, since
        // switching on a null String throws.
        switch (modeType) {
            case "1":
            case "3":
            case "4":
                return R.layout.fragment_tab_news;
            case "2":// 新闻列表
                return R.layout.fragment_tab_news_other;
            default:
                return R.layout.fragment_tab_news;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Acts only for areaType "1" after a city was chosen; the stored province_requestURL replaces
     * the argument URL, refreshType is reset to 1, and the timer is cancelled.
     */
    @SuppressLint("NewApi")
    public void provinceRefresh() {
        if ("1".equals(areaType) && FrameWorkPreference.getAppFlag("fromProvince")) {
            requestURL = FrameWorkPreference.getCustomAppProfile("province_requestURL");
            refreshType = 1;
            // mRefreshView is never assigned in this class, so the refresh starts only when a
            // view has been set. The request below then starts from the province URL after it is
            // rewritten to modeType=1.
            if (mRefreshView != null) {
                mRefreshView.startRefresh();
            }
            if (timer != null) {
                timer.cancel();
            }
            // Every "modeType=2" in the URL becomes "modeType=1", e.g. "...?modeType=2&id=5" turns
            // into "...?modeType=1&id=5".
            if (requestURL.contains("modeType=2")) {
                requestURL = requestURL.replace("modeType=2", "modeType=1");
            }
            requestNewsList(true);

        }
    }

    /**
     * Called with true from provinceRefresh to mark a first-page request.
     */
    private void requestNewsList(boolean b) {


    }
}
