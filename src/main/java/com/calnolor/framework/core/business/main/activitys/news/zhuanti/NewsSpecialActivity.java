/*
 * Shows a topic page whose list holds grouped items under a header with the topic image, title and
 * short description. onCreate adds a version parameter to the request URL from the Intent,
 * measures the screen width, sets up the views and posts the first page through initData.
 * Pull-to-refresh reloads the first page, while MyScrollChange asks initData for the page named by
 * nextPageURL. Each successful reply replaces nextPageURL, and a next-page request that does not
 * succeed puts its URL back. The share button logs an event and opens ShareActivity for a result;
 * result code 3 from it opens the QR share screen with the same share fields.
 */
package com.calnolor.framework.core.business.main.activitys.news.zhuanti;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.umeng.socialize.UMShareAPI;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.adapter.NewsClassifyAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.NavigationBarUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSpecialActivity extends BaseActivity {

    /**
     * First-page URL, with "&v=" and the version code appended in onCreate; every pull-to-refresh
     * posts it again.
     */
    private String requestURL = "";

    private LinearLayout layBack;
    private LinearLayout layShare;
    private AppCompatTextView txtTitle;
    private View viewStatus;
    private ImageView image;
    private TextView shortDesc;

    private NewsAdapter mNewsAdapter;
    private XRefreshView mRefreshView;
    private CustomGifHeader mCustomGifHeader;

    /**
     * This same instance is held by NewsClassifyAdapter, so clearing or adding to it in initData
     * changes what the list shows after notifyDataSetChanged.
     */
    private List<JSONObject> mNewsList = new ArrayList<>();
    private boolean isFirst = true;
    /**
     * Empty or null makes a next-page call to initData return without posting; it is set to null
     * while a next-page request is in flight.
     */
    private String nextPageURL = "";
    /**
     * Share fields, overwritten by every successful reply and read by both the share button and
     * qrShare.
     */
    private String shareURL = "";
    private String shareImageURL = "";
    private String shareDesc = "";
    private String shareTitelc = "";
    private String imageUrl = "";

    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * Screen width from BaseTools, used as both the target width and height when the header image
     * loads.
     */
    private int mScreenWidth = 0;
    private View navigationBar;
    private View mBannerHeadView;
    private RecyclerView rv_news_list;
    /**
     * Node id and server time from the latest successful reply; logRecord sends them, and until
     * the first reply they are empty strings.
     */
    private String report_nodeId = "";
    private String report_time = "";
    private NewsClassifyAdapter newsClassifyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_zhuanti_detail_main);
        try {
            requestURL = getIntent().getStringExtra("requestURL") ;
            // The version is appended with "&", which expects the URL to already carry a query
            // string, e.g. "list?id=5" becomes "list?id=5&v=" followed by the code.
            requestURL = requestURL + "&v=" + Utils.getVerCode(mActivity);
            FrameWorkLogger.d("@@##","++++++++++" + requestURL  );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Measured before initData so the first reply can size the header image.
        mScreenWidth = BaseTools.getWindowsWidth(this);

        initView();
        initData(true);
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        viewStatus = findViewById(R.id.view_status);
        layBack = (LinearLayout) findViewById(R.id.lay_back);
        layShare = (LinearLayout) findViewById(R.id.lay_share);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        rv_news_list = (RecyclerView) findViewById(R.id.rv_news_list);
        mRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);

        initStatusView();
        initNavigationBarView();
        initRefreshView();
        initEvent();//点击与xrefreshview事件处理

    }

    private void initNavigationBarView() {
        // The bottom spacer keeps its layout height when the device has no navigation bar;
        // otherwise it takes the bar's height.
        boolean isHave = NavigationBarUtils.checkDeviceHasNavigationBar(mActivity);
        if (isHave){
            ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
            layoutParams.height = NavigationBarUtils.getNavigationBarHeight(mActivity);
            navigationBar.setLayoutParams(layoutParams);
        }
    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);

        ViewGroup.LayoutParams lp = viewStatus.getLayoutParams();  //取控件当前的布局参数
        lp.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(lp);
    }

    private void initRefreshView() {

        // The adapter is given mNewsList itself, so initData fills the list without handing it a
        // new one.
        newsClassifyAdapter = new NewsClassifyAdapter(this,mNewsList, this);

        // The adapter inflates the header and returns it; the header's image and short-description
        // views are filled by the first-page reply.
        mBannerHeadView = newsClassifyAdapter.setHeaderView(R.layout.news_zhuanti_headview, rv_news_list);
        image = mBannerHeadView.findViewById(R.id.image);
        shortDesc = mBannerHeadView.findViewById(R.id.shortDesc);
        // 焦点设定
        mBannerHeadView.setFocusable(true);
        mBannerHeadView.setFocusableInTouchMode(true);
        mBannerHeadView.requestFocus();

        // Pull-up loading is enabled, but next pages are requested by MyScrollChange; onLoadMore
        // only marks loading complete when offline.
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setPinnedTime(1000);

        mRefreshView.setMoveForHorizontal(true);
        mCustomGifHeader = new CustomGifHeader(this);
        mRefreshView.setCustomHeaderView(mCustomGifHeader);

        rv_news_list.setLayoutManager(new LinearLayoutManager(this));
        rv_news_list.setAdapter(newsClassifyAdapter);
        rv_news_list.addOnScrollListener(new NewsSpecialActivity.MyScrollChange());//列表滑动加载下一页


    }

    public void doBack() {
        FrameWorkLogger.d("@@##","finish++++++++++");
        finish();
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
                // Logs event type 7 before opening the share screen; the outcome of the log
                // request is ignored.
                logRecord(7);
                Intent intent = new Intent(NewsSpecialActivity.this, ShareActivity.class);
                intent.putExtra("shareURL", shareURL.replaceAll("https","http"));
                intent.putExtra("shareImageURL", shareImageURL);
                intent.putExtra("title", shareTitelc);
                intent.putExtra("text", shareDesc);
                intent.putExtra("from","setting");
                // Request code 0 routes the result back to onActivityResult, where result code 3
                // opens the QR share screen.
                startActivityForResult(intent,0);
            }
        });

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the refresh ends in a failed state and the list is kept; online, the
                // first page is reloaded and its reply replaces the list.
                if (!NetUtils.isNetAvailable(NewsSpecialActivity.this)) {
                    mRefreshView.stopRefresh(false);
                    Toast.makeText(NewsSpecialActivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                } else {
                    initData(true);
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                if (!NetUtils.isNetAvailable(NewsSpecialActivity.this)) {
                    mRefreshView.setLoadComplete(true);
                }
            }
        });
    }


    /**
     * Only true reloads the header and clears the list; false posts nextPageURL. The parameter
     * shadows the isFirst field.
     */
    private void initData(final boolean isFirst) {
        final String requsetURL;
        if (isFirst){
            requsetURL = requestURL;
        }else{
            // MyScrollChange does not check for a next page, so this guard is what stops a bottom
            // scroll on the last page from posting anything.
            if (nextPageURL == null || nextPageURL.isEmpty()) {
                return;
            }
            requsetURL = nextPageURL;
            // Cleared while the request is in flight, so another bottom scroll returns at the
            // guard instead of posting the same page twice; every path below that does not store a
            // new value restores it, except a JSONException.
            nextPageURL = null;
        }

        RestClient.builder()
                .url(requsetURL)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            final JSONObject resultJsonobj = new JSONObject(response);
                            // 验证返回数据
                            if (resultJsonobj.optString("resultCode").equals("0000")) {
                                shareTitelc = resultJsonobj.optString("shareTitle");
                                shareImageURL = resultJsonobj.optString("shareImageURL");
                                shareURL = resultJsonobj.optString("shareURL");
                                shareDesc = resultJsonobj.optString("shareDesc");
                                // The header image URL and the log fields are kept from every
                                // successful reply, including later pages.
                                imageUrl = resultJsonobj.optString("imageURL_top");
                                report_nodeId = resultJsonobj.optString("nodeId");
                                report_time = resultJsonobj.optString("systemTime");

                                if (isFirst){
                                    // 判断是不是首次加载，负责为header赋值
                                    txtTitle.setText(resultJsonobj.optString("name"));
                                    GlideUtils.loadSimpleTargetBitmap(mActivity,image,
                                            resultJsonobj.optString("imageURL_top"),mScreenWidth,mScreenWidth,30);
                                    shortDesc.setText(resultJsonobj.optString("shortDesc"));
                                    // Clearing only on the first page makes a refresh replace the
                                    // old items instead of adding to them.
                                    mNewsList.clear();

                                }

                                // Items come from the reply's classifyList key and go into the
                                // same list the adapter holds.
                                Utility.addJSONArray2List(resultJsonobj.optJSONArray("classifyList"), mNewsList);
                                FrameWorkLogger.d("@@##","1234++++++++++" + String.valueOf(mNewsList) );
                                // After a next page, the adapter is notified whenever the list
                                // holds at least one item; a first page always notifies, so a
                                // refresh that returns nothing still updates the screen.
                                if (isFirst || mNewsList.size() > 0) {
                                    newsClassifyAdapter.notifyDataSetChanged();
                                }
                                // A missing key yields an empty string through optString, so the
                                // next next-page call returns at the guard.
                                nextPageURL = resultJsonobj.optString("nextPageURL");
                            } else {
                                // Shows the server's resultMsg. For a next-page request, the URL
                                // that was used is put back so the next bottom scroll retries it,
                                // and the return skips the shared stopRefresh below.
                                Toast.makeText(NewsSpecialActivity.this, resultJsonobj.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                                // A non-success result code stops the refresh indicator and
                                // returns.
                                if (!isFirst) nextPageURL = requsetURL;
                                mRefreshView.stopRefresh();
                                return;
                            }
                        } catch (JSONException exception) {
                            // TODO 异常处理
                            exception.printStackTrace();
                        }
                        // Reached after a successful reply and after a JSONException, which is
                        // only printed.
                        mRefreshView.stopRefresh();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // TODO 找不到页面
                        if (!isFirst) nextPageURL = requsetURL;
                        // For a next-page request, the URL was restored just above so a later
                        // bottom scroll retries it; a failed first page only stops the indicator.
                        mRefreshView.stopRefresh();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // TODO 网络错误
                        if (!isFirst) nextPageURL = requsetURL;
                        // Errors that carry a code and message get the same handling as onFailure.
                        mRefreshView.stopRefresh();
                    }
                })
                .build()
                .post();
    }

    /**
     * Fires a next-page load when scrolling stops with the last item fully visible after a
     * downward scroll; the existence of a next page is checked in initData, so the network check
     * and load-complete reset still run on the last page.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {

        //标记手势滑动中
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {//判断是否停止滑动
                // With 21 items the last position is 20, so this passes only when position 20 is
                // completely on screen and the last scroll moved down.
                if (manager.findLastCompletelyVisibleItemPosition() == (manager.getItemCount()-1) && isSlidingToLast) {
                    if (!NetUtils.isNetAvailable(NewsSpecialActivity.this)) {
                        mRefreshView.setLoadComplete(true);
                        Toast.makeText(NewsSpecialActivity.this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    }else {
                        mRefreshView.setLoadComplete(false);
                        initData(false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Follows the sign of the latest scroll delta: true after dy > 0, false after an
            // upward move or none.
            if (dy > 0) {
                //当前状态为手指带动屏幕滑动
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }




    //获取指定资源的宽,高
    public static int[] computeWH(Resources resources, int resId){
        // Returns {width, height}, which is {0, 0} when resources is null; otherwise the resource
        // is decoded and wrapped in a BitmapDrawable, and its intrinsic width and height are
        // reported.
        int[] wh = new int[2];
        wh[0] = 0;
        wh[1] = 0;
        if(resources == null) {
            return wh;
        }
        //创建一个bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        BitmapDrawable drawable = new BitmapDrawable(resources,bitmap);
        wh[0] = drawable.getIntrinsicWidth();
        wh[1] = drawable.getIntrinsicHeight();
        FrameWorkLogger.d("@@##","wh[0]+++" + wh[0] + "+++wh[1]+++"+wh[1] );
        return wh;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 3 starts the QR share, and every result, that one
        // included, is still forwarded to UMShareAPI.
        if (requestCode == 0 && resultCode == 3){
            qrShare();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    private void qrShare(){
        // Passes the same share fields as the share button, with https turned into http; because
        // it also uses request code 0, a result code 3 from this screen would start qrShare again.
        Intent intent = new Intent(this,ShareQRImageActivity.class);
        intent.putExtra("shareURL", shareURL.replaceAll("https","http"));
        intent.putExtra("shareImageURL", shareImageURL);
        intent.putExtra("title", shareTitelc);
        intent.putExtra("text", shareDesc);
        startActivityForResult(intent,0);
    }

    public int dpToPx(int dp) {
        // Scales by display density and rounds, e.g. 10 dp at density 2.75 gives 27.5, which
        // rounds to 28.
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }


    private void logRecord(int type) {
        // Posts a count record with the event type as 'ca', the stored device id and the latest
        // node id and server time; the content fields are sent as empty strings, and all three
        // callbacks are empty, so the result is never reported.
        RestClient.builder()
                .url("/portal/logRecord/count")
                .params("cpId", "")
                .params("contId", "")
                .params("ca", String.valueOf(type))
                .params("pl", "1")
                .params("uuid", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("n_id", report_nodeId)
                .params("ch_id", "")
                .params("disp_time", report_time)
                .params("cont_type", "")
                .params("vType", Utils.getVerCode(mActivity))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                    }
                })
                .failure(new IFailure() {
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

}
