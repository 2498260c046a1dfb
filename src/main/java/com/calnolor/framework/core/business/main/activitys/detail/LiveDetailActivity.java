/*
 * Runs the detail screen for one live or replayed video item. It reads contId, nodeId and referer
 * from the launching intent, posts a detail request, and uses the returned live status to choose
 * between two players: an Aliyun player with a barrage and gift overlay fed by a bound service, or
 * an on-demand WDTVideoView that starts after a short delay. Views are bound first, then
 * listeners, then the network calls, because every response handler writes straight into those
 * views and into shared fields such as playUrl, isLand, liveType and the share strings. Likes,
 * favorites, comments, rewards and sharing each post their own request and report an action code
 * through logRecord. Full screen is driven by the fullplay flag: rotateScreen picks the
 * orientation and overlay visibility, and fullOrSmallScreen moves the live player between its
 * inline and full-screen containers and then resizes it from the video's aspect ratio.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.view.AliyunVodPlayerView;
import com.view.LoadingView;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.bean.UserProfileBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.RewardDialog;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.DMListviewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.GiftListviewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveRewardListBean;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveRewardObjBean;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.IGetMessageCallBack;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MQTTService;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MyServiceConnection;
import com.calnolor.framework.core.business.main.activitys.detail.send.SendDanmu;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.main.index.adapter.NewsFragmentPagerAdapter;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.util.BarUtil;
import com.calnolor.framework.core.business.util.BooleanUtils;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.DrawableUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.NavigationBarUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.GoodView;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.source.Video;
import com.calnolor.player.util.FrameWorkLogger;
import com.calnolor.player.util.WDTVideoUtils;
import com.calnolor.player.video.WDTVideoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播详情页面
 */
public class LiveDetailActivity extends BaseActivity implements IGetMessageCallBack {
    public static final String TAG = "LiveDetailActivity";
    private ImageView  mControlIV;       //控制播放暂停按钮
    private ViewGroup fullScreen;
    private boolean isLand;
    private ImageView live_playbtn_Img, live_reward_img;
    private ImageView player_full_screen_img, dmBackImgview;
    private Context mContext;
    private RewardDialog rewardDialog;
    /**
     * Content identifiers and playback state. nodeId and contId come from the intent; the rest are
     * filled by parseLiveDetailJson, so they are null until the detail request succeeds. playUrl
     * holds the flv address while live and the plain video address otherwise.
     */
    private String nodeId, contId, pageUrl, mContName, mLiveStatus, videoSize, playUrl, flvPlayUrl, hlsPlayUrl;
    private DisplayMetrics dm;
    private AliyunVodPlayerView aliyunVodPlayerView;
    private WDTVideoView mPlayerView;
    private ArrayList<Fragment> liveFragments = new ArrayList<>();
    private NewsFragmentPagerAdapter liveViewpageAdapter;
    private TextView liveTabTitle, chatTabTitle;
    private View lineLive, lineChat;
    private ViewPager liveViewpager;
    private List<LiveRewardListBean> rewardListDatas;
    private MQTTService mqttService;
    private ImageView back_imgview, collection, share;
    private TextView comment, zan, liveTitle;
    private EditText commentEdit, dmDetailEdittext;
    /**
     * The report fields stay null until parseLiveDetailJson runs. The share strings start empty,
     * so the share handlers can call replaceAll on shareURL even before the detail arrives.
     * videoShowType decides isLand.
     */
    private String report_nodeId, report_channelId, report_time, shareURL = "", shareImageURL = "", shareDesc = "", shareTitle = "", videoShowType = "";
    private String liveType = "";
    public LiveDetailActivity activity;
    private boolean havezan = false;
    private boolean isfavorite = false;
    /**
     * True while the player is in full-screen mode. Callers set it before calling rotateScreen,
     * and rotateScreen and doVideoFix both read it to choose the layout.
     */
    private boolean fullplay = false;
    private CompositeDisposable compositeDisposable;
    private LinearLayout top_layout, bottom_layout;
    private String videoCoverUrl;
    /**
     * Source video height and width, recorded in onPrepared. Until then both are 0, so the ratio
     * computed in the resize methods is NaN.
     */
    private float srcHeight, srcWidth;
    private int mScreenWidth, mScreenHeight;
    /**
     * Target aspect ratio of the inline player, width over height: 16/9 ≈ 1.778. doVideoFix
     * compares the video's own ratio with it to decide whether height or width limits the box.
     */
    public static final float SHOW_SCALE = 16f / 9f;
    public static final String SHARE_DEFAULT_DESC = "新闻快报，一触即发";
    public static final String PORTRAIT = "竖屏";
    private TextView liveName;
    private ImageView liveIcon, dmOnOff, dmShare;
    private RelativeLayout dm_list_layout, root, mSurfaceReLayout, dmlayout_l;
    private ListView gift_listview, dm_listview;
    private GiftListviewAdapter giftListviewAdapter;
    private DMListviewAdapter dmListviewAdapter;
    /**
     * Tracks whether the barrage overlay is on. Only the dm_on_off click branch flips it, and
     * rotateScreen forces it to false just before it simulates that click.
     */
    private boolean barrageOn = true;
    private GoodView mGoodView;
    private LoadingView loadingView;
    private ImageView liveDetailBgimg;


    //弹幕
    private List<JSONObject> giftList = new ArrayList<JSONObject>();
    /**
     * Both lists are handed by reference to the adapters in initView. setMessage and the 5-second
     * gift removal therefore change what the lists show, each followed by notifyDataSetChanged.
     */
    private List<JSONObject> dmList = new ArrayList<JSONObject>();
    /**
     * 来源
     */
    private String referer = "";
    /**
     * Reassigned on each tap of the comment box. The dialog's listener reads this field, so it
     * dismisses the dialog created by the latest tap.
     */
    private SendDetailCommentDialog sendDetailCommentDialog;
    private View navigationBar;

    /**
     * Handles message 0 by starting the on-demand player, which exists only after initVodPlayView
     * has inflated it.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                mPlayerView.start();
            }
        }
    };
    /**
     * Created and bound only on the live path in openBarrageService and stays null for replays,
     * which is why onDestroy checks it before unbinding.
     */
    private MyServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_live_detail);
        mContext = this;

        mGoodView = new GoodView(mActivity);
        activity = new LiveDetailActivity();
        pageUrl = "/portal/resources/v1/ZBVideo.jsp";
        // Extras are read once here; contId and nodeId feed the fragments and the detail request
        // built during initData.
        contId = getIntent().getStringExtra("contId");
        nodeId = getIntent().getStringExtra("nodeId");
        referer = getIntent().getStringExtra("referer");

        // Initial screen size. The resize methods reread dm before each resize, because full
        // screen may have changed the orientation.
        dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // The init calls run in dependency order: views are bound before listeners attach, and
        // initData starts getLiveDetailData, which creates rewardListDatas before
        // requestRewardData's response tries to fill it.
        initView();

        initStatusView();

        initNavigationBarView();

        initListener();

        initData();

        initEvent();

        setDefaultData();

        // requestRewardData declares UnsupportedEncodingException. It is only printed here, so the
        // screen still opens without reward data.
        try {
            requestRewardData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void setDefaultData() {
        // Default comment and like icons. The like icon is swapped for the selected one only after
        // a successful like.
        comment.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_remark), null, null, null);
        zan.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_bottom_like), null, null, null);
    }

    private void initNavigationBarView() {
        // Sizes the bottom spacer view to the system navigation bar height when the device has
        // one; otherwise the layout's own height is kept.
        if (NavigationBarUtils.checkDeviceHasNavigationBar(mActivity)) {
            ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
            params.height = NavigationBarUtils.getNavigationBarHeight(mActivity);
            navigationBar.setLayoutParams(params);
        }
    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        //沉浸式代码
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        liveTitle = findViewById(R.id.live_video_title);
        live_playbtn_Img = findViewById(R.id.live_detail_playbtnimg);
        mSurfaceReLayout = findViewById(R.id.mSurfaceReLayout);
        mControlIV = findViewById(R.id.img_control);
        fullScreen = (ViewGroup) findViewById(R.id.fullScreen);
        liveTabTitle = findViewById(R.id.live_tab);
        chatTabTitle = findViewById(R.id.chat_tab);
        lineLive = findViewById(R.id.line_live);
        lineChat = findViewById(R.id.line_chat);
        liveViewpager = findViewById(R.id.live_viewpager);
        live_reward_img = findViewById(R.id.live_reward);
        player_full_screen_img = findViewById(R.id.player_full_screen);
        back_imgview = findViewById(R.id.back_imgview);
        collection = findViewById(R.id.collection);
        share = findViewById(R.id.share);
        comment = findViewById(R.id.comment);
        zan = findViewById(R.id.zan);
        commentEdit = findViewById(R.id.detail_edittext);
        // Not focusable, so a tap does not raise the keyboard on this field. Instead it fires the
        // click listener, which opens SendDetailCommentDialog for the actual input.
        commentEdit.setFocusable(false);

        dmlayout_l = findViewById(R.id.dmlayout_l);
        root = findViewById(R.id.dmlayout_biubiu);
        dm_list_layout = findViewById(R.id.dm_list_layout);
        gift_listview = findViewById(R.id.gift_listview);
        // The adapters get the list objects themselves, so later additions to giftList and dmList
        // appear after notifyDataSetChanged.
        giftListviewAdapter = new GiftListviewAdapter(LiveDetailActivity.this, giftList);
        gift_listview.setAdapter(giftListviewAdapter);
        dm_listview = findViewById(R.id.dm_listview);
        dmListviewAdapter = new DMListviewAdapter(LiveDetailActivity.this, dmList);
        dm_listview.setAdapter(dmListviewAdapter);
        top_layout = findViewById(R.id.top_layout);
        bottom_layout = findViewById(R.id.bottom_layout);
        liveDetailBgimg = findViewById(R.id.live_detail_bgimg);
        liveName = findViewById(R.id.live_name);
        liveIcon = findViewById(R.id.live_icon);

        loadingView = findViewById(R.id.loading_video);
        dmBackImgview = findViewById(R.id.dm_back_imgview);
        dmDetailEdittext = findViewById(R.id.dm_detail_edittext);
        giftIv = findViewById(R.id.gift);
        dmOnOff = findViewById(R.id.dm_on_off);
        dmShare = findViewById(R.id.dm_share);
    }

    private ImageView giftIv;

    private void initListener() {
        //礼物
        live_reward_img.setOnClickListener(mOnClickListener);
        //全屏点击事件
        player_full_screen_img.setOnClickListener(mOnClickListener);
        //滑页——直播
        liveTabTitle.setOnClickListener(mOnClickListener);
        //滑页——聊一聊
        chatTabTitle.setOnClickListener(mOnClickListener);
        //返回页面
        back_imgview.setOnClickListener(mOnClickListener);
        //收藏
        collection.setOnClickListener(mOnClickListener);
        //分享
        share.setOnClickListener(mOnClickListener);
        //评论数
        comment.setOnClickListener(mOnClickListener);
        //点赞
        zan.setOnClickListener(mOnClickListener);
        //软键盘
        commentEdit.setOnClickListener(mOnClickListener);
        // The full-screen overlay controls reuse the same dispatcher. dm_detail_edittext and gift
        // forward to the inline comment box and reward button through simulated clicks.
        dmBackImgview.setOnClickListener(mOnClickListener);
        dmDetailEdittext.setOnClickListener(mOnClickListener);
        giftIv.setOnClickListener(mOnClickListener);
        dmOnOff.setOnClickListener(mOnClickListener);
        dmShare.setOnClickListener(mOnClickListener);

        // back_top simulates a tap on back_imgview, so both close the screen through the same
        // branch.
        findViewById(R.id.back_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_imgview.performClick();
            }
        });
    }

    /**
     * The favorite check and the detail request are separate posts. The fragments and the pager
     * are built synchronously between them.
     */
    private void initData() {
        //初始化是否收藏过
        isfavorite();

        //初始化直播页面Fragment
        initLiveFragment();

        //初始化ViewPager
        initViewPager();

        //请求详情页数据
        getLiveDetailData();
    }

    /**
     * 初始化直播页面Fragment
     */
    private void initLiveFragment() {
        // Cleared first so a repeat call cannot leave more than two pages. Both pages are
        // LiveDetailFragment, told apart only by the type argument LIVE or CHAT, and both get the
        // same nodeId and contId.
        liveFragments.clear();
        //直播
        Fragment liveFragment = new LiveDetailFragment();
        Bundle liveArgs = new Bundle();
        liveArgs.putInt("type", LiveDetailFragment.LIVE);
        liveArgs.putString("nodeId", nodeId);
        liveArgs.putString("contId", contId);
        liveFragment.setArguments(liveArgs);
        liveFragments.add(liveFragment);

        //聊一聊
        Fragment chatFragment = new LiveDetailFragment();
        Bundle chatArgs = new Bundle();
        chatArgs.putInt("type", LiveDetailFragment.CHAT);
        chatArgs.putString("nodeId", nodeId);
        chatArgs.putString("contId", contId);
        chatFragment.setArguments(chatArgs);
        liveFragments.add(chatFragment);
    }

    private void initViewPager() {
        liveViewpageAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), liveFragments);

        // A limit of 2 with only two pages keeps both fragments alive, so switching tabs does not
        // recreate them.
        liveViewpager.setOffscreenPageLimit(2);
        liveViewpager.setAdapter(liveViewpageAdapter);
        liveViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets both tabs to grey with hidden underlines, then highlights only the
                // selected one. Swiping and the tab clicks use the same colours, so the tabs and
                // pages stay in step.
                initTab();
                if (position == 0) {
                    liveTabTitle.setTextColor(Color.rgb(92, 157, 236));
                    lineLive.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    chatTabTitle.setTextColor(Color.rgb(92, 157, 236));
                    lineChat.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initEvent() {
        // Created lazily and cleared in onDestroy, which drops the RxBus subscription along with
        // the activity.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Listens for reply-success events from anywhere in the app, delivers them on the main
        // thread, and asks the current LiveDetailFragment instance to reload its comments.
        Disposable subscribe = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        return event.what == Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {

                        if (event.what == Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS) {
                            LiveDetailFragment.getInstance().requestCommentData(true);
                        }

                    }
                });
        compositeDisposable.add(subscribe);
    }

    /**
     * 获取详情页数据
     */
    private void getLiveDetailData() {
        // Created before the post, so requestRewardData, which onCreate starts afterwards, always
        // finds a list to clear and fill.
        rewardListDatas = new ArrayList<>();
        RestClient.builder()
                .url(pageUrl)
                .params("nodeId", nodeId)
                .params("contId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only the expected resultCode string proceeds; any other code shows
                            // resultMsg. Any exception in this handler, from parsing or view work,
                            // is printed and swallowed, and the steps after it are skipped.
                            if (obj.optString("resultCode").equals("0000")) {
                                //解析详情页基础信息
                                parseLiveDetailJson(obj);

                                //统计上报
                                logRecord(1);

                                // Live content goes to the Aliyun player with the barrage service
                                // and anchor info; everything else goes to the on-demand player
                                // with its cover as the thumbnail. Only one of aliyunVodPlayerView
                                // and mPlayerView is inflated per response.
                                if (BooleanUtils.isLivingGoing(mLiveStatus)) {
                                    //初始阿里云播放器
                                    initLivePlayView();
                                    //显示视频播放控件
                                    aliyunVodPlayerView.setVisibility(View.VISIBLE);
                                    //显示礼物按钮
                                    live_reward_img.setVisibility(View.VISIBLE);

                                    //初始化弹幕服务
                                    openBarrageService(obj);

                                    showLiveInfoView(obj);
                                } else {
                                    //初始点播播放器
                                    initVodPlayView();
                                    //显示视频播放控件
                                    mPlayerView.setVisibility(View.VISIBLE);

                                    //载入小视频缩略图
                                    GlideUtils.loadBitmap(mActivity, mPlayerView.getThumb(), videoCoverUrl,
                                            R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);
                                }

                                //设置标题
                                liveTitle.setText(mContName);
                                //设置评论数
                                comment.setText(Utils.checkValue(obj.optString("replys")));
                                //设置点赞数
                                zan.setText(Utils.checkValue(obj.optString("likes")));

                                // playUrl is whatever checkValue returned. initPlay itself returns
                                // early on an empty string, so a missing address just leaves the
                                // player idle.
                                if (playUrl != null) {
                                    initPlay(playUrl);
                                }

                                //下载分享图片
                                Utils.downloadShareImg(LiveDetailActivity.this, shareImageURL);
                            } else {
                                Toast.makeText(LiveDetailActivity.this, obj.optString("resultMsg"), Toast.LENGTH_SHORT).show();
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

    /**
     * 信息显示
     *
     * @param obj
     */
    private void showLiveInfoView(JSONObject obj) {
        //显示主播名称和头像
        liveName.setText(Utils.checkValue(obj.optString("anchorName")));
        // The anchor avatar is cropped to a circle, with the default head image as both
        // placeholder and error image. The cover URL also serves as the background image behind
        // the loading view.
        GlideUtils.loadCropCircleTransformBitmap(mContext, liveIcon, Utils.checkValue(obj.optString("anchorHeadImage")),
                R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);

        GlideUtils.loadBitmap(mContext, liveDetailBgimg, videoCoverUrl, R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);

        // Meeting-type lives hide the social controls here, after the live branch has made the
        // reward button visible.
        hideSmallLivingMeetingView();

    }

    /**
     * 会议隐藏部分控件
     */
    private void hideSmallLivingMeetingView() {
        // liveType is empty until parseLiveDetailJson runs, so before the detail arrives this does
        // nothing.
        if (BooleanUtils.isLivingMeeting(liveType)) {
            commentEdit.setVisibility(View.GONE);
            comment.setVisibility(View.GONE);
            zan.setVisibility(View.GONE);
            collection.setVisibility(View.GONE);
            live_reward_img.setVisibility(View.GONE);
        }
    }

    /**
     * 会议隐藏部分控件
     */
    private void hideFullLivingMeetingView() {
        // Full-screen counterpart: hides the bottom bar and anchor info. It is called after
        // rotateScreen has switched to full screen.
        if (BooleanUtils.isLivingMeeting(liveType)) {
            bottom_layout.setVisibility(View.GONE);
            liveIcon.setVisibility(View.GONE);
            liveName.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化弹幕服务
     *
     * @param obj
     */
    private void openBarrageService(JSONObject obj) {
        // The topic is stored in preferences under myTopic before the bind, using the contId from
        // the response rather than the one from the intent.
        FrameWorkPreference.addCustomAppProfile("myTopic", Utils.checkValue(obj.optString("contId")));

        //加载弹幕服务
        serviceConnection = new MyServiceConnection();
        // Registers this activity as the message callback, so received messages arrive in
        // setMessage. BIND_AUTO_CREATE creates the service if it is not already running.
        serviceConnection.setIGetMessageCallBack(LiveDetailActivity.this);
        Intent service = new Intent(LiveDetailActivity.this, MQTTService.class);
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解析详情页JSON
     *
     * @param obj
     */
    private void parseLiveDetailJson(JSONObject obj) {
        report_nodeId = Utils.checkValue(obj.optString("nodeId"));
        report_channelId = Utils.checkValue(obj.optString("channelId"));
        report_time = TimeUtils.times(Utils.checkValue(obj.optString("statistics_time")));
        shareURL = Utils.checkValue(obj.optString("shareURL"));
        shareImageURL = Utils.checkValue(obj.optString("shareImageURL"));
        shareTitle = Utils.checkValue(obj.optString("shareTitle"));
        shareDesc = Utils.checkValue(obj.optString("shareDesc"));

        liveType = Utils.checkValue(obj.optString("live_type"));
        videoShowType = Utils.checkValue(obj.optString("videoShowType"));
        // Anything other than the exact portrait marker, including an empty value, counts as
        // landscape.
        isLand = !videoShowType.equals(PORTRAIT);
        if (shareDesc.length() == 0) {
            shareDesc = SHARE_DEFAULT_DESC;
        }

        mContName = Utils.checkValue(obj.optString("name"));
        mLiveStatus = Utils.checkValue(obj.optString("live_status"));
        videoSize = Utils.checkValue(obj.optString("video_size"));
        videoCoverUrl = Utils.checkValue(obj.optString("imageURL"));
        // Live items play the flv stream and other items play videoURL. The flv and hls addresses
        // are also kept in their own fields.
        if (BooleanUtils.isLivingGoing(mLiveStatus)) {
            playUrl = Utils.checkValue(obj.optString("videoURL_flv"));
        } else {
            playUrl = Utils.checkValue(obj.optString("videoURL"));
        }
        flvPlayUrl = Utils.checkValue(obj.optString("videoURL_flv"));
        hlsPlayUrl = Utils.checkValue(obj.optString("videoURL_hls"));
    }

    /**
     * 底部导航颜色
     */
    private void initTab() {
        // Grey is the unselected colour; callers apply the selected colour after this reset.
        liveTabTitle.setTextColor(Color.rgb(157, 157, 157));
        chatTabTitle.setTextColor(Color.rgb(157, 157, 157));
        lineLive.setVisibility(View.INVISIBLE);
        lineChat.setVisibility(View.INVISIBLE);
    }

    /**
     * 旋转屏幕
     */
    private void rotateScreen() {
        // Leaving full screen forces portrait, hides the danmaku overlay and sets barrageOn to
        // false before clicking the toggle. The click then flips it back to true, so the overlay
        // views end up shown the next time full screen opens.
        if (!fullplay) {  //正常
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dmlayout_l.setVisibility(View.GONE);
            barrageOn = false;
            findView(R.id.dm_on_off).performClick();
        } else { //全屏
            // Entering full screen always shows the overlay container. Landscape requests a
            // rotation and uses the floating barrage; portrait keeps the current orientation and
            // shows the barrage list.
            dmlayout_l.setVisibility(View.VISIBLE);
            if (isLand) {
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullOrSmallScreen(true);
                //隐藏弹幕列表，打开飘屏弹幕和礼物控件
                dm_list_layout.setVisibility(View.GONE);
                gift_listview.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
            } else {
                //竖屏
                fullOrSmallScreen(true);
                //弹幕和礼物控件要打开
                dm_list_layout.setVisibility(View.VISIBLE);
                gift_listview.setVisibility(View.VISIBLE);
                root.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 评论详情
     *
     * @param str
     */
    private void replyDetailComment(String str) {

        // Logged-out users are sent to LoginActivity, and logged-in users whose isSpeech flag
        // equals "1" are refused. In either case nothing is posted.
        if (AccountManager.getLoginStatus()) {
            if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")) {
                ToastUtils.showShort("您已被禁言！");
                return;
            }
        } else {
            ToastUtils.showShort("请登录后操作");
            Intent intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        // Whitespace-only input is rejected, but non-blank text is sent untrimmed. logRecord(2)
        // fires before the post, so it is reported whatever the post's outcome.
        if (!"".equals(str.trim())) {
            logRecord(2);
            RestClient.builder()
                    .url("/portal/comment/comment")
                    .params("contId", contId)
                    .params("contName", mContName)
                    .params("desc", str)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The comment list is reloaded before the result code is checked.
                                // Both branches toast resMsg, so the user sees the server's
                                // message either way.
                                LiveDetailFragment.getInstance().requestCommentData(true);

                                if (obj.optString("res").equals("9009")) {
                                    Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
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
        } else {
            ToastUtils.showShort("输入内容为空");
        }
    }

    /**
     * 点赞
     */
    private void zan() {
        // No login check here: the request sends the stored deviceId, type 1 and the content id.
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("type", "1")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only the checked result code marks the item liked, after which
                            // havezan blocks further like requests for this screen. Other codes
                            // toast resMsg and leave havezan false, so the user can tap again.
                            if ("9009".equals(obj.optString("res"))) {
                                logRecord(6);
                                havezan = true;
                                zan.setCompoundDrawables(DrawableUtils.getDrawable(mActivity, R.mipmap.icon_give_a_like_selected), null, null, null);

                                mGoodView.setTextInfo("+1", mActivity.getResources().getColor(R.color.rt_txt_color_red), 10);
                                mGoodView.show(zan);

                                // Bumps the displayed count locally instead of refetching it, so
                                // "12" becomes "13". Text that Utils.isInteger rejects leaves num
                                // at -1, and the label is left as it is.
                                String zan_num = (String) zan.getText();
                                int num = -1;
                                if (Utils.isInteger(zan_num)) {
                                    num = Integer.parseInt(zan_num);
                                }
                                if (num != -1) {
                                    zan.setText(String.valueOf(num + 1));
                                }
                            } else {
                                Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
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
     * 是否收藏过
     */
    private void isfavorite() {
        // Sets the icon and isfavorite from the two checked codes. Any other code, or a failed
        // request, leaves isfavorite false, so the next tap tries to add.
        RestClient.builder()
                .url("/portal/favorite/isFavorite")
                .params("id", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optString("res").equals("5107")) {  //已收藏
                                collection.setImageDrawable(getResources().getDrawable(R.mipmap.colec_icon));
                                isfavorite = true;
                            } else if (obj.optString("res").equals("5108")) {  //未收藏
                                collection.setImageDrawable(getResources().getDrawable(R.mipmap.conment_part_collect));
                                isfavorite = false;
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

    /**
     * 收藏
     */
    private void collection() {

        // Adding a favorite requires login; cancelcollection has no such check.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        logRecord(3);
        RestClient.builder()
                .url("/portal/favorite/add")
                .params("type", "3")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // On the success code the icon and flag switch to favorited. Other
                            // codes toast resMsg and leave the state unchanged.
                            if (obj.optString("res").equals("5109")) {
                                collection.setImageDrawable(getResources().getDrawable(R.mipmap.colec_icon));
                                isfavorite = true;
                                ToastUtils.showShort("已收藏");
                            } else {
                                Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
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
        // Mirror of collection with the same type and id. On its success code the flag and icon
        // return to not favorited.
        RestClient.builder()
                .url("portal/favorite/cancel")
                .params("type", "3")
                .params("typeId", contId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optString("res").equals("9009")) {
                                collection.setImageDrawable(getResources().getDrawable(R.mipmap.conment_part_collect));
                                isfavorite = false;
                                ToastUtils.showShort("取消收藏");
                            } else {
                                Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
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
     * 请求打赏列表数据
     *
     * @throws UnsupportedEncodingException
     */
    private void requestRewardData() throws UnsupportedEncodingException {

        // Overwrites the nodeId field with a fixed value before the fee request. The fragment
        // arguments and the detail request built earlier in onCreate had already used the intent's
        // nodeId.
        nodeId = "443";
        // Also fetches the user profile, so the stored pointSum is refreshed alongside the reward
        // list.
        getPersonInfoData();
        RestClient.builder()
                .url("/portal/resources/v1/fee.jsp")
                .params("nodeId", nodeId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The body is parsed twice, as a JSONObject for the code and as a bean
                            // for the list. On the success code rewardListDatas is refilled in
                            // place, so it is the same list object the reward dialog later
                            // receives.
                            LiveRewardObjBean jsonObject = FrameWorkCore.getJsonObject(response, LiveRewardObjBean.class);
                            if (obj.optString("resultCode").equals("0000")) {
                                rewardListDatas.clear();
                                rewardListDatas.addAll(jsonObject.getData());
                            } else {
                                Toast.makeText(mContext, obj.optString("msg"), Toast.LENGTH_SHORT).show();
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
     * Requires login and otherwise opens LoginActivity. The dialog gets the current reward list,
     * which is empty if the fee request has not succeeded yet.
     */
    private void initRewardView(List<LiveRewardListBean> datas) {
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            Intent intent = new Intent(LiveDetailActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        rewardDialog = new RewardDialog(mContext, contId, datas) {
        };
        rewardDialog.show();

    }


    private void getPersonInfoData() {

        // An empty parameter map is still signed, and the resulting query string is appended to
        // the URL; no other parameters are sent.
        Map<String, String> params = new HashMap<>(16);
        RestClient.builder()
                .url("/portal/account/detail?" + Md5Util.getRequestSignUrl(params))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        UserProfileBean userProfileBean = FrameWorkCore.getJsonObject(response, UserProfileBean.class);
                        // pointSum is stored only when the bean reports the checked code and has
                        // an obj. The value is read from the raw JSON rather than from the bean.
                        if (9007 == userProfileBean.getRes() && userProfileBean.getObj() != null) {
                            try {
                                FrameWorkPreference.addCustomAppProfile("pointSum", new JSONObject(response).optJSONObject("obj").optString("pointSum"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化阿里播放器
     */
    private void initLivePlayView() {
        // ViewStub.inflate works only once; this method is reached only from the one detail
        // response per onCreate.
        View inflate = ((ViewStub) findViewById(R.id.live_video_vstub)).inflate();
        aliyunVodPlayerView = inflate.findViewById(R.id.video_view);


        // 竖屏
        updatePlayerViewMode();

        // Auto-play is switched on before initPlay sets the source.
        aliyunVodPlayerView.setAutoPlay(true);

        // Records the source size that doVideoFix and fullScreenVideoFix divide, hides the loading
        // overlay and shows the full-screen button.
        aliyunVodPlayerView.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                srcHeight = aliyunVodPlayerView.getVideoHeight();
                srcWidth = aliyunVodPlayerView.getVideoWidth();
                hideNetLoadingTipView();
                player_full_screen_img.setVisibility(View.VISIBLE);
                FrameWorkLogger.d(TAG, "onPrepared");
            }
        });

        // The play button retries initPlay with the current playUrl.
        live_playbtn_Img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playUrl != null) {
                    FrameWorkLogger.e(TAG, playUrl);
                    initPlay(playUrl);
                }
            }
        });
        // The player may be created after the activity's onResume has already run while it was
        // still null, so its onResume is called here directly.
        aliyunVodPlayerView.onResume();
    }

    /**
     * 点播播放器
     */
    private void initVodPlayView() {
        // Inflates the on-demand player stub and sizes it to the same 16:9 inline box.
        View inflate = ((ViewStub) findViewById(R.id.vod_video_vstub)).inflate();
        mPlayerView = inflate.findViewById(R.id.live_detail_surfaceview);

        // 竖屏
        updateVodPlayerViewMode();
    }

    private void initPlay(String url) {
        FrameWorkLogger.d(TAG, "playUrl = " + url);
        // Empty addresses stop here, so neither player is touched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Branches on mLiveStatus again rather than on which player exists, which matches the
        // choice made in getLiveDetailData.
        if (BooleanUtils.isLivingGoing(mLiveStatus)) { //直播

            aliyunVodPlayerView.setVisibility(View.VISIBLE);

            live_playbtn_Img.setVisibility(View.GONE);
            mControlIV.setVisibility(View.GONE);
            liveTitle.setVisibility(View.GONE);


            showNetLoadingTipView();

            // The live stream is handed to the Aliyun player as a local source built from the url
            // and title.
            AliyunLocalSource.AliyunLocalSourceBuilder sourceBuilder = new AliyunLocalSource.AliyunLocalSourceBuilder();
            sourceBuilder.setSource(url);
            sourceBuilder.setTitle(mContName);
            AliyunLocalSource localSource = sourceBuilder.build();
            aliyunVodPlayerView.setLocalSource(localSource);


        } else { //回看

            live_playbtn_Img.setVisibility(View.GONE);
            mControlIV.setVisibility(View.GONE);
            liveTitle.setVisibility(View.GONE);

            mPlayerView.setVisibility(View.VISIBLE);

            // Replays build a Video with title, url and size, and the share fields are stored on
            // the player view.
            Video video = new Video();
            video.setTitle(mContName);
            video.setVideoUrl(url);
            video.setVideoSize(videoSize);
            mPlayerView.setUp(video, mContName);
            mPlayerView.saveShareURL(shareURL);
            mPlayerView.saveShareImageURL(shareImageURL);
            mPlayerView.saveSharetitle(shareTitle);
            mPlayerView.saveSharetext(shareDesc);

            //延迟开始播放
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // startPlay runs 500 ms after setUp, posted through a new Handler on the
                    // calling thread's looper.
                    startPlay();
                }
            }, 500);
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        if (mPlayerView != null) {
            // The saved dialog flag decides whether the mobile-data confirmation is still needed.
            boolean isSmallVideoshowStatus = WDTVideoUtils.getMobileShowDialogStatus(this);
            if (WDTVideoUtils.isMobileConnected(this) && !isSmallVideoshowStatus) {
                WDTVideoUtils.showNotWifiDialog(mContext, videoSize, new WDTVideoUtils.CertainClickCallBack() {
                    @Override
                    public void certainClick() {
                        // Confirming starts playback and saves both flags, so later starts on
                        // mobile data go to the else branch.
                        mPlayerView.finalClickStart();
                        //保存点击过状态
                        WDTVideoUtils.saveSmallVideoShowStatus(LiveDetailActivity.this, true);
                        WDTVideoUtils.saveMobileShowDialogStatus(LiveDetailActivity.this, true);
                    }
                });
            } else {
                //手机网络，则显示网络情况
                if (WDTVideoUtils.isMobileConnected(this)) {
                    // An empty size or "0" falls back to the generic notice, since there is no
                    // size to show.
                    if (!TextUtils.isEmpty(videoSize) && !TextUtils.equals(videoSize, "0")) {
                        Toast.makeText(mContext, getResources().getString(com.wdtvideolibrary.R.string.tips_mobile_toast, videoSize), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getResources().getString(com.wdtvideolibrary.R.string.tips_not_wifi_toast), Toast.LENGTH_SHORT).show();
                    }
                }
                //点击过 或者 在wifi状态下则设置播放
                mPlayerView.finalClickStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both players are halted when the screen is hidden. The null check is needed because the
        // live player exists only on the live path.
        WDTVideoUtils.pauseVideoPlayer(this);
        if (aliyunVodPlayerView != null) {
            aliyunVodPlayerView.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // If WDTVideoUtils.backPress returns false, backPressLivePlayer either leaves live full
        // screen or finishes the activity.
        if (!WDTVideoUtils.backPress(this)) {
            backPressLivePlayer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used by both share buttons and by qrShare; a result code of 3 from any
        // of them opens the QR share screen. Every result is also passed to UMShareAPI.
        if (requestCode == 0 && resultCode == 3) {
            qrShare();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (aliyunVodPlayerView != null) {
            aliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the composite disposes the RxBus subscription. The live player is stopped and
        // then destroyed. unbindService throws IllegalArgumentException when the connection is not
        // bound, which is why it is wrapped in try.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }

        if (aliyunVodPlayerView != null) {
            aliyunVodPlayerView.stop();
        }

        if (aliyunVodPlayerView != null) {
            aliyunVodPlayerView.onDestroy();
        }
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重设播放器状态
     */
    private void fullOrSmallScreen(boolean full) {

        // Only the live player is moved; for on-demand content this call does nothing.
        if (BooleanUtils.isLivingGoing(mLiveStatus)) {

            //获取硬件分辨率大小
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;

            if (!full) {
                // Leaving full screen empties the full-screen container, rebuilds the inline
                // container with the player and its full-screen button, and sizes the player with
                // doVideoFix.
                BarUtil.showActionBar(mContext);
                fullScreen.setVisibility(View.GONE);
                fullScreen.removeAllViews();

                if (mSurfaceReLayout == null) {
                    return;
                }
                mSurfaceReLayout.removeAllViews();
                mSurfaceReLayout.addView(aliyunVodPlayerView);
                mSurfaceReLayout.addView(player_full_screen_img);
                live_reward_img.setVisibility(View.VISIBLE);
                doVideoFix();
            } else {
                BarUtil.hideActionBar(mContext);

                // Entering full screen, the player must first leave its current parent, because a
                // view that already has a parent cannot be added to another. removeAllViews also
                // takes the full-screen button out of the inline container, which is why the
                // small-screen path adds it back.
                ViewGroup parent = (ViewGroup) aliyunVodPlayerView.getParent();
                if (parent == null) {
                    return;
                }
                parent.removeAllViews();
                fullScreen.addView(aliyunVodPlayerView);
                fullScreen.setVisibility(View.VISIBLE);

                live_reward_img.setVisibility(View.GONE);

                fullScreenVideoFix();
            }
        }
    }

    /**
     * 正常播放器播放适配
     */
    private void doVideoFix() {
        //获取硬件分辨率大小
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int svWidth = 0, svHeight = 0;
        int finalFullLeftRightParams;
        // Inline mode uses a 16:9 box across the screen width: a width of 1080 gives a height of
        // 1080 / 1.778 = 607. With fullplay true the box is the whole screen.
        if (!fullplay) {
            svWidth = mScreenWidth;
            svHeight = (int) (svWidth / SHOW_SCALE);
            finalFullLeftRightParams = 0;
        } else {
            finalFullLeftRightParams = 0;
            svWidth = mScreenWidth;
            svHeight = mScreenHeight;
        }

        // Video ratio, width over height. Before onPrepared both sizes are 0, so the ratio is NaN,
        // neither comparison below holds, and the layout is left unchanged.
        float portrait2width = (srcWidth * 1.0f) / srcHeight;
        //*****************视频的分辨率大于控件的宽高大小处理********************//
        //宽比高的比例大
        if (SHOW_SCALE > portrait2width) {
            // The video is narrower than the box, so its height fills the box and its width scales
            // down. A 720x1280 video has ratio 0.5625, so in a 607-high box the width is 607 *
            // 0.5625 = 341.
            int bottomParams = svHeight;
            int relWidth = (int) (bottomParams * portrait2width);
            RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(relWidth, bottomParams);
            layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT);
            aliyunVodPlayerView.setLayoutParams(layoutparam);
        }

        // The video is wider than the box, so its width fills the box and its height scales down.
        // A 1920x800 video has ratio 2.4, so on a 1080-wide screen the height is 1080 / 2.4 = 450.
        // An exact 16:9 source matches neither branch and keeps its existing params.
        if (SHOW_SCALE < portrait2width) {
            int bottomParams = svWidth - (2 * finalFullLeftRightParams);
            int relHeight = (int) (bottomParams / portrait2width);
            RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(bottomParams, relHeight);
            layoutparam.addRule(RelativeLayout.CENTER_IN_PARENT);
            aliyunVodPlayerView.setLayoutParams(layoutparam);
        }
    }

    /**
     * 适配全屏模式的视频的大小
     */
    private void fullScreenVideoFix() {
        //获取硬件分辨率大小
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int svWidth;
        int svHeight;
        // Same ratio as in doVideoFix; both the landscape and portrait results are centred in the
        // full-screen container.
        float portrait2width = (srcWidth * 1.0f) / srcHeight;
        if (isLand) { //横屏
            // In landscape the layout is width mScreenHeight and height mScreenHeight / ratio. dm
            // is read again here, before the requested rotation reaches the display metrics, so
            // mScreenHeight is the long edge that becomes the width.
            svHeight = (int) (mScreenHeight / portrait2width);
            // With mScreenHeight 1920 and a 16:9 source, the player is 1920 by 1080.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenHeight, svHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            aliyunVodPlayerView.setLayoutParams(layoutParams);
        } else { //竖屏
            // In portrait the width is the screen width and the height is that width divided by
            // the ratio; here svHeight holds the width and svWidth the height. A 720x1280 source
            // on a 1080-wide screen gives 1080 by 1920.
            svHeight = mScreenWidth;
            svWidth = (int) (svHeight / portrait2width);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth, svWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            aliyunVodPlayerView.setLayoutParams(layoutParams);
            final int finalSvWidth = svWidth;
            // After 200 ms, once fullScreen has a measured height, the leftover space is split
            // evenly and the top and bottom bars are pushed inward by half of it minus 10 px. The
            // halving is done in int before conversion, so a 2101 px container and a 1920 px video
            // give 90, then margins of 80. Gaps of 10 px or less leave the bars alone.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        float topMargin = (fullScreen.getHeight() - finalSvWidth) / 2;
                        if (topMargin > 10) {
                            LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(top_layout.getLayoutParams());
                            topMargin = topMargin - 10;
                            topBarParams.setMargins(0, (int) topMargin, 0, 0);
                            top_layout.setLayoutParams(topBarParams);

                            LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(bottom_layout.getLayoutParams());
                            bottomBarParams.setMargins(0, 0, 0, (int) topMargin);
                            bottom_layout.setLayoutParams(bottomBarParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * 返回播放状态处理
     */
    private void backPressLivePlayer() {
        // Same steps as the dm_back_imgview click: clear fullplay first so rotateScreen takes its
        // portrait branch, move the player back inline, then hide the meeting controls again.
        if (fullplay) {
            fullplay = false;
            //旋转屏幕
            rotateScreen();
            //切换全屏或者小屏
            fullOrSmallScreen(false);
            //小屏部分控件显示隐藏
            hideSmallLivingMeetingView();
        } else {
            finish();
        }

    }

    /**
     * 上报数据
     */
    private void logRecord(int ca) {
        // Reports one action with its ca code, together with the report fields from
        // parseLiveDetailJson; calls made before the detail succeeds send those fields as null.
        // Failures and errors are ignored.
        RestClient.builder()
                .url("/portal/logRecord/count")
                .params("cpId", "")
                .params("contId", contId)
                .params("ca", String.valueOf(ca))
                .params("pl", "1")
                .params("uuid", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("n_id", report_nodeId)
                .params("ch_id", report_channelId)
                .params("disp_time", report_time)
                .params("cont_type", "203")
                .params("vType", Utils.getVerCode(mActivity))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.d(TAG, "=======统计上报成功======");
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
     * Registered in qrShare, so a share from the QR screen is reported with the same ca code as
     * the share buttons.
     */
    ShareQRImageActivity.ShareListener mShareQRListener = new ShareQRImageActivity.ShareListener() {
        @Override
        public void doReport() {
            logRecord(4);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener dispatches every click on this screen by view id.
            int id = v.getId();
            if (id == R.id.live_tab) { //滑页——直播
                initTab();
                liveTabTitle.setTextColor(Color.rgb(92, 157, 236));
                lineLive.setVisibility(View.VISIBLE);
                liveViewpager.setCurrentItem(0);
            } else if (id == R.id.chat_tab) { //滑页——聊一聊
                initTab();
                chatTabTitle.setTextColor(Color.rgb(92, 157, 236));
                lineChat.setVisibility(View.VISIBLE);
                liveViewpager.setCurrentItem(1);
            } else if (id == R.id.back_imgview) { //返回页面
                finish();
            } else if (id == R.id.detail_edittext) { //软键盘
                sendDetailCommentDialog = new SendDetailCommentDialog(mContext, "", new OnBtnClickListener() {
                    @Override
                    public void onSure(Object obj) {
                        sendDetailCommentDialog.dismiss();
                        String str = (String) obj;
                        FrameWorkLogger.d(TAG, "reply desc=============== :" + str);
                        replyDetailComment(str);
                    }

                    @Override
                    public void onCancel() {
                        sendDetailCommentDialog.dismiss();
                    }
                });
                sendDetailCommentDialog.show();
            } else if (id == R.id.comment) { //评论数
                //会议隐藏掉了
                if (lineLive.getVisibility() == View.VISIBLE) {
                    // A visible live underline means the live tab is showing, so tapping the
                    // comment count switches to the chat tab; if chat is already showing, it
                    // scrolls that list to the top.
                    initTab();
                    chatTabTitle.setTextColor(Color.rgb(92, 157, 236));
                    lineChat.setVisibility(View.VISIBLE);
                    liveViewpager.setCurrentItem(1);
                } else {
                    LiveDetailFragment.getInstance().setRecyclerViewToTop();
                }
            } else if (id == R.id.zan) { //点赞
                // Taps after a successful like do nothing.
                if (!havezan) {
                    zan();
                }
            } else if (id == R.id.collection) { //收藏
                // Toggles based on the last known favorite state.
                if (isfavorite) {
                    cancelcollection();
                } else {
                    collection();
                }
            } else if (id == R.id.share) { //分享
                logRecord(4);
                Intent intent = new Intent(LiveDetailActivity.this, ShareActivity.class);
                // replaceAll swaps every occurrence of https in the address, not only the scheme.
                intent.putExtra("shareURL", shareURL.replaceAll("https", "http"));
                intent.putExtra("shareImageURL", shareImageURL);
                intent.putExtra("title", shareTitle);
                intent.putExtra("text", shareDesc);
                intent.putExtra("from", "setting");
                startActivityForResult(intent, 0);
            } else if (id == R.id.live_reward) { //打赏
                try {
                    // Any exception while opening the reward dialog is printed, and the screen
                    // stays as it was.
                    initRewardView(rewardListDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.player_full_screen) { //全屏点击
                // fullplay must be set before rotateScreen, which branches on it.
                fullplay = true;
                rotateScreen();
                //隐藏会议信息显示
                hideFullLivingMeetingView();
            } else if (id == R.id.dm_back_imgview) {
                // Leaves full screen from the overlay's back button.
                fullplay = false;
                rotateScreen();
                //切换全屏或者小屏
                fullOrSmallScreen(false);
                //小屏部分控件显示隐藏
                hideSmallLivingMeetingView();
            } else if (id == R.id.dm_detail_edittext) { //模拟点击一下
                // The overlay comment box and gift button forward to their inline counterparts, so
                // the same login checks and dialogs run.
                commentEdit.performClick();
            } else if (id == R.id.gift) { //模拟点击一下
                live_reward_img.performClick();
            } else if (id == R.id.dm_on_off) {
                // barrageOn is true while the overlay is on. In landscape the list stays hidden
                // even when switched on, because that mode uses only the floating barrage.
                if (barrageOn) {
                    barrageOn = false;
                    dmOnOff.setImageResource(R.mipmap.btn_dan_close);
                    root.setVisibility(View.INVISIBLE);
                    gift_listview.setVisibility(View.INVISIBLE);
                    dm_listview.setVisibility(View.INVISIBLE);
                } else {
                    barrageOn = true;
                    dmOnOff.setImageResource(R.mipmap.btn_dan_open);
                    root.setVisibility(View.VISIBLE);
                    gift_listview.setVisibility(View.VISIBLE);
                    if (isLand) {
                        dm_listview.setVisibility(View.INVISIBLE);
                    } else {
                        dm_listview.setVisibility(View.VISIBLE);
                    }
                }
            } else if (id == R.id.dm_share) {
                // The overlay share sends the same extras as the inline share except for the from
                // extra.
                logRecord(4);
                Intent intent_dm = new Intent(LiveDetailActivity.this, ShareActivity.class);
                intent_dm.putExtra("shareURL", shareURL.replaceAll("https", "http"));
                intent_dm.putExtra("shareImageURL", shareImageURL);
                intent_dm.putExtra("title", shareTitle);
                intent_dm.putExtra("text", shareDesc);
                startActivityForResult(intent_dm, 0);
            }

        }
    };

    @Override
    public void setMessage(String message) {
        //处理弹幕业务逻辑
        FrameWorkLogger.d(TAG, "live chat message==" + message);
        // Each message from the bound service is parsed as JSON and routed by its type: barrage,
        // gift or live finish. Parse failures are printed and the message is dropped.
        try {
            final JSONObject jsonObject = new JSONObject(message);
            if (BooleanUtils.isLivingBarrage(jsonObject.optString("type"))) {  //弹幕


                // In landscape, barrage text flies across the overlay after a 200 ms delay; in
                // portrait it is appended to the barrage list instead.
                if (isLand) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //全屏
                            addBarrage(jsonObject.optString("userName"), jsonObject.optString("desc"));
                        }
                    }, 200);
                } else {
                    //将弹幕内容添加到ListView
                    dmList.add(jsonObject);
                    dmListviewAdapter.notifyDataSetChanged();
                }


            } else if (BooleanUtils.isLivingGift(jsonObject.optString("type"))) { //礼物
                //将礼物显示到ListView上，5秒后移除

                jsonObject.put("first", true);
                // Each gift gets first set to true and stays listed for 5 seconds. JSONObject
                // keeps Object identity equality, so the delayed remove takes out this exact
                // object even when two gifts have the same content.
                giftList.add(jsonObject);
                giftListviewAdapter.notifyDataSetChanged();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        giftList.remove(jsonObject);
                        giftListviewAdapter.notifyDataSetChanged();
                    }
                }, 5000);

                //刷新自己的积分
                getPersonInfoData();
            } else if (BooleanUtils.isLivingFinish(jsonObject.optString("type"))) { //直播结束
                // A finish message offers to leave the screen, showing msg as the text or the
                // default prompt when msg is empty.
                showLiveFinishDialog(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 添加弹幕
     *
     * @param userName
     * @param desc
     */
    public void addBarrage(String userName, String desc) {
        // Builds one 30 dp single-line label and hands it to SendDanmu along with the root
        // container. For userName "Tom" and desc "hi" the text is "  Tom：hi  ": white covers 0 to
        // 6, the name and the colon, and blue covers 6 to 10, the message with its padding.
        TextView textView_dm = new TextView(this);
        textView_dm.setBackgroundResource(R.drawable.dm_backgrand_gray);
        textView_dm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(this, 30)));
        String userName_blank = "  " + userName;
        String desc_blank = desc + "  ";
        SpannableStringBuilder builder = new SpannableStringBuilder(userName_blank + "：" + desc_blank);
        ForegroundColorSpan userSpan = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan descSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        builder.setSpan(userSpan, 0, userName_blank.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(descSpan, userName_blank.length() + 1, userName_blank.length() + desc_blank.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_dm.setText(builder);
        textView_dm.setGravity(Gravity.CENTER_VERTICAL);
        textView_dm.setSingleLine(true);
        root.addView(textView_dm);
        SendDanmu sendDanmu = new SendDanmu(textView_dm, root, true);
    }

    /**
     * 直播结束显示弹窗
     */
    private void showLiveFinishDialog(String contentDetail) {

        // Confirm finishes the activity; cancel only dismisses the dialog.
        final Dialog dialog = DialogUtils.creatDialog(mActivity, TextUtils.isEmpty(contentDetail) ? "直播结束，是否退出？" : contentDetail);
        Button confirm_button = dialog.findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 二维码分享
     */
    private void qrShare() {
        // The listener is set through the static setter before launch, so the QR screen can report
        // its share back through logRecord(4).
        ShareQRImageActivity.setShareListener(mShareQRListener);
        Intent intent = new Intent(mContext, ShareQRImageActivity.class);
        intent.putExtra("shareURL", shareURL.replaceAll("https", "http"));
        intent.putExtra("shareImageURL", shareImageURL);
        intent.putExtra("title", shareTitle);
        intent.putExtra("text", shareDesc);
        startActivityForResult(intent, 0);
    }

    public void showNetLoadingTipView() {
        // The cover image and the spinner are toggled together; the guard skips the work when they
        // are already in the requested state.
        if (loadingView.getVisibility() != View.VISIBLE) {
            liveDetailBgimg.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNetLoadingTipView() {
        if (loadingView.getVisibility() != View.GONE) {
            liveDetailBgimg.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * 竖屏
     */
    private void updatePlayerViewMode() {
        // Changes the existing layout params in place: the player and its container both become
        // match-parent wide and width * 9 / 16 high, so a width of 1080 gives 607. The full-screen
        // window flag and the player's system UI flags are cleared first.
        if (aliyunVodPlayerView != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//showSystemUI
            aliyunVodPlayerView.setSystemUiVisibility(0);
            RelativeLayout.LayoutParams aliVcVideoViewLayoutParams = (RelativeLayout.LayoutParams) aliyunVodPlayerView.getLayoutParams();
            aliVcVideoViewLayoutParams.height = (int) (ScreenUtils.getScreenWidth() * 9.0f / 16);
            aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            LinearLayout.LayoutParams mSurfaceReLayoutParams = (LinearLayout.LayoutParams) mSurfaceReLayout.getLayoutParams();
            mSurfaceReLayoutParams.height = (int) (ScreenUtils.getScreenWidth() * 9.0f / 16);
            mSurfaceReLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * 竖屏
     */
    private void updateVodPlayerViewMode() {
        // Same sizing for the on-demand player and its container.
        if (mPlayerView != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//showSystemUI
            mPlayerView.setSystemUiVisibility(0);
            RelativeLayout.LayoutParams aliVcVideoViewLayoutParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
            aliVcVideoViewLayoutParams.height = (int) (ScreenUtils.getScreenWidth() * 9.0f / 16);
            aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            LinearLayout.LayoutParams mSurfaceReLayoutParams = (LinearLayout.LayoutParams) mSurfaceReLayout.getLayoutParams();
            mSurfaceReLayoutParams.height = (int) (ScreenUtils.getScreenWidth() * 9.0f / 16);
            mSurfaceReLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
