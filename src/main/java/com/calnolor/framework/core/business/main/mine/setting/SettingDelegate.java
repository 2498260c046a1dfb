/*
 * Shows a settings page with a status-bar spacer, a back row, rows for recommending the app, the
 * user agreement and about, a version label and a logout button that is visible only while logged
 * in. onBindView runs a setup chain whose steps all rely on the views found first. Logout goes
 * through a confirm dialog into exit(), which posts the logout request. On the accepted result it
 * clears the login flag and posts event 4096, and the page's own RxBus subscription turns that
 * event into a refresh of the logout button before the page pops.
 */
package com.calnolor.framework.core.business.main.mine.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.ModifyNameBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.ShareSettingDialog;
import com.calnolor.framework.core.business.diaolog.TipDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.listener.OnDialogClickListener;
import com.calnolor.framework.core.business.main.mine.about.AboutOurDelegate;
import com.calnolor.framework.core.business.main.mine.about.UserKnowledgeDelegate;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 个人中心-设置
 */

public class SettingDelegate extends FrameWorkDelegate implements View.OnClickListener {
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;

    private LinearLayout layRecommendToFriends;
    private LinearLayout layUserAgreement;
    private LinearLayout layAboutUs;
    private AppCompatTextView txtVersion;
    private RoundTextView rtvExit;
    /**
     * Both dialogs are rebuilt on every click of their row; the fields let the anonymous listeners
     * dismiss the instance they belong to.
     */
    private ShareSettingDialog shareSettingDialog;
    private TipDialog tipDialog;
    /**
     * Holds the RxBus subscription made in initEvent; it is created lazily and cleared, not
     * disposed, in onDestroyView, so a later initEvent can add to it again.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    public Object setLayout() {
        return R.layout.delegate_setting;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Order matters: initFindView must run first because every later step uses the view fields it
     * fills. initData already calls upDataUi, so the logout button is correct before any event
     * arrives.
     */
    private void initView() {
        initFindView();

        initStatus();

        initData();

        initEvent();

        initListener();
    }

    private void initEvent() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        // 登录状态变化时刷新退出按钮
        Disposable disposable = RxBus.getDefault().register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        return event.what == 4096;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                       if (event.what==4096){
                           upDataUi();
                       }
                    }
                });

        compositeDisposable.add(disposable);

    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = (LinearLayout) mRootView.findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) mRootView.findViewById(R.id.txt_title);

        layRecommendToFriends = (LinearLayout) mRootView.findViewById(R.id.lay_recommend_to_friends);
        layUserAgreement = (LinearLayout) mRootView.findViewById(R.id.lay_user_agreement);
        layAboutUs = (LinearLayout) mRootView.findViewById(R.id.lay_about_us);
        txtVersion = (AppCompatTextView) mRootView.findViewById(R.id.txt_version);
        rtvExit = (RoundTextView) mRootView.findViewById(R.id.rtv_exit);

    }

    private void initStatus() {
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();

        // The spacer view gets exactly the status bar's height, so the title row begins below the
        // bar.
        layoutParams.height = Utils.getStatusBarHeight(mActivity);

        viewStatus.setLayoutParams(layoutParams);
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        txtTitle.setText(mActivity.getResources().getString(R.string.setting));
        // The version text is the localized prefix followed by a fixed literal in the code.
        txtVersion.setText(mActivity.getResources().getString(R.string.current_version) + "1.0.4");

        upDataUi();

    }

    private void upDataUi() {
        // Reads the flag that exit() sets to false; when logged out the button becomes GONE, so it
        // also stops taking space in the layout.
        boolean loginStatus = AccountManager.getLoginStatus();
        rtvExit.setVisibility(loginStatus ? View.VISIBLE : View.GONE);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layRecommendToFriends.setOnClickListener(this);
        layUserAgreement.setOnClickListener(this);
        layAboutUs.setOnClickListener(this);
        rtvExit.setOnClickListener(this);
    }

    @Override
    public void post(Runnable runnable) {

    }

    @Override
    public void onDestroyView() {
        // Clearing before super stops a late 4096 event from reaching upDataUi after the views are
        // torn down, while keeping the container reusable.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (id == R.id.lay_recommend_to_friends) {
            ////推荐给好友
            shareSettingDialog = new ShareSettingDialog(mActivity, new OnBtnClickListener() {
                @Override
                public void onSure(Object data) {
                    // The dialog hands back its result as an Object; this branch treats it as a
                    // String, shows it as a toast, then closes the dialog if it is still showing.
                    String msg = (String) data;
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    if (shareSettingDialog.isShowing()) {
                        shareSettingDialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {
                    if (shareSettingDialog.isShowing()) {
                        shareSettingDialog.dismiss();
                    }
                }
            });

            shareSettingDialog.show();
        } else if (id == R.id.lay_user_agreement) {
            ///用户须知
            getSupportDelegate().start(new UserKnowledgeDelegate());
        } else if (id == R.id.lay_about_us) {
            ////关于我们
            getSupportDelegate().start(new AboutOurDelegate());
        } else if (id == R.id.rtv_exit) {
            //退出登录
            tipDialog = new TipDialog(mActivity, "提示", "退出登录？", new OnDialogClickListener() {
                @Override
                public void onSure() {
                    // exit() is asynchronous, so the dialog closes at once while the request is
                    // still in flight; the page pops only later, from the response callback.
                    exit();

                    tipDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    tipDialog.dismiss();
                }
            });


            tipDialog.show();
        }
    }

    public void exit() {
        RestClient.builder()
                .url("/portal/system/logout")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A response that cannot be parsed yields null and nothing changes; any
                        // res other than 9009 also leaves the login flag, the button and the page
                        // as they are, with no message.
                        ModifyNameBean bean = FrameWorkCore.
                                getJsonObject(response, ModifyNameBean.class);

                        if (bean != null) {
                            if (9009 == bean.getRes()) {

                                // The flag is cleared before the event is posted so that upDataUi,
                                // run by the subscriber, reads false and hides the button.
                                AccountManager.setLoginStatus(false);
                                RxBus.getDefault().post(new Event(4096));

                                getSupportDelegate().pop();
                            }
                        }
                    }
                })
                .build()
                .post();
    }
}
