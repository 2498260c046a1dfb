/*
 * Holds the application Context set by init, and wraps fastjson parsing so that a failure gives
 * null instead of an exception.
 */
package com.calnolor.framework.core.app;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.calnolor.player.util.FrameWorkLogger;

/**
 * <p>描述：框架入口，保存全局 Context，提供 JSON 解析</p>
 */
public final class FrameWorkCore {

    private static final String TAG = "FrameWorkCore";

    private static Context sApplicationContext = null;

    private FrameWorkCore() {
    }

    /**
     * 在 Application.onCreate 中调用
     */
    public static void init(Context context) {
        // The application context is stored instead of the given one, so this static field never
        // keeps an Activity alive.
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (sApplicationContext == null) {
            throw new IllegalStateException("FrameWorkCore.init(Context) has not been called");
        }
        return sApplicationContext;
    }

    /**
     * @return 解析得到的对象；json 为空或解析失败时返回 null
     */
    public static <T> T getJsonObject(String json, Class<T> clazz) {
        try {
            // SupportNonPublicField lets fastjson fill private fields that have no setter; callers
            // must handle a null result.
            return JSON.parseObject(json, clazz, Feature.SupportNonPublicField);
        } catch (Exception e) {
            FrameWorkLogger.e(TAG, "json parse failed: " + e.getMessage());
            return null;
        }
    }
}
