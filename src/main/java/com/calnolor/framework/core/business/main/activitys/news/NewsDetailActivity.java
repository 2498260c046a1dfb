/*
 * Shows one news article with its comments, recommended items and related links, and handles
 * liking, favoriting, commenting, sharing and pinch-to-resize text. initView sets up data, views,
 * the status bar, defaults, an RxBus subscription and click listeners, then starts a refresh whose
 * listener requests the article from the intent's url. A successful article response fills the
 * share, report and content fields first, because the comment list, the favorite check and the
 * visit log then reuse the contId and cpId read from it. Comments load ten per page into an
 * adapter whose header is the article view, replacing the list on reload and appending on
 * load-more. A Handler passed to HtmlSpanner and ClickLinkMovementMethod takes messages 1 to 4:
 * image URLs, image taps, and pinch deltas that become a stored font grade.
 */
package com.calnolor.framework.core.business.main.activitys.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.blankj.utilcode.util.ToastUtils;
import com.taobao.accs.init.Launcher_InitAccs;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.FontSizeHelper;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.ModifyFontSizeDialog;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.news.adapter.NewsDtailCommentAdapter;
import com.calnolor.framework.core.business.main.activitys.news.adapter.NewsLinkAdapter;
import com.calnolor.framework.core.business.main.activitys.news.bean.CommentBean;
import com.calnolor.framework.core.business.main.activitys.news.htmlspanner.ClickLinkMovementMethod;
import com.calnolor.framework.core.business.main.activitys.news.htmlspanner.HtmlSpanner;
import com.calnolor.framework.core.business.main.activitys.news.htmlspanner.MyImageSpan;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsAdapter;
import com.calnolor.framework.core.business.main.index.refresh.CustomGifHeader;
import com.calnolor.framework.core.business.main.index.refresh.NoMoreDataFooterView;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.uMengThirdParty.ShareUtils;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.DrawableUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.NetUtils;
import com.calnolor.framework.core.business.util.Utility;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.GoodView;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.SharePreferencesUtils;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.audio.WDTAudioView;
import com.calnolor.player.util.FrameWorkLogger;
import com.calnolor.player.util.WDTVideoUtils;
import com.calnolor.player.video.WDTVideoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewsDetailActivity";

    private View viewStatus;
    /**
     * The share fields start as empty strings and are replaced by addDetailData; the share
     * intents, the player and the share calls read them from there.
     */
    private String shareURL = "";
    private String shareImageURL = "";
    private String shareDesc = "";
    private AppCompatTextView txtTitle;
    private LinearLayout layBack;
    private TextView txtBottomCollect;
    private TextView txtBottomLike;
    private TextView txtBottomRemark;
    private LinearLayout layBottomBack;
    private EditText edtBottomRemark;
    private LinearLayout layBottomShare;
    private XRefreshView mRefresh;
    private RecyclerView mRecyclerView;
    private NewsDtailCommentAdapter commentAdapter;
    private List<CommentBean> commentList;
    /**
     * Zero-based comment page; a request for page n covers items n*10 to n*10+9.
     */
    private int mCurPage = 0;
    /**
     * Chooses how the next comment response is applied: true clears commentList and refills it,
     * false appends to it.
     */
    private boolean isComUpdate = false;
    private LinearLayout layoutContent;
    private TextView txtContentTitle;
    private ImageView imgPeople;
    private TextView txtContentTime;
    private TextView tvNewsReadNumber;
    private TextView txtContentAuthor;
    private TextView txtContentAuthorName;
    private WDTVideoView wdVideoView;
    private WDTAudioView wdAudioView;
    private TextView txtContent;
    private GoodView mGoodView;
    /**
     * Set after a successful like; onClick then stops sending like requests for the rest of this
     * screen's life.
     */
    private boolean haveZan = false;
    /**
     * Picks between cancelCollection and collection in onClick; isfavorita, collection and
     * cancelCollection all update it.
     */
    private boolean isfavorite = false;
    private SendDetailCommentDialog sendDetailCommentDialog;
    private LinearLayout layoutLink;
    private RecyclerView mRecyclerViewLink;
    private LinearLayout layoutRecommend;
    private RecyclerView mRecyclerViewRecommend;
    private NewsAdapter mNewsAdapter;
    private NewsLinkAdapter mNewsLinkAdapter;
    private List<JSONObject> mNewsList, mLinkList;

    private HtmlSpanner htmlSpanner;

    /**
     * Lets parsingTextContent render the quick placeholder version of the body only on the first
     * article load; later refreshes rely on dealHtmlSpanner alone.
     */
    private boolean first = true;
    /**
     * imgList collects image URLs in arrival order; imgListTo is a static copy handed to
     * ImgPreviewActivity, so it is shared by every instance of this activity, and both back
     * buttons clear it.
     */
    private ArrayList<String> imgList;
    public static ArrayList<String> imgListTo;
    /**
     * url is the request address for the article; contId arrives through the intent and is then
     * overwritten by the value in the article response.
     */
    private String cpId, contId, url, image, referer;
    private String statusTitle;
    private String mContName;
    /**
     * The three report fields are filled by addDetailData and sent with every logRecord call.
     */
    private String reportNodeId;
    private String reportChannelId;
    private String reportTime;

    private String videoImageURL;
    private String mPlayUrl;

    private LinearLayout layoutShare;
    private TextView txtWx;
    private TextView txtWxCircle;
    private TextView txtWb;
    private TextView txtQrCode;
    private ModifyFontSizeDialog mFontDialog;
    private LinearLayout layoutRemark;

    private RelativeLayout rlStatus;
    /**
     * A single-thread executor created anew by each dealHtmlSpanner call; onDestroy shuts down the
     * most recent one.
     */
    private ScheduledExecutorService scheduled;

    /**
     * Font grade, 0 to 4 as produced by getGradeByGesture, persisted under the key
     * "fontSizeGrade".
     */
    private int curFontSizeGrade = 0;
    /**
     * Accumulated pinch distance, clamped to minDist..maxDist (0..100); every 20 units is one font
     * grade, and initGestureByGrade resets it from the stored grade.
     */
    private int mTotalDist = 13;
    /**
     * Last pinch delta received through the handler; it is subtracted from or added to mTotalDist.
     */
    private float scale = 5;
    private int maxDist = 100;
    private int minDist = 0;
    private int tempValue;
    private SharedPreferences mSharedPreferences;
    private CompositeDisposable compositeDisposable;
    private ImageView imgTop;

    @Override
    protected int getContentView() {
        return R.layout.activity_detail_news;
    }

    @Override
    protected void initView() {
        mGoodView = new GoodView(mActivity);
        // initData must run before initFindView because initRecyclerView hands commentList,
        // mNewsList and mLinkList to their adapters, and setDefaultData reads statusTitle taken
        // from the intent here. loadData runs last so the refresh listener is already installed
        // when startRefresh fires.
        initData();
        initFindView();
        initStatusView();
        setDefaultData();
        initEvent();
        initListener();
        loadData();
    }

    private void initData() {
        imgList = new ArrayList<>();
        imgListTo = new ArrayList<>();
        commentList = new ArrayList<>();
        mNewsList = new ArrayList<>();
        mLinkList = new ArrayList<>();

        // HtmlSpanner gets the text width available to the body (screen width minus 26dp) and the
        // handler through which image URLs and taps come back.
        htmlSpanner = new HtmlSpanner(this, DisplayUtils.getWidth(mActivity) - DisplayUtils.dpToPx(mActivity, 26), handler);

        FrameWorkPreference.setAppFlag("pushA", true);

        // Intent extras: contId keys the comment, like and favorite requests, url is the article
        // endpoint, and title fills the top bar if not empty.
        contId = getIntent().getStringExtra("contId");
        url = getIntent().getStringExtra("url");
        image = getIntent().getStringExtra("image");
        referer = getIntent().getStringExtra("referer");
        statusTitle = getIntent().getStringExtra("title");
    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        layBack = (LinearLayout) findViewById(R.id.lay_back);
        layBottomBack = (LinearLayout) findViewById(R.id.lay_bottom_back);
        layBottomShare = (LinearLayout) findViewById(R.id.lay_bottom_share);
        txtBottomCollect = (TextView) findViewById(R.id.txt_bottom_collect);
        txtBottomLike = (TextView) findViewById(R.id.txt_bottom_like);
        txtBottomRemark = (TextView) findViewById(R.id.txt_bottom_remark);
        edtBottomRemark = (EditText) findViewById(R.id.edt_bottom_remark);
        mRefresh = (XRefreshView) findViewById(R.id.refresh_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        layoutContent = (LinearLayout) findViewById(R.id.lay_content);
        txtContentTitle = (TextView) findViewById(R.id.txt_content_title);
        imgPeople = (ImageView) findViewById(R.id.img_people);
        txtContentTime = (TextView) findViewById(R.id.txt_content_time);
        tvNewsReadNumber = findViewById(R.id.tv_news_read_number);
        txtContentAuthor = (TextView) findViewById(R.id.txt_content_author);
        txtContentAuthorName = (TextView) findViewById(R.id.txt_content_author_name);
        wdVideoView = (WDTVideoView) findViewById(R.id.wd_video_view);
        wdAudioView = (WDTAudioView) findViewById(R.id.wd_audio_view);
        txtContent = (TextView) findViewById(R.id.txt_content);
        layoutRecommend = (LinearLayout) findViewById(R.id.lay_recommend);
        mRecyclerViewRecommend = (RecyclerView) findViewById(R.id.recycler_view_recommend);
        layoutLink = (LinearLayout) findViewById(R.id.layout_link);
        mRecyclerViewLink = (RecyclerView) findViewById(R.id.recycler_view_link);
        layoutShare = (LinearLayout) findViewById(R.id.layout_share);
        txtWx = (TextView) findViewById(R.id.txt_wx);
        txtWxCircle = (TextView) findViewById(R.id.txt_wx_circle);
        txtWb = (TextView) findViewById(R.id.txt_wb);
        txtQrCode = (TextView) findViewById(R.id.txt_qr_code);
        layoutRemark = (LinearLayout) findViewById(R.id.lay_remark);
        imgTop = (ImageView) findViewById(R.id.img_top);

        // Must follow the findViewById calls above, because the adapters take layoutContent as
        // header and the refresh view must already be bound.
        initRecyclerView();
    }

    /**
     * 初始化RecyclerView布局内容
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        commentAdapter = new NewsDtailCommentAdapter(mActivity, commentList);
        commentAdapter.setCustomLoadMoreView(new NoMoreDataFooterView(mActivity));
        // The article view becomes the adapter header, so the body scrolls together with the
        // comments and the first comment sits at adapter position 1, which locateToComment relies
        // on.
        commentAdapter.setHeaderView(layoutContent, mRecyclerView);
        mRecyclerView.setAdapter(commentAdapter);

        // Drives the back-to-top button from the scroll position.
        mRecyclerView.addOnScrollListener(new MyScrollChange());

        mRecyclerViewRecommend.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewRecommend.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewRecommend.setHasFixedSize(true);
        mNewsAdapter = new NewsAdapter(mActivity, mNewsList);
        mRecyclerViewRecommend.setAdapter(mNewsAdapter);

        mRecyclerViewLink.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewLink.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewLink.setHasFixedSize(true);
        mNewsLinkAdapter = new NewsLinkAdapter(mActivity, mLinkList);
        mRecyclerViewLink.setAdapter(mNewsLinkAdapter);

        initRefreshView();
    }

    /**
     * 初始化，下拉刷新
     */
    private void initRefreshView() {
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setAutoRefresh(false);
        mRefresh.setPullLoadEnable(true);
        mRefresh.setAutoLoadMore(true);
        mRefresh.setPinnedTime(1500);
        mRefresh.setMoveForHorizontal(true);

        mRefresh.setCustomHeaderView(new CustomGifHeader(mActivity));
        mRefresh.enableReleaseToLoadMore(false);
        mRefresh.enableRecyclerViewPullUp(true);
        mRefresh.enablePullUpWhenLoadCompleted(true);

        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the refresh is stopped as failed and no request is sent.
                if (!NetUtils.isNetAvailable(mActivity)) {
                    mRefresh.stopRefresh(false);
                    Toast.makeText(ContextUtil.getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pull-to-refresh and the startRefresh in loadData both come through here to
                // reload the whole article.
                getDetailData();
            }

            @Override
            public void onLoadMore(boolean isSlience) {
                if (!NetUtils.isNetAvailable(mActivity)) {
                    Toast.makeText(ContextUtil.getContext(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
                    mRefresh.stopLoadMore();
                    return;
                }

                // The page is advanced before the request, so getCommentList asks for the next
                // block of ten. A failed request rolls mCurPage back.
                mCurPage ++;
                isComUpdate = false;
                getCommentList();
            }
        });

    }

    /**
     * 设置状态栏沉浸
     */
    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);

        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        // The spacer view is resized to the real status bar height so the content starts below the
        // translucent status bar.
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void setDefaultData() {
        txtTitle.setText(TextUtils.isEmpty(statusTitle)? mActivity.getResources().getString(R.string.news_detail) : statusTitle);
        // Focus is moved onto the title so the screen does not open with the bottom input focused.
        txtContentTitle.setFocusable(true);
        txtContentTitle.setFocusableInTouchMode(true);
        txtContentTitle.requestFocus();
        // The bottom input is not focusable, so tapping it reaches onClick, which opens
        // SendDetailCommentDialog instead of a keyboard.
        edtBottomRemark.setFocusable(false);
        txtBottomRemark.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_remark), null, null, null);
        txtBottomLike.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_like), null, null, null);
        txtBottomCollect.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_collect), null, null, null);
        // Applies the stored font grade to the body and aligns mTotalDist with it before any pinch
        // arrives.
        reSetContentFontSize();
    }

    private void initEvent() {
        // Created lazily and cleared in onDestroy, which ends the RxBus subscription with the
        // activity.
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        Disposable disposable = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        return event.what == Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        if (event.what == Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS) {
                            // A reply posted from elsewhere reloads the comments from page 0 in
                            // replace mode, so the new reply shows without a full article refresh.
                            mCurPage = 0;
                            isComUpdate = true;
                            getCommentList();
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        txtContentAuthor.setOnClickListener(this);
        imgPeople.setOnClickListener(this);
        layBottomBack.setOnClickListener(this);
        edtBottomRemark.setOnClickListener(this);
        txtBottomRemark.setOnClickListener(this);
        txtBottomLike.setOnClickListener(this);
        txtBottomCollect.setOnClickListener(this);
        layBottomShare.setOnClickListener(this);
        txtWx.setOnClickListener(this);
        txtWxCircle.setOnClickListener(this);
        txtWb.setOnClickListener(this);
        txtQrCode.setOnClickListener(this);
        imgTop.setOnClickListener(this);
    }

    private void loadData() {
        // Page 0 in replace mode; startRefresh then drives the onRefresh listener, which calls
        // getDetailData.
        mCurPage = 0;
        isComUpdate = true;
        mRefresh.startRefresh();
    }

    /**
     * 根据字体级别初始化手势距离，每级20
     */
    private void initGestureByGrade(){
        // Grade g maps to (g+1)*20, the top of its 20-unit band; e.g. grade 2 gives 60, and
        // getGradeByGesture(60) returns 2. From there any outward pinch moves to grade 3, while an
        // inward pinch must cover 20 units to drop to grade 1.
        mTotalDist = (curFontSizeGrade+1)*20;
    }

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Skips the request when contId is the empty string.
        if (!"".equals(contId)) {
            // The page this request was made for, kept so the failure handlers roll back only
            // their own advance.
            final int requestedPage = mCurPage;
            RestClient.builder()
                    .url("/portal/comment/list")
                    .params("contId", contId)
                    .params("start", mCurPage*10)
                    .params("end", (mCurPage+1)*10-1)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // The comment section becomes visible as soon as any comment
                                // response arrives, before its code is checked.
                                layoutRemark.setVisibility(View.VISIBLE);
                                JSONObject object = new JSONObject(response);
                                NewsDetailCommentRes res = NewsDetailCommentRes.analysisCommentRes(object);
                                // Only the 9007 code is applied; any other code shows resMsg and
                                // stops load-more.
                                if (res.getRes() == 9007) {
                                    if (res.getObj() != null) {
                                        int size = res.getObj().getSize();
                                        // The bottom counter shows the total size reported by the
                                        // server, not the number of loaded comments.
                                        txtBottomRemark.setText(String.valueOf(size));
                                        if (isComUpdate) {
                                            commentList.clear();
                                            // On a reload with no comments, the list is still
                                            // cleared and the adapter is notified of the change.
                                            if (!Utils.collectionIsEmpty(res.getObj().getComments())) {
                                                commentList.addAll(res.getObj().getComments());
                                            }
                                            commentAdapter.notifyDataSetChanged();
                                            mRefresh.stopLoadMore();
                                        } else {
                                            if (!Utils.collectionIsEmpty(res.getObj().getComments())) {
                                                // stopLoadMore(false) for a page that returned
                                                // comments and stopLoadMore(true) for an empty page
                                                // tell the refresh view apart the two cases.
                                                mRefresh.stopLoadMore(false);
                                                commentList.addAll(res.getObj().getComments());
                                                commentAdapter.notifyDataSetChanged();
                                            } else {
                                                mRefresh.stopLoadMore(true);
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(mActivity, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                    mRefresh.stopLoadMore(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            mRefresh.stopLoadMore();
                            // Undoes the increment made in onLoadMore; e.g. load-more moves page 2
                            // to 3, the request fails, page goes back to 2 and the next load-more
                            // asks for 3 again. If a reload reset mCurPage to 0 meanwhile, the
                            // comparison fails and 0 is kept; page 0 is never rolled back.
                            if (requestedPage > 0 && mCurPage == requestedPage) mCurPage = requestedPage - 1;
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            mRefresh.stopLoadMore();
                            if (requestedPage > 0 && mCurPage == requestedPage) mCurPage = requestedPage - 1;
                        }
                    })
                    .build()
                    .post();
        }
    }

    private void getDetailData() {
        // Cleared before each article request so a re-render does not append the same image URLs
        // twice; imgListTo is rebuilt from it by the next image message.
        imgList.clear();
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The refresh indicator stops as soon as a response arrives, whatever
                            // its resultCode.
                            mRefresh.stopRefresh();
                            JSONObject object = new JSONObject(response);
                            if ("0000".equals(object.optString("resultCode"))) {
                                // addDetailData must run first: it sets contId, cpId and the
                                // report fields that getCommentList, isfavorita and logRecord send
                                // below.
                                addDetailData(object);
                                parsingTextContent(object);

                                mNewsList.clear();
                                Utility.addJSONArray2List(object.optJSONArray("recommendList"), mNewsList);
                                mNewsAdapter.notifyDataSetChanged();

                                mLinkList.clear();
                                Utility.addJSONArray2List(object.optJSONArray("LinkList"), mLinkList);
                                mNewsLinkAdapter.notifyDataSetChanged();

                                // The recommend and link sections are only made visible here,
                                // never hidden, so they stay shown after a refresh that returns
                                // none.
                                if (mNewsList.size() > 0) layoutRecommend.setVisibility(View.VISIBLE);
                                if (mLinkList.size() > 0) layoutLink.setVisibility(View.VISIBLE);

                                // An article reload also reloads comments from page 0 in replace
                                // mode.
                                mCurPage = 0;
                                isComUpdate = true;
                                getCommentList();

                                // Replaces the quick placeholder rendering from parsingTextContent
                                // with the HtmlSpanner rendering built on a background thread.
                                dealHtmlSpanner(object);
                                isfavorita();
                                logRecord(1);
                            } else {
                                Toast.makeText(mActivity, object.optString("resultMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Network failure and error only stop the refresh indicator; the screen
                        // keeps whatever it showed before.
                        mRefresh.stopRefresh();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefresh.stopRefresh();
                    }
                })
                .build()
                .post();
    }

    private void parsingTextContent(JSONObject object) {
        if (first) {
            // Each image in mainBody is replaced by the same placeholder drawable, so the text
            // shows at once without waiting for images.
            Spanned text = Html.fromHtml(
                    object.optString("mainBody"),
                    new Html.ImageGetter() {

                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable= mActivity.getResources().getDrawable(R.mipmap.placeholder_big_bg);
                            if (drawable != null) {
                            int width = drawable.getIntrinsicWidth();
                            int height = drawable.getIntrinsicHeight();
                            int reqHeight = txtContent.getWidth();
                            // The placeholder is scaled to the body's current width with its
                            // aspect ratio kept; a 300x200 placeholder in a 900-pixel-wide view
                            // gets bounds 900x600.
                            drawable.setBounds(0, 0, reqHeight, reqHeight * height / width);
                                return drawable;
                            } else {
                                return null;
                            }
                        }
                    },
                    null);
            txtContent.setText(text);
            first = false;
            // The share row appears together with the first rendered body.
            layoutShare.setVisibility(View.VISIBLE);
        }
    }

    private void addDetailData(JSONObject object) {
        reportNodeId = Utils.checkValue(object.optString("nodeId"));
        reportChannelId = Utils.checkValue(object.optString("channelId"));
        // This removes hyphens from distributeTime and keeps at most the first eight characters as
        // the report time.
        String distributeTime = Utils.checkValue(object.optString("distributeTime")).replaceAll("-","");
        // A distributeTime shaped like "YYYY-MM-DD hh:mm" becomes "YYYYMMDD hh:mm", then
        // "YYYYMMDD"; a shorter value is kept whole.
        reportTime = distributeTime.substring(0, Math.min(8, distributeTime.length()));
        String headImage = Utils.checkValue(object.optString("headImage"));

        shareURL = Utils.checkValue(object.optString("shareURL"));
        shareImageURL = Utils.checkValue(object.optString("shareImageURL"));
        shareDesc = Utils.checkValue(object.optString("shortDesc"));
        // An empty shortDesc is replaced by a fixed default text so shares always carry a
        // description.
        if (shareDesc.length() == 0) {
            shareDesc = "电网头条，一触即发";
        }

        Utils.downloadShareImg(mActivity, shareImageURL);

        // The avatar is only loaded when headImage is given; otherwise the layout's image stays.
        if (!TextUtils.isEmpty(headImage)) {
            GlideUtils.loadCropCircleTransformBitmap(mActivity, imgPeople, headImage,
                    R.mipmap.mine_icon_headimg , R.mipmap.mine_icon_headimg);
        }
        // cpId is sent by logRecord and tested by the avatar click handler.
        cpId = object.optString("cpId");
        txtBottomLike.setText(object.optString("likes"));//赞数量
        txtContentTitle.setText(object.optString("name"));//标题
        txtContentTime.setText(object.optString("distributeTime"));//发表时间
        // The read count falls back to "0" when the reads field is missing or empty.
        if (!TextUtils.isEmpty(object.optString("reads"))) {
            tvNewsReadNumber.setText(getResources().getString(R.string.read_number, object.optString("reads")));
        } else {
            tvNewsReadNumber.setText(getResources().getString(R.string.read_number, "0"));
        }

        txtContentAuthor.setText(object.optString("cpName"));  //作者名字
        txtContentAuthorName.setText("作者：" + object.optString("author"));
        // The response's contId replaces the intent value; all later comment, like, favorite and
        // log calls use this one.
        contId = object.optString("contId");
        mContName = object.optString("name");

        mPlayUrl = object.optString("videoURL");
        videoImageURL = object.optString("videoImageURL");
        // optString returns "" for a missing key, so the player is only set up when videoURL has a
        // value. This runs after the share fields and title are set because initPlayer copies them
        // into the player.
        if (!"".equals(mPlayUrl)) {
            initPlayer();
        }
        String audioURL = object.optString("audioURL");
        String audioName = object.optString("audioName");
        // optInt yields 0 when the field is missing.
        int audioDuration = object.optInt("audioDuration");
        if (!"".equals(audioURL)) {
            initAudioPlayer(audioURL, audioName, audioDuration);
        }
    }

    /**
     * Queries the favorite state of contId: 5107 marks it favorited, 5108 not favorited, and any
     * other code, failure or error leaves flag and icon unchanged.
     */
    private void isfavorita() {
        RestClient.builder()
                .url("/portal/favorite/isFavorite")
                .params("id", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if ("5107".equals(object.optString("res"))) {
                                isfavorite = true;
                                txtBottomCollect.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_collection_selected), null, null, null);
                            } else if ("5108".equals(object.optString("res"))) {
                                isfavorite = false;
                                txtBottomCollect.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_collect), null, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    private void dealHtmlSpanner(final JSONObject object) {
        // A fresh single-thread pool per call; its one task turns mainBody into a Spannable off
        // the UI thread.
        scheduled = Executors.newScheduledThreadPool(1);
        scheduled.execute(new Runnable() {

            @Override
            public void run() {
                final Spannable spannable = htmlSpanner.fromHtml(object.optString("mainBody"));
                // The result is applied on the UI thread, since the TextView may only be touched
                // there.
                NewsDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ClickLinkMovementMethod clickLinkMovementMethod = ClickLinkMovementMethod.getInstance();
                        // The handler is attached to the movement method so taps inside the body
                        // reach handleMessage.
                        clickLinkMovementMethod.setHandler(handler);
                        txtContent.setText(spannable);
                        txtContent.setMovementMethod(clickLinkMovementMethod);
                    }
                });
            }
        });

        // shutdown after execute lets the queued task still run while refusing new tasks, so the
        // pool ends once the rendering is done.
        scheduled.shutdown();
    }

    private void initAudioPlayer(String audioURL, String audioName, int audioDuration) {
        wdAudioView.setVisibility(View.VISIBLE);
        // audioDuration is multiplied by 1000 before being passed; 95 becomes 95000.
        wdAudioView.setUp(audioURL, null, audioName, audioDuration*1000);
    }

    /**
     * 初始化视屏播放窗口
     */
    private void initPlayer() {
        ViewGroup.LayoutParams layoutParams = wdVideoView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Full screen width at 16:9; a 1080-pixel width gives a height of 607 after the float
        // result is truncated.
        layoutParams.height = (int) (layoutParams.width * 9f / 16f);
        wdVideoView.setLayoutParams(layoutParams);
        
        wdVideoView.setVisibility(View.VISIBLE);
        // The player keeps its own copy of the share data, so these values must be filled before
        // this method runs.
        wdVideoView.saveShareURL(shareURL);
        wdVideoView.saveShareImageURL(shareImageURL);
        wdVideoView.saveSharetitle(txtContentTitle.getText().toString().trim());
        wdVideoView.saveSharetext(shareDesc);
        wdVideoView.setUp(mPlayUrl, mContName);
        GlideUtils.loadBitmap(mActivity, wdVideoView.getThumb(), videoImageURL);
    }

    /**
     * 提交点赞数据	
     */
    private void submitLike() {
        // The like is keyed by the stored deviceId, not by the logged-in account.
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("type", "1")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // On 9009 the like is logged as type 6, haveZan blocks further likes,
                            // the icon switches and a "+1" animation plays over the button.
                            if ("9009".equals(object.optString("res"))) {
                                logRecord(6);
                                haveZan = true;
                                txtBottomLike.setCompoundDrawables(DrawableUtils.getDrawable(mActivity,
                                                R.mipmap.icon_give_a_like_selected), null, null, null);
                                mGoodView.setTextInfo("+1", mActivity.getResources().getColor(R.color.rt_txt_color_red), 10);
                                mGoodView.show(txtBottomLike);
                                String text = (String) txtBottomLike.getText();
                                int intValue = -1;
                                // The displayed count is bumped locally; "12" becomes "13", while
                                // text that is not an integer is left unchanged.
                                if (Utils.isInteger(text)) {
                                    intValue = Integer.parseInt(text);
                                }
                                if (intValue != -1) {
                                    txtBottomLike.setText(String.valueOf(intValue+1));
                                }
                            } else  {
                                Toast.makeText(mActivity, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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

    /**
     * Fire-and-forget report with no callbacks, so its result is never checked; before the first
     * article response cpId and the report fields are still null.
     */
    private void logRecord(int type) {
        RestClient.builder()
                .url("/portal/logRecord/count")
                .params("cpId", cpId)
                .params("contId", contId)
                .params("ca", String.valueOf(type))//1访问，2评论，3收藏，4分享，6点赞
                .params("pl", "1")
                .params("uuid", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("n_id", reportNodeId)
                .params("ch_id", reportChannelId)
                .params("disp_time", reportTime)
                .params("cont_type", "100")
                .params("vType", Utils.getVerCode(mActivity))
                .build()
                .post();
    }

    /**
     * 提交评论数据
     */
    private void replyDetailComment(final String content) {
        // Checks run in order: logged in, not muted by the stored isSpeech flag, and non-blank
        // text; the first failing check shows a message and stops.
        if(!AccountManager.getLoginStatus()){
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if ("1".equals(FrameWorkPreference.getCustomAppProfile("isSpeech"))) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        if ("".equals(content.trim())) {
            ToastUtils.showShort("输入内容为空");
            return;
        }

        // The comment is logged as type 2 before the request, whatever its outcome.
        logRecord(2);
        RestClient.builder()
                .url("/portal/comment/comment")
                .params("contId", contId)
                .params("contName", mContName)
                .params("desc", content)
                .loader(mActivity, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.d(TAG, "--------->response  " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Whatever res is, the server message is shown, the dialog is
                            // dismissed and the comments reload from page 0 in replace mode.
                            if ("9009".equals(object.optString("res"))) {
                                Toast.makeText(mActivity, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                            sendDetailCommentDialog.dismiss();

                            mCurPage = 0;
                            isComUpdate = true;
                            getCommentList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                 })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        FrameWorkLogger.d(TAG, "--------->onFailure  ");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        FrameWorkLogger.d(TAG, "code ------>    " + code + "    --------->msg  " + msg);
                    }
                })
                .build()
                .post();
    }

    private void locateToComment() {
        if (mRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Position 1 is the first comment, since the article header is position 0; the offset
            // leaves room for layoutRemark's height above it.
            if (commentList.size() > 0) {
                mRecyclerView.scrollToPosition(1);
                linearLayoutManager.scrollToPositionWithOffset(1, layoutRemark.getHeight());// 设置偏移距离
            } else {
                // With no comments there is no row to target, so the list is scrolled by a large
                // fixed distance toward its end.
                mRecyclerView.scrollBy(0, 10000);
            }
        }
    }

    /**
     * 收藏
     */
    private void collection() {
        // Favoriting requires login; a guest is sent to LoginActivity and no request is made.
        if(!AccountManager.getLoginStatus()){
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            // Logged as type 3 before the request; only a success callback is registered, so
            // failures pass silently.
            logRecord(3);
            RestClient.builder()
                    .url("/portal/favorite/add")
                    .params("type", "1")
                    .params("typeId", contId)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // 5109 marks success here: flag, icon and a "已收藏" animation are
                                // updated together; any other code shows resMsg.
                                if ("5109".equals(object.optString("res"))) {
                                    isfavorite = true;
                                    txtBottomCollect.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_collection_selected) , null, null, null);
                                    mGoodView.setTextInfo("已收藏", mActivity.getResources().getColor(R.color.rt_txt_color_red), 10);
                                    mGoodView.show(txtBottomCollect);
                                } else  {
                                    Toast.makeText(Launcher_InitAccs.mContext, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .build()
                    .post();
        }
    }

    private void cancelCollection() {
        RestClient.builder()
                .url("portal/favorite/cancel")
                .params("type", "1")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // 9009 marks success for cancelling; flag and icon return to the
                            // not-favorited state.
                            if ("9009".equals(object.optString("res"))) {
                                isfavorite = false;
                                txtBottomCollect.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_collect), null, null, null);
                                mGoodView.setTextInfo("取消收藏", mActivity.getResources().getColor(R.color.rt_txt_color_red), 10);
                                mGoodView.show(txtBottomCollect);
                            } else  {
                                Toast.makeText(ContextUtil.getContext(), object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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


    /**
     * Built during activity construction on the main thread, so handleMessage runs on the main
     * thread and may update views directly.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 1: {

                    String img = (String) msg.obj;

                    // URLs containing "line.png" are left out of the preview list.
                    if (img.contains("line.png")) {
                        break;
                    } else {
                        imgList.add(img);
                        // imgListTo is rebuilt as a full copy of imgList after each add, so the
                        // two lists always hold the same URLs in the same order.
                        imgListTo.clear();
                        imgListTo.addAll(imgList);
                    }
                    break;
                }

                case 2: {

                    MyImageSpan imagespan = (MyImageSpan) msg.obj;
                    // The tapped image's index in imgListTo becomes the preview start position; an
                    // unknown URL starts the preview at 0.
                    int p = 0;
                    for (int i = 0; i < imgListTo.size(); i++) {
                        if (imagespan.getUrl().equals(imgListTo.get(i))) {
                            p = i;
                            break;
                        }
                    }

                    Intent intent = new Intent(NewsDetailActivity.this,
                            ImgPreviewActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("position", p);
                    b.putStringArrayList("imglist", imgListTo);
                    intent.putExtra("b", b);
                    startActivity(intent);

                    break;
                }

                case 3: {  //! 双指内缩 ，缩小字体
                    scale = (float) msg.obj;
                    // Compound assignment narrows the float result back to int; 60 - 2.7 gives
                    // 57.3, stored as 57. The total is then clamped at minDist.
                    mTotalDist -= scale;
                    if(mTotalDist < minDist){
                        mTotalDist = minDist;
                    }
                    tempValue = getGradeByGesture(mTotalDist);
                    // Size, toast and saved grade change only when the grade actually crosses a
                    // 20-unit band, not on every pinch event.
                    if(curFontSizeGrade != tempValue){
                        curFontSizeGrade = tempValue;
                        ToastUtils.showShort(FontSizeHelper.getFontSizeStr(curFontSizeGrade));
                        txtContent.setTextSize(FontSizeHelper.getFontSizeByGrade(curFontSizeGrade));
                        saveFontSize();
                    }
                    break;
                }

                case 4: { //! 双指外扩 ，增大字体
                    scale = (float) msg.obj;
                    // Same as the shrink case but adding the delta and clamping at maxDist (100).
                    mTotalDist += scale;
                    if(mTotalDist > maxDist){
                        mTotalDist = maxDist;
                    }
                    tempValue = getGradeByGesture(mTotalDist);
                    if(curFontSizeGrade != tempValue){
                        curFontSizeGrade = tempValue;
                        ToastUtils.showShort(FontSizeHelper.getFontSizeStr(curFontSizeGrade));
                        txtContent.setTextSize(FontSizeHelper.getFontSizeByGrade(curFontSizeGrade));
                        saveFontSize();
                    }
                    break;
                }

            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Pausing in onStop keeps video from playing while the screen is hidden.
        WDTVideoUtils.pauseVideoPlayer(mActivity);
    }

    @Override
    public void onBackPressed() {
        // When WDTVideoUtils.backPress returns true the press has been used by the player and the
        // activity stays open.
        if (!WDTVideoUtils.backPress(mActivity)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscription and the last rendering executor with the activity.
        if (compositeDisposable != null) compositeDisposable.clear();
        if (scheduled != null) scheduled.shutdown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            // The static preview list is cleared before leaving so the next article starts empty.
            imgList.clear();
            imgListTo.clear();
            finish();
            WDTVideoUtils.pauseAudioPlayer(mActivity);
        } else if (id == R.id.img_people) {
            if (TextUtils.isEmpty(cpId)) return;
        } else if (id == R.id.txt_content_author) {
            // Tapping the author name behaves exactly like tapping the avatar.
            imgPeople.performClick();
        } else if (id == R.id.txt_wx) {
            weiXin();
        } else if (id == R.id.txt_wx_circle) {
            weiXinCircle();
        } else if (id == R.id.txt_wb) {
            sina();
        } else if (id == R.id.txt_qr_code) {
            qrShare();
        } else if (id == R.id.lay_bottom_back) {
            imgList.clear();
            imgListTo.clear();
            WDTVideoUtils.pauseAudioPlayer(mActivity);
            finish();
        } else if (id == R.id.edt_bottom_remark) {
            // A new dialog is created per tap; onSure closes it and passes the entered text to
            // replyDetailComment, which validates it.
            sendDetailCommentDialog = new SendDetailCommentDialog(mActivity, "", new OnBtnClickListener() {
                @Override
                public void onSure(Object obj) {
                    sendDetailCommentDialog.dismiss();
                    final String content = (String) obj;
                    replyDetailComment(content);
                }

                @Override
                public void onCancel() {
                    sendDetailCommentDialog.dismiss();
                }
            });
            sendDetailCommentDialog.show();
        } else if (id == R.id.txt_bottom_remark) {
            locateToComment();
        } else if (id == R.id.txt_bottom_like) {
            // A like is sent at most once per screen after success; haveZan is never cleared here.
            if (!haveZan) {
                submitLike();
            }
        } else if (id == R.id.txt_bottom_collect) {
            if(isfavorite){
                cancelCollection();
            }else{
                collection();
            }
        } else if (id == R.id.lay_bottom_share) {
            // The static listener lets ShareActivity call doReport, logging a type 4 share;
            // request code 0 routes its result to onActivityResult.
            ShareActivity.setShareListener(mShareListener);
            Intent intent = new Intent(mActivity, ShareActivity.class);
            // The share URL is passed with every "https" replaced by "http".
            intent.putExtra("shareURL", shareURL.replaceAll("https", "http"));
            intent.putExtra("shareImageURL", shareImageURL);
            intent.putExtra("title", txtContentTitle.getText().toString().trim());
            intent.putExtra("text", shareDesc);
            startActivityForResult(intent, 0);
        } else if (id == R.id.img_top) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                imgTop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the share screens, result code 1 opens the font size dialog and 3 starts the QR
        // share.
        if(requestCode == 0){
            if(resultCode == 1){
                showModifyDialog();
            } else if (resultCode == 3) {
                qrShare();
            }
        }
        // Results are forwarded to UMShareAPI in every case, including the share screens' codes
        // handled above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void showModifyDialog(){
        mFontDialog = new ModifyFontSizeDialog(mActivity, new OnBtnClickListener() {
            @Override
            public void onSure(Object obj) {
                // Re-reads the stored grade, applying the size chosen in the dialog and realigning
                // the pinch distance.
                reSetContentFontSize();
            }

            @Override
            public void onCancel() {
                mFontDialog.dismiss();
            }
        });
        mFontDialog.show();
    }

    /**
     * Both listeners log a type 4 share when their share screen reports one.
     */
    ShareActivity.ShareListener mShareListener = new ShareActivity.ShareListener() {
        @Override
        public void doReport() {
            logRecord(4);
        }
    };

    ShareQRImageActivity.ShareListener mShareQRListener = new ShareQRImageActivity.ShareListener() {
        @Override
        public void doReport() {
            logRecord(4);
        }
    };




    public void weiXin() {
        // Sharing goes ahead only if the app with this package is installed; each direct share is
        // logged as type 4 before ShareUtils.shareWeb runs.
        if (Utils.checkInstallApp(mActivity, "com.tencent.mm")) {
            logRecord(4);
            ShareUtils.shareWeb(mActivity, shareURL, txtContentTitle.getText().toString().trim(), shareDesc, shareImageURL, R.mipmap.logo, SHARE_MEDIA.WEIXIN);
        } else {
            Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void weiXinCircle() {
        if (Utils.checkInstallApp(mActivity, "com.tencent.mm")) {
            logRecord(4);
            ShareUtils.shareWeb(mActivity, shareURL, txtContentTitle.getText().toString().trim(), shareDesc, shareImageURL, R.mipmap.logo, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            Toast.makeText(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void sina() {
        if (Utils.checkInstallApp(mActivity, "com.sina.weibo")) {
            logRecord(4);
            ShareUtils.shareWeb(mActivity, shareURL, txtContentTitle.getText().toString().trim(), shareDesc, shareImageURL, R.mipmap.logo, SHARE_MEDIA.SINA);
        } else {
            Toast.makeText(mActivity, "请先安装微博", Toast.LENGTH_SHORT).show();
        }
    }

    private void qrShare() {
        ShareQRImageActivity.setShareListener(mShareQRListener);
        // Uses request code 0 like ShareActivity, so its results also pass through
        // onActivityResult.
        Intent intentTwo = new Intent(mActivity, ShareQRImageActivity.class);
        intentTwo.putExtra("shareURL", shareURL.replaceAll("https", "http"));
        intentTwo.putExtra("shareImageURL", shareImageURL);
        intentTwo.putExtra("title", txtContentTitle.getText().toString());
        intentTwo.putExtra("text", shareDesc);
        startActivityForResult(intentTwo, 0);
    }

    @Override
    public void post(Runnable runnable) {

    }

    /**
     * 保存字体大小
     */
    private void saveFontSize() {
        // Uses the same key that reSetContentFontSize reads, so a pinch-chosen size is the one
        // restored on the next article.
        SharePreferencesUtils.putInt(mActivity, "fontSizeGrade", curFontSizeGrade);
    }

    /**
     * 重设文章字体大小
     */
    private void  reSetContentFontSize(){
        // The default grade is 2 when nothing is stored; initGestureByGrade then sets mTotalDist
        // to 60.
        curFontSizeGrade = SharePreferencesUtils.getInt(mActivity, "fontSizeGrade", 2);
        initGestureByGrade();
        int fontSize = FontSizeHelper.getFontSizeByGrade(curFontSizeGrade);
        // A size of 0 from FontSizeHelper leaves the body's current size untouched.
        if(fontSize != 0){
            txtContent.setTextSize(fontSize);
        }
    }

    private int getScrollYDistance(RecyclerView mRecyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        // Estimates the offset from the first visible row: position 3, row height 200 and top -50
        // give 3*200 + 50 = 650 pixels.
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    /**
     * 获取当前手势下的字体级别(0~4)，小于等于0时按1计算
     */
    private int getGradeByGesture(int scale){
        // Values above 100 wrap around: 130 becomes 30 and maps to grade 1, while 100 itself stays
        // and gives grade 4.
        if(scale > 100){  // 超过100时取余，回到正常范围
            scale %= 100;
        }
        if(scale <= 0) scale = 1;
        // Bands of 20: 1..20 gives grade 0, 21..40 grade 1, up to 81..100 grade 4; e.g. 45 gives
        // ceil(2.25) - 1 = 2.
        return (int) Math.ceil(scale/20.0)-1;
    }

    /**
     * Shows the back-to-top button once the list has scrolled at least one screen height, checked
     * only when scrolling stops.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            FrameWorkLogger.d(TAG, "---------> getScrollYDistance()  " + getScrollYDistance(mRecyclerView));
            // Negative while the estimated offset is less than one screen height; e.g. offset 2500
            // on a 2000-pixel screen gives 500, which shows the button.
            int dis = getScrollYDistance(mRecyclerView) - DisplayUtils.getHeight(mActivity);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (dis >= 0) {
                    imgTop.setVisibility(View.VISIBLE);
                } else {
                    imgTop.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
