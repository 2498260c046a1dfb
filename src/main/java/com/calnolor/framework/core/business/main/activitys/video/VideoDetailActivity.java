/*
 * Shows one video's detail screen. It reads a content id and a detail URL from the launching
 * intent, posts to that URL, fills the header views and share fields from the JSON reply, then
 * sets up the player and loads the first page of comments. Comments arrive ten at a time.
 * MyScrollChange, the reply-success event and the comment post all share mCurPage and isComUpdate,
 * and these decide whether a reply replaces commentListData or extends it. The like, favorite,
 * follow and comment buttons each post to a portal endpoint and update their view and flag when
 * the reply's res code matches. Several actions also post a counter through logRecord, which reads
 * the report fields filled in by the detail reply.
 */
package com.calnolor.framework.core.business.main.activitys.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.blankj.utilcode.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailCommentRes;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.main.activitys.news.bean.CommentBean;
import com.calnolor.framework.core.business.main.index.refresh.CustomFooter;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.NavigationBarUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.source.Video;
import com.calnolor.player.util.WDTVideoUtils;
import com.calnolor.player.video.WDTVideoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情页面
 */
public class VideoDetailActivity extends BaseActivity {

    /**
     * Spacer view whose height initNavigationBarView sets to the system navigation bar height.
     */
    private View navigationBar;
    private ImageView back_imgview;
    private ImageView collection;
    /**
     * Tapping it scrolls to the comments. Its text shows the reply count, first from the detail
     * reply's replys field and later from the comment list total.
     */
    private TextView comment;
    /**
     * Like button. Its text holds the like count, which zan() raises by one after a successful
     * like.
     */
    private TextView zan;
    /**
     * Made non-focusable in initView, so a tap opens SendDetailCommentDialog instead of the soft
     * keyboard.
     */
    private EditText commentEdit;
    private Context mContext;
    private ImageView share;
    /**
     * Header layout handed to the adapter as its header view, so it sits at list position 0 and
     * the comments start at 1.
     */
    private LinearLayout rootView;
    private LinearLayout commentLayout;
    private static final String TAG = "VideoDetailActivity";
    private SendDetailCommentDialog sendDetailCommentDialog;
    private XRefreshView mRefresh;
    private RecyclerView mRecyclerView;
    private VideoDetailAdapter mAdapter;
    /**
     * The adapter is built with this same list. It is cleared and refilled in place, then
     * notifyDataSetChanged is called, so the adapter's reference stays current.
     */
    private List<CommentBean> commentListData;
    /**
     * Starts as the intent extra and is replaced by the detail reply's contId. Every portal call
     * sends it.
     */
    private String contId;
    private String userId;
    /**
     * Set true after a successful like. The click handler skips zan() while it is true, so one
     * screen instance sends at most one successful like.
     */
    private boolean havezan = false;
    /**
     * Chooses between collection() and cancelcollection() on tap. It is set by the isfavorite()
     * reply and by the two favorite calls.
     */
    private boolean isfavorite = false;
    /**
     * Chooses between focus() and cancelFocus(). Only a successful focus() sets it true.
     */
    private boolean isFocussed = false;
    private String url;
    private String image;
    private String videoSize;
    /**
     * A value of "0" makes the follow calls target cpId with type "1". Any other value targets
     * userId with type "2".
     */
    private String videoStatus;
    /**
     * Starts empty and is filled from the detail reply's cpId field.
     */
    private String cpId = "";

    private WDTVideoView mWDTVideoPlayer;
    private String mPlayUrl;
    private String mContName;
    private TextView title;
    private TextView time;
    private TextView author;
    private ImageView authorPic;
    private TextView videoResource;
    private TextView focus;
    private TextView desc;
    //分享
    private String shareURL = "";
    /**
     * These default to empty strings, so share intents and the player get empty values if the
     * detail reply has not arrived.
     */
    private String shareImageURL = "";
    private String shareDesc = "";
    private String videoShowType = "";
    private TextView commentCount;
    private String referer="";
    /**
     * When true, the next successful comment page replaces the list, as after a reset to page 0.
     * The scroll listener sets it false so pages are appended.
     */
    private boolean isComUpdate = false;
    /**
     * Zero-based page index. Page p asks for comment positions p*10 through p*10+9.
     */
    private int mCurPage = 0;
    private final int mPageSize = 10;
    //上报所需字段
    private String report_nodeId;
    private String report_channelId;
    private String report_time;
    /**
     * Starts as "" so the equals call in logRecord works before the detail reply sets it.
     */
    private String videoType = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detail_main);

        // getStringExtra returns null for a missing key, so absent extras leave these fields null.
        try {
            contId = getIntent().getStringExtra("contId");
            url = getIntent().getStringExtra("url");
            referer = getIntent().getStringExtra("referer");
        } catch (Exception e) {

        }

        this.mContext = this;
        // initView must run first because initData and initEvent use the views it looks up. The
        // requests started by initData write into those views.
        initView();
        initStatusView();
        initData();
        initEvent();
        initNavigationBarView();
    }

    /**
     * 初始化底部虚拟按键栏
     */
    private void initNavigationBarView() {
        // Resizes the spacer only on devices with a virtual key bar. Elsewhere the layout's own
        // height stays.
        if (NavigationBarUtils.checkDeviceHasNavigationBar(mActivity)) {
            ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
            layoutParams.height = NavigationBarUtils.getNavigationBarHeight(mActivity);
            navigationBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化状态栏
     */
    private void initStatusView() {
        // Paints the status bar in the background color, makes it translucent, and switches to
        // dark status icons for a light background.
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);

        back_imgview = (ImageView) findViewById(R.id.back_imgview);
        back_imgview.setOnClickListener(mOnClickListener);
        collection = (ImageView) findViewById(R.id.collection);
        collection.setOnClickListener(mOnClickListener);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(mOnClickListener);
        comment = (TextView) findViewById(R.id.comment);
        comment.setOnClickListener(mOnClickListener);
        zan = (TextView) findViewById(R.id.zan);
        Drawable drawable = getResources().getDrawable(R.mipmap.conment_part_zan);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // 15dp square first. zan() does the same when it swaps the icon.
        drawable.setBounds(0, 0, DisplayUtils.dip2px(this, 15), DisplayUtils.dip2px(this, 15));
        zan.setCompoundDrawables(drawable, null, null, null);
        zan.setOnClickListener(mOnClickListener);
        commentEdit = (EditText) findViewById(R.id.detail_edittext);
        commentEdit.setFocusable(false);
        commentEdit.setOnClickListener(mOnClickListener);
        rootView = (LinearLayout) findView(R.id.head_view);
        commentLayout = (LinearLayout) findView(R.id.comment_layout);
        mRefresh = (XRefreshView) findViewById(R.id.refresh_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        author = (TextView) findViewById(R.id.author);
        authorPic = (ImageView) findViewById(R.id.author_pic);
        videoResource = (TextView) findViewById(R.id.video_resource);
        author.setOnClickListener(mOnClickListener);
        authorPic.setOnClickListener(mOnClickListener);
        focus = (TextView) findViewById(R.id.focus);
        focus.setOnClickListener(mOnClickListener);
        desc = (TextView) findViewById(R.id.desc);
        commentCount = (TextView) findViewById(R.id.comment_count);

        findViewById(R.id.back_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second back control reuses the back button's handler, which finishes the
                // activity.
                back_imgview.performClick();
            }
        });
    }

    /**
     * Holds the RxBus subscription so onDestroy can clear it.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Lazily created, so a repeated initEvent adds to the same container instead of replacing
        // it.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        //视频评论订阅事件
        Disposable disposable = RxBus.getDefault().register(Event.class).filter(
                new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        return event.what == Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Event>() {
            @Override
            public void accept(Event event) throws Exception {
                if (event.what == Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS) {
                    mCurPage = 0;
                    isComUpdate = true;
                    getCommentList();
                }
            }
        });
        compositeDisposable.add(disposable);
    }

    private void initData() {
        // 初始化数据
        getDetailData();
        // Asks the server for the favorite state. isFocussed() only resets the local flag.
        isfavorite();
        isFocussed();

        // The list gets a linear layout, a 1-pixel drawable divider and a fixed-size hint.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        LineItemDecoration itemDecoration = new LineItemDecoration(mContext, 1, R.drawable.list_divider);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Pull-to-refresh is off and load-more is on. The footer only shows loading while
        // MyScrollChange fetches the next page.
        mRefresh.setPullRefreshEnable(false);
        mRefresh.setAutoRefresh(false);
        mRefresh.setPullLoadEnable(true);
        mRefresh.setAutoLoadMore(true);
        mRefresh.setPinnedTime(1500);
        mRefresh.setMoveForHorizontal(true);

        // Paging state starts at page 0 in replace mode, matching the first getCommentList call
        // from the detail reply.
        commentListData = new ArrayList<>();
        commentListData.clear();
        mCurPage = 0;
        isComUpdate = true;
        mAdapter = new VideoDetailAdapter(mContext, commentListData);
        mAdapter.setCustomLoadMoreView(new CustomFooter(mContext));
        // The header view becomes adapter position 0. locateToComment depends on this when it
        // scrolls to position 1.
        mAdapter.setHeaderView(rootView, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new MyScrollChange());
        // The refresh view's own load-more callback just stops its spinner. Comment paging runs
        // through MyScrollChange instead.
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                mRefresh.stopLoadMore();
            }
        });
    }

    /**
     * Posts to the detail URL from the intent. On resultCode "0000" it fills the report fields,
     * the header views and the share and player fields, then starts the player, the comment list
     * and the share image download, in that order.
     */
    private void getDetailData() {
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optString("resultCode").equals("0000")) {
                                report_nodeId = Utils.checkValue(obj.optString("nodeId"));
                                report_channelId = Utils.checkValue(obj.optString("channelId"));
                                // times() throws on a missing or non-numeric value. The report
                                // time is then left empty and the rest of this setup still runs.
                                try {
                                    report_time = VideoDetailActivity.times(Utils.checkValue(obj.optString("statistics_time")));
                                } catch (NumberFormatException e) {
                                    report_time = "";
                                }
                                // 视频类型
                                videoType = Utils.checkValue(obj.optString("videoType"));
                                // Called after the report fields and videoType are assigned,
                                // because logRecord reads them. The detail view is counted with
                                // code 1.
                                logRecord(1);
                                String head_pic = Utils.checkValue(obj.optString("headImage"));

                                shareURL = Utils.checkValue(obj.optString("shareURL"));
                                shareImageURL = Utils.checkValue(obj.optString("shareImageURL"));
                                shareDesc = Utils.checkValue(obj.optString("shortDesc"));
                                videoShowType = Utils.checkValue(obj.optString("videoShowType"));

                                // An empty short description is replaced by fixed text, so share
                                // targets always get some body text.
                                if (shareDesc.length() == 0) {
                                    shareDesc = "示例新闻，一触即发";
                                }

                                //作者头像
                                GlideUtils.loadCropCircleTransformBitmap(mContext, authorPic, head_pic, R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);

                                mContName = Utils.checkValue(obj.optString("name"));
                                title.setText(mContName);//标题

                                time.setText(Utils.checkValue(obj.optString("distribute_time")));//时间

                                author.setText(Utils.checkValue(obj.optString("author")));//作者

                                videoResource.setText(Utils.checkValue(obj.optString("cpName")));//视频来源

                                desc.setText(Utils.checkValue(obj.optString("shortDesc")));//简介

                                mPlayUrl = Utils.checkValue(obj.optString("videoURL"));//视频播放地址

                                videoSize = Utils.checkValue(obj.optString("video_size"));//视频大小

                                image = Utils.checkValue(obj.optString("imageURL"));//视频图片

                                videoStatus = Utils.checkValue(obj.optString("videoStatus"));

                                userId = Utils.checkValue(obj.optString("userId"));

                                cpId = Utils.checkValue(obj.optString("cpId"));

                                // Uses optString without checkValue, so a missing key yields "".
                                // getCommentList then sends no request.
                                contId = obj.optString("contId");

                                comment.setText(Utils.checkValue(obj.optString("replys")));//评论数

                                zan.setText(Utils.checkValue(obj.optString("likes")));//点赞

                                //初始化播放器
                                initPlayer();

                                // 获取评论列表
                                getCommentList();

                                //分享图下载
                                Utils.downloadShareImg(VideoDetailActivity.this, shareImageURL);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).failure(new IFailure() {
            // Failures and HTTP errors are ignored, so the header keeps its layout defaults.
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        })
                .build()
                .post();
    }

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Skipped only when contId is exactly "". The page index is captured so a failed request
        // can roll it back.
        if (!"".equals(contId)) {
            final int requestedPage = mCurPage;
            RestClient.builder()
                    .url("/portal/comment/list")
                    .params("contId", contId)
                    .params("start", mCurPage * mPageSize)
                    .params("end", (mCurPage + 1) * mPageSize - 1)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                // The comment section is made visible as soon as any success reply
                                // arrives, before its res code is checked.
                                commentLayout.setVisibility(View.VISIBLE);
                                JSONObject jobj = new JSONObject(response);
                                NewsDetailCommentRes res = NewsDetailCommentRes.analysisCommentRes(jobj);
                                // Only res 9007 with a non-null body updates the count and list.
                                // Any other code shows the server's resMsg as a toast.
                                if (res.getRes() == 9007) {
                                    if (res.getObj() != null) {
                                        // The total from the reply overwrites the comment button
                                        // text, so it tracks the server count rather than the
                                        // loaded rows.
                                        int commentCount = res.getObj().getSize();
                                        comment.setText(String.valueOf(commentCount));

                                        if (!Utils.collectionIsEmpty(res.getObj().getComments())) {
                                            // In replace mode the old rows and the adapter footer
                                            // are dropped before adding the new page.
                                            if (isComUpdate) {
                                                commentListData.clear();
                                                mAdapter.removeFooterView();
                                            }
                                            commentListData.addAll(res.getObj().getComments());
                                            mAdapter.notifyDataSetChanged();
                                            // A non-empty page stops the loading footer. An empty
                                            // or missing page marks loading complete instead.
                                            mRefresh.stopLoadMore();
                                        } else {
                                            mRefresh.setLoadComplete(true);
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, jobj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).failure(new IFailure() {
                @Override
                public void onFailure() {
                    // Rolls the page back only if the request was for a page after 0 and nothing
                    // has moved mCurPage since. For example, a failed page 3 sets mCurPage to 2,
                    // so the next scroll to the bottom asks for page 3 again.
                    if (requestedPage > 0 && mCurPage == requestedPage) mCurPage = requestedPage - 1;
                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    if (requestedPage > 0 && mCurPage == requestedPage) mCurPage = requestedPage - 1;
                }
            })
                    .build()
                    .post();
        }
    }

    /**
     * 定位到评论部分的第一条
     */
    private void locateToComment() {
        // With comments loaded, it scrolls to position 1, the first comment after the header,
        // offset downward by the comment section's height. Without comments, it scrolls 10000
        // pixels down to reach the end of the header.
        if (mRecyclerView != null) {
            LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (commentListData.size() > 0) {
                mRecyclerView.scrollToPosition(1);
                llm.scrollToPositionWithOffset(1, commentLayout.getHeight());
            } else {
                mRecyclerView.scrollBy(0, 10000);
            }
        }

    }

    /**
     * Loads the next comment page when scrolling stops with the last adapter item fully visible,
     * but only if the latest scroll step moved the list upward.
     */
    public class MyScrollChange extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            //滚动到底部，加载数据
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1)) {
                if (isSlidingToLast) {
                    mRefresh.invokeLoadMore();
                    // Advances to the next page in append mode. getCommentList's failure handlers
                    // undo the advance.
                    mCurPage++;
                    isComUpdate = false;
                    getCommentList();
                }
            }
        }

        /**
         * Updated on every scroll step. A step with dy of 0 or less clears it, so a fling back up
         * does not trigger a load.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }

    /**
     * 判断当前视频是否被收藏过
     */
    private void isfavorite() {
        // Sets the favorite icon and flag from the reply. res 5107 marks it as favorited and 5108
        // as not. Any other code, failure or error leaves both unchanged.
        RestClient.builder()
                .url("/portal/favorite/isFavorite")
                .params("id", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optString("res").equals("5107")) {
                                collection.setImageDrawable(getResources().getDrawable(
                                        R.mipmap.conment_part_collect_color));
                                isfavorite = true;
                            } else if (obj.optString("res").equals("5108")) {
                                collection.setImageDrawable(getResources().getDrawable(
                                        R.mipmap.conment_part_collect));
                                isfavorite = false;
                            }
                        } catch (Exception e) {
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        })
                .build()
                .post();
    }

    /**
     * 判断当前视频是否被关注过
     */
    private void isFocussed() {
        // Only resets the flag to false. No request is made and the focus text is left as the
        // layout sets it.
        isFocussed = false;
    }

    /**
     * One listener serves every clickable view and dispatches on view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_imgview) {
                finish();
            } else if (id == R.id.detail_edittext) {
                // A new dialog is built on each tap. Confirming closes it and hands the typed text
                // to replyDetailComment, which does its own login and empty checks.
                sendDetailCommentDialog = new SendDetailCommentDialog(mContext, "", new OnBtnClickListener() {
                    @Override
                    public void onSure(Object data) {
                        sendDetailCommentDialog.dismiss();
                        String inputText = (String) data;
                        replyDetailComment(inputText);
                    }

                    @Override
                    public void onCancel() {
                        sendDetailCommentDialog.dismiss();
                    }
                });
                sendDetailCommentDialog.show();
            } else if (id == R.id.comment) {
                locateToComment();
            } else if (id == R.id.zan) {
                if (!havezan) {
                    zan();
                }
            } else if (id == R.id.collection) {
                if (isfavorite) {
                    cancelcollection();
                } else {
                    collection();
                }
            } else if (id == R.id.share) {
                // The listener is registered on ShareActivity before launch so a completed share
                // can call back into logRecord(4).
                ShareActivity.setShareListener(mShareListener);
                Intent toShare = new Intent(VideoDetailActivity.this, ShareActivity.class);
                toShare.putExtra("shareURL", shareURL);
                toShare.putExtra("shareImageURL", shareImageURL);
                toShare.putExtra("title", title.getText().toString());
                toShare.putExtra("text", shareDesc);
                toShare.putExtra("from", "setting");
                // Uses request code 0. onActivityResult opens the QR share when this returns
                // result code 3.
                startActivityForResult(toShare, 0);
            } else if (id == R.id.focus) {
                if (isFocussed) {
                    cancelFocus();
                } else {
                    focus();
                }
            }
        }
    };

    /**
     * ShareActivity calls doReport, which sends counter code 4.
     */
    ShareActivity.ShareListener mShareListener = new ShareActivity.ShareListener() {
        @Override
        public void doReport() {
            logRecord(4);
        }
    };
    /**
     * The QR share screen reports shares with the same code 4.
     */
    ShareQRImageActivity.ShareListener mShareQRListener = new ShareQRImageActivity.ShareListener() {
        @Override
        public void doReport() {
            logRecord(4);
        }
    };

    /**
     * 根据视频状态，判断需要关注的是cp/主播
     */
    private String getToType() {
        // Returns "1" when videoStatus is "0" and "2" otherwise.
        return videoStatus.equals("0") ? "1" : "2";
    }

    /**
     * 根据视频状态，判断需要关注的是cp/主播
     */
    private String getToUserId() {
        // Returns cpId when videoStatus is "0" and userId otherwise, matching the type from
        // getToType.
        return videoStatus.equals("0") ? cpId : userId;
    }

    /**
     * 关注
     */
    private void focus() {
        // Without login it shows a toast, opens LoginActivity and sends no request.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        final String toType = getToType();
        final String toUserId = getToUserId();
        RestClient.builder()
                .url("/portal/relation/add")
                .params("toType", toType)
                .params("toUserId", toUserId)
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only res 9009 switches the label to followed and sets isFocussed.
                            // Other codes leave the state as it was.
                            if (jobj.optString("res").equals("9009")) {
                                focus.setText("已关注");
                                isFocussed = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        })
                .build()
                .post();
    }

    /**
     * 取消关注
     */
    private void cancelFocus() {
        // Reached only when isFocussed is true. It sends the same type and target as focus() so
        // the relation being cancelled matches the one that was added.
        final String toType = getToType();
        final String toUserId = getToUserId();
        RestClient.builder()
                .url("/portal/relation/cancel")
                .params("toType", toType)
                .params("toUserId", toUserId)
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.optString("res").equals("9009")) {
                                focus.setText("+ 关注");
                                isFocussed = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        })
                .build()
                .post();
    }

    /**
     * 点赞
     */
    private void zan() {
        // Likes this content with type "1". The device id stored in preferences identifies the
        // sender, so no login check is made.
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("type", "1")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jobj = new JSONObject(response);
                            int num = -1;
                            // On res 9009 it counts the like with code 6, marks havezan, swaps in
                            // the blue icon and plays the +1 animation. Otherwise it shows the
                            // server's resMsg.
                            if (jobj.optString("res").equals("9009")) {
                                logRecord(6);
                                havezan = true;
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_list_zan_blue);
                                drawable.setBounds(0, 0, DisplayUtils.dip2px(mContext, 15), DisplayUtils.dip2px(mContext, 15));
                                zan.setCompoundDrawables(drawable, null, null, null);
                                //点赞动画
                                zanAnimation();
                                // The count rises only when the current text is a plain integer.
                                // For example, "12" becomes "13", while "" or "1.2" fails
                                // isInteger, num stays -1 and the text is left as is.
                                String zanNum = (String) zan.getText();
                                if (isInteger(zanNum)) {
                                    num = Integer.parseInt(zanNum);
                                }
                                if (num != -1) {
                                    zan.setText(String.valueOf(num + 1));
                                }
                            } else {
                                Toast.makeText(mContext, jobj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        })
                .build()
                .post();
    }

    /**
     * 点赞动画
     */
    private void zanAnimation() {
        // Shows the +1 view, starts its animation and hides it again after 1000 ms.
        final TextView addOne_tv = (TextView) findViewById(R.id.addOne_tv);
        Animation addOne = AnimationUtils.loadAnimation(mContext, R.anim.anime_add1);
        addOne_tv.setVisibility(View.VISIBLE);
        addOne_tv.startAnimation(addOne);
        // The Handler is created on the main thread here, so the hide runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addOne_tv.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * 判断是否是数字
     */
    private boolean isInteger(String str) {
        // Accepts an optional sign followed by one or more digits. For example, "7", "+7" and "-7"
        // match, while "", "7.0" and " 7" do not.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * 收藏
     */
    private void collection() {
        // Adding a favorite needs a login. Without one the user is sent to LoginActivity.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The counter with code 3 is sent before the request, so it is counted whatever the server
        // replies.
        logRecord(3);
        RestClient.builder()
                .url("/portal/favorite/add")
                .params("type", "3")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only res 5109 sets the favorited icon and flag. Other codes show the
                            // server's resMsg.
                            if (jobj.optString("res").equals("5109")) {
                                collection.setImageDrawable(getResources().getDrawable(
                                        R.mipmap.conment_part_collect_color));
                                isfavorite = true;
                                ToastUtils.showShort("已收藏");
                            } else {
                                Toast.makeText(mContext, jobj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 取消收藏
     */
    private void cancelcollection() {
        // Type "3" matches what collection() sends. res 9009 resets the icon and flag.
        RestClient.builder()
                .url("portal/favorite/cancel")
                .params("type", "3")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.optString("res").equals("9009")) {
                                collection.setImageDrawable(getResources().getDrawable(
                                        R.mipmap.conment_part_collect));
                                isfavorite = false;
                                ToastUtils.showShort("取消收藏");
                            } else {
                                Toast.makeText(mContext, jobj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        })
                .build()
                .post();
    }

    /**
     * 评论资讯详情
     */
    private void replyDetailComment(String content) {
        // The checks run in order: login first, then the muted flag from preferences, then blank
        // input. The first that fails shows its toast and stops.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        // Uses trim, so input made only of spaces counts as empty.
        if (content.trim().equals("")) {
            ToastUtils.showShort("输入内容为空");
            return;
        }
        // Sends counter code 2 once the input passes the checks, before the post is made.
        logRecord(2);
        RestClient.builder()
                .url("/portal/comment/comment")
                .params("contId", contId)
                .params("contName", mContName)
                .params("desc", content)
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Both branches show the server's resMsg. The list is reloaded from
                            // page 0 in replace mode whatever the res code is.
                            if (jobj.optString("res").equals("9009")) {
                                Toast.makeText(mContext, jobj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, jobj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                            mCurPage = 0;
                            isComUpdate = true;
                            getCommentList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        })
                .build()
                .post();
    }

    /**
     * 用户行为计数
     *
     * @param ca 行为
     */
    private void logRecord(int ca) {
        // A videoType of "点播" sends cont_type "201" and anything else sends "202". Call sites pass
        // code 1 after the detail load, 2 for a comment, 3 for a favorite, 4 for a share and 6 for
        // a like.
        String cont_type = videoType.equals("点播") ? "201" : "202";
        RestClient.builder()
                .url("/portal/logRecord/count")
                .params("cpId", cpId)
                .params("contId", contId)
                .params("ca", String.valueOf(ca))
                .params("pl", "1")
                .params("uuid", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("n_id", report_nodeId)
                .params("ch_id", report_channelId)
                .params("disp_time", report_time)
                .params("cont_type", cont_type)
                .params("vType", Utils.getVerCode(mActivity))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
            }
        })
                .build()
                .post();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Sizes the player to the full screen width at 16:9, loads the source and share data and
        // the cover image, then starts playback after 500 ms.
        mWDTVideoPlayer = (WDTVideoView) findViewById(R.id.nice_video_player);

        //设置宽高比，16:9
        ViewGroup.LayoutParams params = mWDTVideoPlayer.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 1080 pixels gives 1080 * 9 / 16 = 607.5, which the cast
        // truncates to a height of 607.
        params.height = (int) (params.width * 9f / 16f);
        mWDTVideoPlayer.setLayoutParams(params);

        mWDTVideoPlayer.setVisibility(View.VISIBLE);
        Video source = new Video();
        source.setTitle(mContName);
        source.setVideoUrl(mPlayUrl);
        source.setVideoSize(videoSize);
        // mContName is used both as the video title and as the player's display title.
        mWDTVideoPlayer.setUp(source, mContName);

        // The share values are copied into the player as they stand at this moment. Changes to the
        // fields afterward do not reach it.
        mWDTVideoPlayer.saveShareURL(shareURL);
        mWDTVideoPlayer.saveShareImageURL(shareImageURL);
        mWDTVideoPlayer.saveSharetitle(title.getText().toString());
        mWDTVideoPlayer.saveSharetext(shareDesc);

        //封面图
        GlideUtils.loadBitmap(mContext, mWDTVideoPlayer.getThumb(), image);

        // The start is posted 500 ms later on the main thread through startPlay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlay();
            }
        }, 500);
    }

    /**
     * 播放逻辑，流量情况且未设置过提示状态时弹出dialog，否则直接播放
     */
    private void startPlay() {
        // Returns early if the player was never looked up, since initPlayer is the only place that
        // assigns it.
        if (mWDTVideoPlayer == null) {
            return;
        }

        // On mobile data, the confirm dialog appears until the user has confirmed once. Confirming
        // saves the flag that isShow reads, so later videos go straight to the else branch.
        boolean isShow = WDTVideoUtils.getMobileShowDialogStatus(this);
        if (WDTVideoUtils.isMobileConnected(this) && !isShow) {
            WDTVideoUtils.showNotWifiDialog(mContext, videoSize, new WDTVideoUtils.CertainClickCallBack() {
                @Override
                public void certainClick() {
                    mWDTVideoPlayer.finalClickStart();
                    WDTVideoUtils.saveSmallVideoShowStatus(VideoDetailActivity.this, true);
                    WDTVideoUtils.saveMobileShowDialogStatus(VideoDetailActivity.this, true);
                }
            });
        } else {
            if (WDTVideoUtils.isMobileConnected(this)) {
                // On mobile data the toast names the video size when it is known. An empty size or
                // "0" uses the generic not-on-Wi-Fi text. Playback starts either way.
                if (!TextUtils.isEmpty(videoSize) && !TextUtils.equals(videoSize, "0")) {
                    Toast.makeText(mContext, getResources().getString(com.wdtvideolibrary.R.string.tips_mobile_toast, videoSize),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getResources().getString(com.wdtvideolibrary.R.string.tips_not_wifi_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
            mWDTVideoPlayer.finalClickStart();
        }
    }

    /**
     * Created as a field on the main thread, so message 0 starts the player on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mWDTVideoPlayer.start();
            }
        }
    };

    /**
     * The timer task checks the player on the timer's thread. While the player reports isNormal,
     * it posts message 0 to start it. Otherwise it releases the timer.
     */
    Timer mTimer = new Timer();
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (mWDTVideoPlayer.isNormal()) {
                mHandler.sendEmptyMessage(0);
            } else {
                releaseTimer();
            }
        }
    };

    /**
     * Guarded by mTimer, so a second call does nothing. Without the guard it would call cancel on
     * the task it had already nulled.
     */
    private void releaseTimer() {
        if (mTimer != null) {
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback whenever the activity stops being visible.
        WDTVideoUtils.pauseVideoPlayer(this);
    }

    @Override
    public void onBackPressed() {
        // When the player utility handles the back press, it returns true and the activity stays
        // open.
        if (WDTVideoUtils.backPress(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the RxBus subscription so reply events no longer reach this destroyed activity.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }

        releaseTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both share screens use request code 0, so result code 3 from either one opens the QR
        // share.
        if (requestCode == 0
                && resultCode == 3) {
            qrShare();
        }
        // Every result is also forwarded to the UMeng share SDK, which completes its platform
        // share callbacks this way.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 时间戳转换
     */
    public static String times(String times) {
        // Treats the string as milliseconds since the epoch. An empty or non-numeric value throws
        // NumberFormatException, which the detail handler catches.
        long timestamp = Long.parseLong(times);
        Date date = new Date(timestamp);
        // Formats to an eight-digit year-month-day string in the device's default time zone. A new
        // formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd");
        return sdf.format(date);
    }

    /**
     * 二维码分享
     */
    private void qrShare() {
        ShareQRImageActivity.setShareListener(mShareQRListener);
        Intent toShare = new Intent(mContext, ShareQRImageActivity.class);
        toShare.putExtra("shareURL", shareURL.replaceAll("https", "http"));
        toShare.putExtra("shareImageURL", shareImageURL);
        toShare.putExtra("title", title.getText().toString());
        toShare.putExtra("text", shareDesc);
        startActivityForResult(toShare, 0);
    }
}
