/*
 * Runs the "mine" tab of the bottom navigation. Once the tab is first shown it binds its views and
 * switches between a logged-out header and a logged-in header. Each row tap opens a feature page,
 * or LoginActivity when the cached login flag is false. Login and sign state live in
 * AccountManager: updateMineUI copies both flags into fields and redraws, while two signed POST
 * requests refresh the profile and the sign status and write the results back into AccountManager,
 * the local profile table and the app profile preferences. RxBus events whose what is 4096, 4097
 * or 4098 trigger a redraw, a reload or both on the main thread. The subscription sits in a
 * CompositeDisposable that onDestroy clears.
 */
package com.calnolor.framework.core.business.main.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calnolor.framework.core.activities.ProxyActivity;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.UserProfileBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.database.DatabaseManager;
import com.calnolor.framework.core.business.database.UserProfile;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.attention.AttentionActivity;
import com.calnolor.framework.core.business.main.mine.collection.MyCollectActivity;
import com.calnolor.framework.core.business.main.mine.follow.MyFollowDelegate;
import com.calnolor.framework.core.business.main.mine.gold.MyGoldDelegate;
import com.calnolor.framework.core.business.main.mine.history.HistoricalRecordDelegate;
import com.calnolor.framework.core.business.main.mine.message.NotifyDelegate;
import com.calnolor.framework.core.business.main.mine.person.PersonInfoManagerDelegate;
import com.calnolor.framework.core.business.main.mine.setting.SettingDelegate;
import com.calnolor.framework.core.business.sign.SignInDelegate;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.bottom.BottomItemDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.SharePreferencesUtils;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.framework.core.util.cache.CacheUtils;
import com.calnolor.player.util.FrameWorkLogger;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：MineDelegate
 * 描述：我的Fragment页面
 * 主要功能：登录头像信息，非正常模式跳转至登录页进行登录；正常模式跳转至相应的功能页
 */

public class MineDelegate extends BottomItemDelegate implements View.OnClickListener {
    private static final String TAG = "MineDelegate";

    /**
     * Placeholder view whose height initStatus sets to the status bar height.
     */
    private View viewStatus;
    private CircleImageView imgHead;
    /**
     * layUnLogin and laySignIn are the two header blocks; updateMineUI makes one VISIBLE and the
     * other GONE.
     */
    private RelativeLayout layUnLogin;
    private LinearLayout layLogin;
    private AppCompatTextView txtLogin;
    private RelativeLayout laySignIn;
    private AppCompatTextView txtUserName;
    private LinearLayout laySignStatus;
    private AppCompatTextView txtSignStatus;
    private AppCompatTextView txtAttentionNum;
    private AppCompatTextView txtFansNum;
    private LinearLayout layAttention;
    private LinearLayout layHistorical;
    private LinearLayout layCollection;
    private LinearLayout layMessageIdentification;
    private LinearLayout layGold;
    private LinearLayout layMedia;
    private LinearLayout laySetting;
    private LinearLayout layNightMode;
    private LinearLayout layClearCache;

    /**
     * Holds the RxBus subscription; it is created on the first initEvent call and cleared in
     * onDestroy, so events stop reaching these views.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Copies of AccountManager's login and sign flags, refreshed only by updateMineUI; the click
     * helpers check these copies, so a flag changed elsewhere takes effect here only after the
     * next redraw.
     */
    private boolean isLogin;
    private boolean isSignIn;
    /**
     * Point total from the last profile reply, or 0 when the reply had no profile or none arrived
     * yet; gotoGold passes it on.
     */
    private int goldNum;

    @Override
    public Object setLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // Setup runs here, when the tab is first shown, instead of in onBindView, which is left
        // empty.
        super.onLazyInitView(savedInstanceState);
        initView();
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
    }

    @Override
    public void post(Runnable runnable) {
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // initFindView must come first because every later step reads the view fields it fills;
        // initData runs updateMineUI, which sets isSignIn before loadData uses it.
        initFindView();
        initStatus();
        initData();
        initEvent();
        initListener();
        loadData();
    }

    /**
     * 控件绑定
     */
    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        imgHead = (CircleImageView) mRootView.findViewById(R.id.img_head);
        layUnLogin = (RelativeLayout) mRootView.findViewById(R.id.lay_un_login);
        layLogin = (LinearLayout) mRootView.findViewById(R.id.lay_login);
        txtLogin = (AppCompatTextView) mRootView.findViewById(R.id.txt_login);
        laySignIn = (RelativeLayout) mRootView.findViewById(R.id.lay_sign_in);
        txtUserName = (AppCompatTextView) mRootView.findViewById(R.id.txt_user_name);
        laySignStatus = (LinearLayout) mRootView.findViewById(R.id.lay_sign_status);
        txtSignStatus = (AppCompatTextView) mRootView.findViewById(R.id.txt_sign_status);
        txtAttentionNum = (AppCompatTextView) mRootView.findViewById(R.id.txt_attention_num);
        txtFansNum = (AppCompatTextView) mRootView.findViewById(R.id.txt_fans_num);
        layAttention = (LinearLayout) mRootView.findViewById(R.id.lay_attention);
        layHistorical = (LinearLayout) mRootView.findViewById(R.id.lay_historical);
        layCollection = (LinearLayout) mRootView.findViewById(R.id.lay_collection);
        layMessageIdentification = (LinearLayout) mRootView.findViewById(R.id.lay_message_identification);
        layGold = (LinearLayout) mRootView.findViewById(R.id.lay_gold);
        layMedia = (LinearLayout) mRootView.findViewById(R.id.lay_media);
        laySetting = (LinearLayout) mRootView.findViewById(R.id.lay_setting);
        layNightMode = (LinearLayout) mRootView.findViewById(R.id.lay_night_mode);
        layClearCache = (LinearLayout) mRootView.findViewById(R.id.lay_clear_cache);
    }

    /**
     * 状态栏适配沉浸式
     */
    private void initStatus() {
        // Example: if getStatusBarHeight returns 72, the placeholder becomes 72 tall and the
        // header starts below the status bar.
        ViewGroup.LayoutParams par = viewStatus.getLayoutParams();
        par.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(par);
    }

    /**
     * 数据初始化
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        // The login prompt is underlined, then the header is drawn from the stored flags.
        Utils.setTextViewUnderline(txtLogin);
        updateMineUI();
    }

    /**
     * 各控件事件监听绑定
     */
    private void initListener() {
        // All twelve clickable views share this fragment as their listener; onClick tells them
        // apart by view id.
        imgHead.setOnClickListener(this);
        layLogin.setOnClickListener(this);
        laySignStatus.setOnClickListener(this);
        layAttention.setOnClickListener(this);
        layHistorical.setOnClickListener(this);
        layCollection.setOnClickListener(this);
        layMessageIdentification.setOnClickListener(this);
        layGold.setOnClickListener(this);
        layMedia.setOnClickListener(this);
        laySetting.setOnClickListener(this);
        layNightMode.setOnClickListener(this);
        layClearCache.setOnClickListener(this);
    }

    /**
     * RX事件注册
     */
    private void initEvent() {
        // Created lazily so the container exists before the first add; clear in onDestroy disposes
        // the subscription without disposing the container.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Only events whose what is 4096, 4097 or 4098 pass the filter, and observeOn moves their
        // handling to the main thread, where the handlers touch views.
        Disposable disposable = RxBus.getDefault().register(Event.class).filter(new Predicate<Event>() {
            @Override
            public boolean test(Event event) throws Exception {
                return event.what == 4096 || event.what == 4097 ||
                        event.what == 4098 ;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Event>() {
            @Override
            public void accept(Event event) throws Exception {
                switch (event.what) {
                    // 4096 redraws first and then reloads both the profile and the sign status
                    // through loadData.
                    case 4096:
                        updateMineUI();
                        loadData();
                        break;
                    // 4097 only redraws from the stored flags, with no network call.
                    case 4097:
                        updateMineUI();
                        break;
                    case 4098:
                        // 4098 reloads only the profile, under the same getLoginAuthentication()
                        // false condition that loadData uses; the sign status is not requested
                        // again.
                        if (!AccountManager.getLoginAuthentication()) {
                            loadUserInfo();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * 个人信息页数据加载
     */
    private void loadData() {
        // Both requests go out only when getLoginAuthentication() returns false. The sign type
        // comes from the isSignIn copy: not yet signed sends "0", signed sends "1".
        if (!AccountManager.getLoginAuthentication()) {
            loadUserInfo();
            loadSignStatus(!isSignIn ? "0" : "1");
        }
    }

    /**
     * 头像、关注等信息的加载
     */
    private void loadUserInfo() {
        FrameWorkLogger.d(TAG, "-------------> loadUserInfo");
        // The map stays empty, so Md5Util signs a query with no business parameters; 16 is only
        // the initial capacity.
        HashMap<String, Object> params = new HashMap<>(16);
        // Md5Util builds the signed query string, and the request URL is the path, a "?" and that
        // string.
        final String requestUrl = "/portal/account/detail" + "?" + Md5Util.getRequestSignUrl(params);
        RestClient.builder()
                .url(requestUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG,response);
                        // The reply is parsed into UserProfileBean and branches on its res code:
                        // 9007 stores and shows the profile, 9002 clears the login flag and
                        // redraws, and any other code goes to onQueryFailed.
                        UserProfileBean bean = FrameWorkCore.getJsonObject(response, UserProfileBean.class);
                        if (bean.getRes() == 9007) {
                            onQuerySuccess(bean);
                        } else if(bean.getRes() == 9002){
                            AccountManager.setLoginStatus(false);
                            updateMineUI();
                        } else {
                            onQueryFailed(bean.getResMsg());
                        }

                    }
                }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                // A server error and a transport failure both end in onQueryFailed with the same
                // effect as an unknown res code; the message is not shown anywhere.
                onQueryFailed(msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                onQueryFailed("");
            }
        }).build().post();
    }

    /**
     * 签到状态的初始化
     */
    private void loadSignStatus(final String type) {
        FrameWorkLogger.d(TAG, "---------->type   " + type);
        final HashMap<String, Object> params = new HashMap<>(16);
        // The type is always "0" or "1" here, and URL encoding leaves either value unchanged.
        params.put("type", URLEncoder.encode(type));
        final String requestUrl = "/portal/account/sign" + "?" + Md5Util.getRequestSignUrl(params);
        // Only a success callback is registered, so an error or failure reply leaves the sign
        // label and flags as they were.
        RestClient.builder()
                .url(requestUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG,response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // res is read with optString, so a numeric code comes back in its text
                            // form and can be compared with the string literals below.
                            String resCode = object.optString("res");
                            String resMsg = object.optString("resMsg");
                            // 1214 stores the signed state and shows have_signed; isSignIn is read
                            // back from AccountManager so the field matches the stored flag.
                            if("1214".equals(resCode)){
                                txtSignStatus.setText(mActivity.getResources().getString(R.string.have_signed));
                                AccountManager.setSignState(true);
                                isSignIn = AccountManager.getSignState();
                            } else if("1215".equals(resCode)){
                                txtSignStatus.setText(mActivity.getResources().getString(R.string.sign_in));
                                AccountManager.setSignState(false);
                                isSignIn = AccountManager.getSignState();
                            } else if("9002".equals(resCode)){
                                AccountManager.setSignState(false);
                                updateMineUI();
                            } else {
                                // Any other code is treated like 1215: the label shows sign_in and
                                // false is stored.
                                txtSignStatus.setText(mActivity.getResources().getString(R.string.sign_in));
                                AccountManager.setSignState(false);
                                isSignIn = AccountManager.getSignState();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only printed, and the label and
                            // flags keep their previous values.
                            e.printStackTrace();
                        }
                    }
                }).build().post();
    }

    /**
     * 获取头像、关注等信息的失败处理
     * @param msg
     */
    private void onQueryFailed(String msg){
        // Only the stored login flag is cleared; the header and the isLogin copy change at the
        // next updateMineUI call.
        AccountManager.setLoginStatus(false);
    }

    /**
     * 获取头像、关注等信息的成功处理
     * @param bean
     */
    @SuppressLint("SetTextI18n")
    private void onQuerySuccess(UserProfileBean bean){
        // A 9007 reply without a profile object still marks the user logged in and sets goldNum to
        // 0, but leaves the head image and the texts unchanged.
        if (bean.getObj() != null) {
            // The table is cleared before the insert, so it holds at most one profile row: the
            // latest user. A reply without a profile keeps the stored row.
            DatabaseManager.getInstance().getDao().deleteAll();
            UserProfile profile = new UserProfile(Long.valueOf(bean.getObj().getUserId()), bean.getObj().getSname(),
                    bean.getObj().getUploadfile(), bean.getObj().getSex(), AccountManager.getSignUserId(),
                    bean.getObj().getArea(), bean.getObj().getMail(), AccountManager.getToken());
            DatabaseManager.getInstance().getDao().insert(profile);
            // The values the live and comment screens read from the stored profile.
            FrameWorkPreference.addCustomAppProfile("userIcon", bean.getObj().getUploadfile());
            FrameWorkPreference.addCustomAppProfile("sname", bean.getObj().getSname());
            FrameWorkPreference.addCustomAppProfile("isSpeech", bean.getObj().getIsSpeech());
        }
        // The login flag is set only after the profile row, if any, is written.
        AccountManager.setLoginStatus(true);
        // Example: a pointSum of 120 stores 120 for the gold page; a missing profile stores 0.
        goldNum = bean.getObj() == null ? 0 : bean.getObj().getPointSum();
        if (bean.getObj() != null) {
            // With an image URL, Glide loads it and shows the default head icon while loading and
            // on error; without one, the default icon is set directly.
            if(bean.getObj().getUploadfile() != null){
                Glide.with(mActivity)
                        .load(bean.getObj().getUploadfile())
                        .apply(GlideUtils.requestOptions().placeholder(R.mipmap.icon_mine_head)
                                .error(R.mipmap.icon_mine_head)
                                .dontAnimate())
                        .into(imgHead);
            } else {
                imgHead.setImageResource(R.mipmap.icon_mine_head);
            }
            txtUserName.setText(bean.getObj().getSname() + "");
            // Follower and fan counts are shown after fixed Chinese prefixes built into the text
            // here.
            txtAttentionNum.setText("关注 " + bean.getObj().getFollowers());
            txtFansNum.setText("粉丝 " + bean.getObj().getFans());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Rows that need an account go through helpers that send a logged-out user to
        // LoginActivity; the media, setting, night mode and clear cache rows have no login check.
        if (id == R.id.img_head) {
            uploadUserHead();
        } else if (id == R.id.lay_login) {
            gotoLogin();
        } else if (id == R.id.lay_sign_status) {
            signIn();
        } else if (id == R.id.lay_attention) {
            gotoMyAttention();
        } else if (id == R.id.lay_historical) {
            gotoHistorical();
        } else if (id == R.id.lay_collection) {
            gotoCollection();
        } else if (id == R.id.lay_message_identification) {
            gotoMessageIdentification();
        } else if (id == R.id.lay_gold) {
            gotoGold();
        } else if (id == R.id.lay_media) {
            // The media row opens AttentionActivity as a separate activity, whatever the login
            // state.
            Intent intent = new Intent(mActivity, AttentionActivity.class);
            startActivity(intent);
        } else if (id == R.id.lay_setting) {
            // The host is cast to ProxyActivity so the page can be pushed onto its delegate stack;
            // a null activity, as when the fragment is detached, makes the tap do nothing.
            final ProxyActivity activity = (ProxyActivity) getActivity();
            if (activity != null) {
                activity.getSupportDelegate().start(new SettingDelegate());
            }
        } else if (id == R.id.lay_night_mode) {
            // Only a toast is shown; no theme or mode setting is changed here.
            Toast.makeText(mActivity, "切換模式", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.lay_clear_cache) {
            // This clears both the shared preferences and the cache. Any login or sign state kept
            // in preferences is cleared with them, so the page is redrawn as logged out.
            SharePreferencesUtils.clearAllPrefer(mActivity);
            CacheUtils.clearAllCache(getContext());
            updateMineUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null) {
            // Clearing disposes the RxBus subscription, so no later event can redraw views of a
            // destroyed fragment.
            compositeDisposable.clear();
        }
    }

    /**
     * 获取登录、签到等信息处理元素UI
     */
    private void updateMineUI() {
        // The flags are copied into fields first, because the click helpers and loadData read
        // those copies, not AccountManager.
        isLogin = AccountManager.getLoginStatus();
        isSignIn = AccountManager.getSignState();
        FrameWorkLogger.d(TAG, " init LOGIN 有效------->" + AccountManager.getLoginAuthentication());
        FrameWorkLogger.d(TAG, " init isLogin------->" + isLogin);
        FrameWorkLogger.d(TAG, " init isSignIn------->" + isSignIn);
        // When getLoginAuthentication() is true, the logged-in header is shown whatever isLogin
        // holds; otherwise visibility follows isLogin.
        if(AccountManager.getLoginAuthentication()){
            // This method is also called from network callbacks, so the view changes are posted
            // with runOnUiThread, which runs them at once when already on the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layUnLogin.setVisibility(View.GONE);
                    laySignIn.setVisibility(View.VISIBLE);
                    txtSignStatus.setText(mActivity.getResources().getString(
                            isSignIn ? R.string.have_signed : R.string.sign_in));
                }
            });
        } else{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: isLogin true and isSignIn false give layUnLogin GONE, laySignIn
                    // VISIBLE and the sign_in label; isLogin false always shows sign_in.
                    layUnLogin.setVisibility(isLogin ? View.GONE : View.VISIBLE);
                    laySignIn.setVisibility(isLogin ? View.VISIBLE : View.GONE);
                    if (!isLogin) {
                        txtSignStatus.setText(mActivity.getResources().getString(R.string.sign_in));
                    } else {
                        txtSignStatus.setText(mActivity.getResources().getString(
                                isSignIn ? R.string.have_signed : R.string.sign_in));
                    }
                }
            });

        }
    }

    /**
     * 跳转至我的金币页面
     */
    private void gotoGold() {
        // Like the other gated helpers, a false isLogin copy opens LoginActivity instead of the
        // page.
        if (!isLogin) {
            gotoLogin();
            return;
        }
        FrameWorkLogger.d(TAG, "---------------->goldNum " + goldNum);
        final MyGoldDelegate delegate = new MyGoldDelegate();
        final Bundle args = new Bundle();
        // The point total from the last profile reply is handed over under the key "bundle"
        // through putNewBundle.
        args.putInt("bundle", goldNum);
        delegate.putNewBundle(args);
        final ProxyActivity activity = (ProxyActivity) getActivity();
        if (activity != null) {
            activity.getSupportDelegate().start(delegate);
        }
    }

    /**
     * 跳转至消息通知页面
     */
    private void gotoMessageIdentification() {
        if (!isLogin) {
            gotoLogin();
            return;
        }
        final ProxyActivity activity = (ProxyActivity) getActivity();
        if (activity != null) {
            activity.getSupportDelegate().start(new NotifyDelegate());
        }
    }

    /**
     * 跳转至我的收藏页面
     */
    private void gotoCollection() {
        if (!isLogin) {
            gotoLogin();
            return;
        }
        // The collection page opens as a separate activity, not as a delegate pushed on the
        // ProxyActivity stack.
        Intent intent = new Intent(mActivity, MyCollectActivity.class);
        startActivity(intent);
    }

    /**
     * 历史记录
     */
    private void gotoHistorical() {
        if (!isLogin) {
            gotoLogin();
            return;
        }
        final ProxyActivity activity = (ProxyActivity) getActivity();
        if (activity != null) {
            activity.getSupportDelegate().start(new HistoricalRecordDelegate());
        }
    }

    /**
     * 关注信息
     */
    private void gotoMyAttention() {
        if (!isLogin) {
            gotoLogin();
            return;
        }
        final ProxyActivity activity = (ProxyActivity) getActivity();
        if (activity != null) {
            activity.getSupportDelegate().start(new MyFollowDelegate());
        }
    }

    /**
     * 签到
     */
    private void signIn() {
        if (!isLogin){
            gotoLogin();
            return;
        }
        // A user not yet signed in for the day gets the sign-in page; the label stays sign_in
        // until a later sign status reply or redraw changes it.
        if (!isSignIn) {
            txtSignStatus.setText(mActivity.getResources().getString(R.string.sign_in));
            final ProxyActivity activity = (ProxyActivity) getActivity();
            if (activity != null) {
                activity.getSupportDelegate().start(new SignInDelegate());
            }
        } else {
            // When already signed, the label is reset to have_signed and a toast is shown; no
            // request is sent.
            txtSignStatus.setText(mActivity.getResources().getString(R.string.have_signed));
            Toast.makeText(mActivity, "已签", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传头像
     */
    private void uploadUserHead() {
        if (!isLogin) {
            gotoLogin();
            return;
        }
        final ProxyActivity activity = (ProxyActivity) getActivity();
        if (activity != null) {
            // A tap on the head opens PersonInfoManagerDelegate for a logged-in user.
            activity.getSupportDelegate().start(new PersonInfoManagerDelegate());
        }
    }

    /**
     * 登录页面
     */
    private void gotoLogin() {
        // Reached from the login row and from every gated helper; it starts a separate activity,
        // so this page changes only through later events or redraws.
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivity(intent);
    }
}
