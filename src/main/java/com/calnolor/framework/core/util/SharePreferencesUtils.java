/*
 * Static int get/put and a full wipe over the app's default SharedPreferences, each call looking
 * the store up again.
 */
package com.calnolor.framework.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <p>描述：默认 SharedPreferences 的读写（与 FrameWorkPreference 同一文件）</p>
 */
public final class SharePreferencesUtils {

    private SharePreferencesUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        // Going through the application context means any Activity or Service context reaches the
        // same default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background; getInt sees the new value at once.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    /**
     * 清除全部保存的资料（含登录、签到状态）
     */
    public static void clearAllPrefer(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
