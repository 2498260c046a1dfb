/*
 * Handles the first launch. On bind it shows UserProtocolFragment with a fixed consent text.
 * Agreeing clears the first-install flag and replaces this screen with LauncherDelegate, while
 * refusing finishes the activity, and the two phrases open the privacy and user-notice activities.
 * A banner item handler and a click listener also lead on to BusinessBottomDelegate. The item
 * handler notifies the host activity when it implements ILauncherListener, and the click listener
 * may first sync the channel string.
 */
package com.calnolor.framework.core.business.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.IUserChecker;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.diaolog.UserProtocolFragment;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.main.mine.about.PrivateActivity;
import com.calnolor.framework.core.business.main.mine.about.UserNoticeActivity;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.ui.launcher.ILauncherListener;
import com.calnolor.framework.core.ui.launcher.OnLauncherFinishTag;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.ArrayList;

public class LauncherFirstDelegate extends FrameWorkDelegate  implements OnItemClickListener {

    private final ArrayList<Integer> launcherImages = new ArrayList<>();//启动页资源集合

    private ILauncherListener mILauncherListener = null;
    private String channel = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement ILauncherListener, the field stays null and both
        // account outcomes below do nothing, including no navigation.
        if (context instanceof ILauncherListener) {
            mILauncherListener = (ILauncherListener) context;
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.launcher_first_layout;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // content is assigned in its field initializer, which runs during construction, so it is
        // set here even though it is declared further down.
        openPushDialog(content);
    }

    @Override
    public void post(Runnable runnable) {

    }

    @Override
    public void onItemClick(int position) {
        // Matches only when the tapped position is the index of the last image in launcherImages.
        if (position == launcherImages.size() - 1) {


            //已到最后一页，记录已完成首次启动
            FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);

            //跳转到业务之后
            AccountManager.checkAccount(new IUserChecker() {
                @Override
                public void onSignIn() {
                    if (mILauncherListener != null) {
                        mILauncherListener.onLauncherFinish(OnLauncherFinishTag.SIGNED);
                        getSupportDelegate().startWithPop(new BusinessBottomDelegate());
                    }
                }

                @Override
                public void onNotSignIn() {
                    if (mILauncherListener != null) {
                        mILauncherListener.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED);
                        getSupportDelegate().startWithPop(new BusinessBottomDelegate());
                    }
                }
            });
        }
    }
    /**
     * Must contain "《隐" … "策》" and "《用" … "议》", which UserProtocolFragment searches for. The
     * second phrase spans a line break, so its blue span includes the newline.
     */
    private String content = "欢迎您使用示例资讯！\n \n为了更好地为您提供阅读新闻、\n发布评论等相关服务，我们会根\n据您使用服务的具体功能需要，\n收集必要的用户信息。您可通过\n阅读《隐私政策》和《用户使用\n协议》了解我们收集、使用、存\n储、分享个人信息的情况，以及\n对您个人隐私的保护措施。\n\n如您同意，请点击'同意',开始\n接受我们的服务。";
    private void openPushDialog(String content) {
        // Any exception, such as getActivity() returning null once detached, is swallowed, and
        // then no dialog is shown.
        try {

            // The argument order is content, cancel, certain, title, so user_protocol_msg becomes
            // the dialog title.
            UserProtocolFragment fragment = UserProtocolFragment.newInstance(content,
                    getActivity().getResources().getString(R.string.user_protocol_cancel),
                    getActivity().getResources().getString(R.string.user_protocol_certain),
                    getActivity().getResources().getString(R.string.user_protocol_msg));

            fragment.show(getActivity().getSupportFragmentManager(), UserProtocolFragment.class.getSimpleName());
            // The callback can be set after show because the fragment transaction commits later
            // and the callback is only read when a tap happens.
            fragment.setOpenPushNewsCallBack(new UserProtocolFragment.OpenPushNewsCallBack() {
                @Override
                public void openPushNews(String value) {
                    // Consent clears isFirstInstall, and startWithPop then replaces this delegate
                    // with the countdown splash.
                    FrameWorkPreference.setAppInstallFlag("isFirstInstall",false);
                    getSupportDelegate().startWithPop(new LauncherDelegate());
                }

                @Override
                public void closePushNews() {
                    // Refusing consent closes the whole hosting activity.
                    getActivity().finish();
                }

                @Override
                public void privacyPolicy() {

                    // 点击隐私政策

                    Intent intent = new Intent(getActivity(), PrivateActivity.class);
                    startActivity(intent);
                }

                @Override
                public void userNotice() {

                    // 点击用户协议
                    Intent intent = new Intent(getActivity(), UserNoticeActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {

        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The channel is sent only when it is non-empty, and its last character is dropped
            // first: "1,2," becomes "1,2".
            if (channel.length() > 0) {
                channel = channel.substring(0, channel.length() - 1);
                RestClient.builder()
                        .url("/portal/logRecord/syncPerfer")
                        .params("imei", FrameWorkPreference.getCustomAppProfile("deviceId"))
                        .params("channel", channel)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                            }
                        })
                        .build()
                        .post();
            }


            // Navigation does not wait for the sync response, and happens whether or not a request
            // was sent.
            getSupportDelegate().startWithPop(new BusinessBottomDelegate());
        }
    };
}
