/*
 * Shows a paged list of articles for one topic. onCreate reads the first-page URL from the
 * launching Intent, builds the header and list views, and then posts the first page. initData is
 * the single loader for both paths: pull-to-refresh loads the first page and replaces the list,
 * while MyScrollChange loads the stored next page and adds it to the list. Each successful reply
 * overwrites the share fields and nextPageURL, and the scroll listener reads nextPageURL to decide
 * whether another page exists. Every reply path, whether success, server error code, bad JSON,
 * failure or error, ends by stopping the refresh indicator.
 */
package com.calnolor.framework.core.business.main.activitys.news.zhuanti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreZhuantiActivity extends BaseActivity {


    /**
     * First-page URL from the 'requestURL' extra; every pull-to-refresh posts this same value
     * again.
     */
    private String requestURL = "";

    private LinearLayout layBack;
    private LinearLayout layShare;
    private AppCompatTextView txtTitle;
    private View viewStatus;
    private ImageView image;
    private NewsAdapter mNewsAdapter;
    private XRefreshView mRefreshView;


    /**
     * This same instance is handed to NewsAdapter and is never reassigned, so initData changes it
     * in place and then notifies the adapter.
     */
    private List<JSONObject> mNewsList = new ArrayList<>();
    private boolean isFirst = true;
    /**
     * Empty or null stops MyScrollChange from requesting another page; a failed or errored
     * next-page request puts back the URL it used.
     */
    private String nextPageURL = "";
    /**
     * Share fields, overwritten by every successful reply (first or later page) and read when the
     * share button builds its Intent.
     */
    private String shareURL = "";
    private String shareImageURL = "";
    private String shareDesc = "";
    private String shareTitelc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_zhuanti_detail_main);
        requestURL = getIntent().getStringExtra("requestURL");
        FrameWorkLogger.d("@@##","++++++++++" + requestURL  );
        // Views must exist before initData(true), because its success callback writes to the
        // title, the header image and the adapter.
        initView();
        initData(true);
    }

    private void initView() {
        viewStatus = findViewById(R.id.view_status);

        layBack = (LinearLayout) findViewById(R.id.lay_back);
        layShare = (LinearLayout) findViewById(R.id.lay_share);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        RecyclerView rv_news_list = (RecyclerView) findViewById(R.id.rv_news_list);
        mRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        layShare.setVisibility(View.GONE);

        mNewsAdapter = new NewsAdapter(this,mNewsList);
       // The adapter inflates the header layout and returns it; its image view is kept so the
       // first reply can load the top image into it.
       View headView = mNewsAdapter.setHeaderView(R.layout.news_zhuanti_headview_more, rv_news_list);
        image = headView.findViewById(R.id.image);

        // Pull-up loading and auto load-more are switched on, but pages are actually requested by
        // MyScrollChange; onLoadMore only marks loading complete when offline.
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);

        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setCustomHeaderView(new CustomGifHeader(this));

        initStatusView();
        initEvent();
        rv_news_list.setLayoutManager(new LinearLayoutManager(this));

        rv_news_list.setAdapter(mNewsAdapter);
        // This listener is what triggers next-page loads, based on nextPageURL and the scroll
        // direction.
        rv_news_list.addOnScrollListener(new MoreZhuantiActivity.MyScrollChange());


    }



    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
            // The spacer view is resized to the status bar height so the content starts below the
            // translucent status bar.
            ViewGroup.LayoutParams lp = viewStatus.getLayoutParams();  //取控件当前的布局参数
            lp.height = Utils.getStatusBarHeight(mActivity);
            viewStatus.setLayoutParams(lp);
    }

    private void initEvent() {
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreZhuantiActivity.this, ShareActivity.class);
                intent.putExtra("shareURL", shareURL.replaceAll("https","http"));
                intent.putExtra("shareImageURL", shareImageURL);
                intent.putExtra("title", shareTitelc);
                intent.putExtra("text", shareDesc);

                intent.putExtra("from",
                        "setting");
                startActivity(intent);
            }
        });
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh ends in a failed state and the current list is kept;
                // online, the first page is reloaded, and a successful reply clears the list
                // before refilling it.
                if (!NetUtils.isNetAvailable(MoreZhuantiActivity.this)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(MoreZhuantiActivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                } else {
                    initData(true);
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Online, nothing is requested here; paging is done by MyScrollChange.
                if (!NetUtils.isNetAvailable(MoreZhuantiActivity.this)) {
                    mRefreshView.setLoadComplete(true);
                }
            }
        });
    }


    /**
     * The parameter shadows the isFirst field, so only the argument picks the mode: true posts
     * requestURL and rebuilds the header, false posts the stored nextPageURL.
     */
    private void initData(final boolean isFirst) {
        final String requsetURL;
        if (isFirst){
            requsetURL = requestURL;
        }else{
            requsetURL = nextPageURL;
            // The stored next page is cleared before posting, so a second scroll to the bottom
            // before the reply arrives is skipped instead of posting the same page twice.
            nextPageURL = null;
        }

        RestClient.builder()
                .url(requsetURL)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A reply that is not valid JSON throws JSONException; the exception
                            // is only printed, and control falls through to stopRefresh at the
                            // end.
                            final JSONObject resultJsonobj = new JSONObject(response);
                            // 验证返回数据
                            if (resultJsonobj.optString("resultCode").equals("0000")) {
                                // The share fields are refreshed by every successful page, so a
                                // later page overwrites the values from the first.
                                shareTitelc = resultJsonobj.optString("shareTitle");
                                shareImageURL = resultJsonobj.optString("shareImageURL");
                                shareURL = resultJsonobj.optString("shareURL");
                                shareDesc = resultJsonobj.optString("shareDesc");
                                if (isFirst){

                                    // Only the first page fills the header; the title comes from
                                    // the 'name' extra rather than from the reply, and the list is
                                    // cleared so a refresh replaces the old items.
                                    String name = getIntent().getStringExtra("name");

                                    txtTitle.setText(name);
                                    GlideUtils.loadBitmap(MoreZhuantiActivity.this, image, resultJsonobj.optString("imageURL_top"));

                                    mNewsList.clear();
                                }

                                // The reply's articleList is handed to Utility.addJSONArray2List
                                // together with the same list the adapter shows.
                                Utility.addJSONArray2List(resultJsonobj.optJSONArray("articleList"), mNewsList);
                                FrameWorkLogger.d("@@##","++++++++++" + String.valueOf(mNewsList) );
                                // An empty next page leaves the adapter un-notified; a first
                                // page always notifies, so a cleared list is shown as empty.
                                if (isFirst || mNewsList.size() > 0) {
                                    mNewsAdapter.notifyDataSetChanged();

                                }
                                // Stored only after the list update. A missing key gives an empty
                                // string through optString, which the scroll listener treats as
                                // having no further page.
                                nextPageURL = resultJsonobj.optString("nextPageURL");
                            } else {
                                // Shows the server's resultMsg and stops the indicator; the return
                                // skips the shared stopRefresh below so it is not called a second
                                // time.
                                Toast.makeText(MoreZhuantiActivity.this, resultJsonobj.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                                mRefreshView.stopRefresh();
                                return;
                            }
                        } catch (JSONException exception) {
                            // TODO 异常处理
                            exception.printStackTrace();
                        }
                        mRefreshView.stopRefresh();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // TODO 找不到页面
                        if (!isFirst && nextPageURL == null) {
                            // A failed next-page request restores its URL only if nothing replaced
                            // it in the meantime, so the next scroll to the bottom retries the
                            // same page; a first-page failure leaves nextPageURL untouched.
                            nextPageURL = requsetURL;
                        }
                        mRefreshView.stopRefresh();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // TODO 网络错误
                        if (!isFirst && nextPageURL == null) {
                            // Errors that carry a code and message are handled the same way as
                            // onFailure.
                            nextPageURL = requsetURL;
                        }
                        mRefreshView.stopRefresh();
                    }
                })
                .build()
                .post();
    }

    /**
     * Requests the next page once scrolling stops with the last item fully visible, the last
     * movement was downward, and a next-page URL is stored.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {

        //标记手势滑动中
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//判断是否停止滑动
                // getItemCount()-1 is the last adapter position; with 11 items, for example, the
                // check passes only when position 10 is completely visible.
                if (manager.findLastCompletelyVisibleItemPosition() == (manager.getItemCount() - 1) && isSlidingToLast
                        && !TextUtils.isEmpty(nextPageURL)) {
                    // Offline, loading is marked complete and a toast is shown; online, the
                    // load-complete state is reset before the next page is posted.
                    if (!NetUtils.isNetAvailable(MoreZhuantiActivity.this)) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(MoreZhuantiActivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    } else {
                        mRefreshView.setLoadComplete(false);
                        initData(false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Tracks the sign of the latest scroll delta: true after a downward move (dy > 0),
            // false after an upward move or no movement.
            if (dy > 0) {
                //当前状态为手指带动屏幕滑动
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }

}
