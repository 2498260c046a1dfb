/*
 * Stand-in for com.wuxiaolong.androidutils.library.ActivityManagerUtil (WuXiaolong's
 * AndroidUtils library, not served): only getInstance and appExit, which the app calls.
 */
package com.wuxiaolong.androidutils.library;

import com.blankj.utilcode.util.ActivityUtils;

public class ActivityManagerUtil {

    private static final ActivityManagerUtil INSTANCE = new ActivityManagerUtil();

    private ActivityManagerUtil() {
    }

    public static ActivityManagerUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Leaves the app by finishing every open Activity (utilcode tracks them once its Utils.init
     * has run). The library also ended the process; this leaves that to the system, which also
     * keeps a test JVM alive.
     */
    public void appExit() {
        ActivityUtils.finishAllActivities();
    }
}
