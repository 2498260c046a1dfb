/*
 * Entry activity that chooses which launcher screen becomes the root delegate and styles the
 * status bar. setRootDelegate reads two stored flags in a fixed order: the install flag first,
 * then the guide flag, and falls back to the splash delegate. The launcher delegates move on to
 * the main screen themselves, so onLauncherFinish only logs which kind of launcher ended.
 */
package com.calnolor.stategridtopnews;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.activities.ProxyActivity;
import com.calnolor.framework.core.business.launcher.LauncherDelegate;
import com.calnolor.framework.core.business.launcher.LauncherFirstDelegate;
import com.calnolor.framework.core.business.launcher.LauncherScrollDelegate;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.ui.launcher.ILauncherListener;
import com.calnolor.framework.core.ui.launcher.OnLauncherFinishTag;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

/**
 * <p>描述：主界面（启动入口）。首次安装先征得协议同意，之后第一次启动显示引导页，再往后显示闪屏；
 * 各启动页结束后自行进入 BusinessBottomDelegate</p>
 */
public class TopNewsActivity extends ProxyActivity implements ILauncherListener {

    private static final String TAG = "TopNewsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //页面自带状态栏占位 View，内容延伸到状态栏下方，浅色背景配深色图标
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        // Light mode gives dark status bar icons, which the light page background needs because
        // the content extends under the status bar.
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public FrameWorkDelegate setRootDelegate() {
        // The install flag is checked first, so while it reads true the agreement screen wins
        // whatever the guide flag holds.
        if (FrameWorkPreference.getAppInstallFlag("isFirstInstall")) {
            return new LauncherFirstDelegate();
        }
        // This is reached only when the install flag is false. The flag is looked up by the enum
        // constant's name, so renaming that constant changes the stored key and brings the guide
        // back.
        if (!FrameWorkPreference.getAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name())) {
            return new LauncherScrollDelegate();
        }
        return new LauncherDelegate();
    }

    /**
     * 启动页在通知之后自己 startWithPop 到主页，这里只记录结果
     */
    @Override
    public void onLauncherFinish(OnLauncherFinishTag tag) {
        // A null tag would throw here on name(), because nothing is checked before the call.
        FrameWorkLogger.d(TAG, "launcher finished: " + tag.name());
    }
}
