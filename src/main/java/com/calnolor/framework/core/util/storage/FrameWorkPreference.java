/*
 * Keeps settings in two SharedPreferences stores reached through the application context: the
 * default store for string profiles and boolean flags, and a separate app_install_flags file for
 * install flags, which clearing the default store does not touch.
 */
package com.calnolor.framework.core.util.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calnolor.framework.core.app.FrameWorkCore;

/**
 * <p>描述：应用配置存储。资料与标记存在默认的 SharedPreferences 中（清除缓存时一并清除）；
 * 安装标记单独存放，不随之清除</p>
 */
public final class FrameWorkPreference {

    private static final String APP_INSTALL_FILE = "app_install_flags";

    private FrameWorkPreference() {
    }

    private static SharedPreferences getAppPreference() {
        // This is the same file SharePreferencesUtils uses, so its clearAllPrefer wipes these
        // profiles and flags too.
        return PreferenceManager.getDefaultSharedPreferences(FrameWorkCore.getApplicationContext());
    }

    private static SharedPreferences getInstallPreference() {
        return FrameWorkCore.getApplicationContext().getSharedPreferences(APP_INSTALL_FILE, Context.MODE_PRIVATE);
    }

    public static void addCustomAppProfile(String key, String value) {
        getAppPreference().edit().putString(key, value).apply();
    }

    /**
     * @return 保存的值，没有时返回 ""（不会返回 null）
     */
    public static String getCustomAppProfile(String key) {
        String value = getAppPreference().getString(key, "");
        return value == null ? "" : value;
    }

    public static void setAppFlag(String key, boolean flag) {
        getAppPreference().edit().putBoolean(key, flag).apply();
    }

    public static boolean getAppFlag(String key) {
        // A flag that was never set reads false.
        return getAppPreference().getBoolean(key, false);
    }

    public static void setAppInstallFlag(String key, boolean flag) {
        getInstallPreference().edit().putBoolean(key, flag).apply();
    }

    /**
     * @return 安装标记，从未设置时为 true（例如 isFirstInstall 在首次安装时成立）
     */
    public static boolean getAppInstallFlag(String key) {
        // A key never written reads true; after setAppInstallFlag(key, false) it reads false until
        // the app's data is wiped.
        return getInstallPreference().getBoolean(key, true);
    }
}
