/*
 * Starts the app-wide services once per process and keeps a static reference to the live
 * TopNewsActivity. onCreate sets up the framework and the utility library first. It then registers
 * a lifecycle tracker that records a TopNewsActivity when it is created and clears the reference
 * when that same instance is destroyed. Analytics and push start last, inside a guarded block.
 * Other code reads the reference through getTopNewsActivity.
 */
package com.calnolor.electric.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.player.util.FrameWorkLogger;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.push.PushHelper;

/**
 * <p>描述：应用入口：初始化框架、工具库、友盟统计与推送，并记录主界面 TopNewsActivity</p>
 */
public class App extends Application {

    private static final String TAG = "App";

    //主界面实例，未打开或已销毁时为 null（推送据此决定直接打开详情还是冷启动）
    private static Activity sTopNewsActivity = null;

    /**
     * Returns null before the first TopNewsActivity is created and again after it is destroyed, so
     * callers must check for null.
     */
    public static Activity getTopNewsActivity() {
        return sTopNewsActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FrameWorkCore.init runs before everything else so that code calling
        // FrameWorkCore.getApplicationContext afterwards does not throw.
        FrameWorkCore.init(this);
        Utils.init(this);
        // Application.onCreate runs before any activity of the process is created, so the tracker
        // also sees the first screen.
        registerActivityLifecycleCallbacks(new TopNewsActivityTracker());
        initUmeng();
    }

    /**
     * appkey、渠道和推送密钥取自清单的 meta-data（UMENG_APPKEY、UMENG_CHANNEL、UMENG_MESSAGE_SECRET）。
     * 统计与推送失败不影响应用启动
     */
    private void initUmeng() {
        try {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
            PushHelper.init(this);
        } catch (Throwable e) {
            // Throwable is caught so that errors as well as exceptions from either SDK only get
            // logged and startup carries on.
            FrameWorkLogger.e(TAG, "umeng init failed: " + e);
        }
    }

    private static final class TopNewsActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof TopNewsActivity) {
                // If a second TopNewsActivity is created, the reference moves to the newer
                // instance.
                sTopNewsActivity = activity;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // This is an identity check, so destroying an older instance after a newer one was
            // recorded leaves the newer reference in place.
            if (activity == sTopNewsActivity) {
                sTopNewsActivity = null;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
