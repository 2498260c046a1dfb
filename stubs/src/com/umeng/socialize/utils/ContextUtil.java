/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): the application context
 * the SDK keeps once it has been handed one (UMShareAPI.get).
 */
package com.umeng.socialize.utils;

import android.content.Context;

import java.lang.reflect.Method;

public final class ContextUtil {

    private static Context sContext;

    private ContextUtil() {
    }

    public static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The context handed to the SDK; before that, the running application (the process has one
     * as soon as any component started).
     */
    public static Context getContext() {
        if (sContext == null) {
            try {
                Method current = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                setContext((Context) current.invoke(null));
            } catch (Exception e) {
                return null;
            }
        }
        return sContext;
    }
}
