package com.calnolor.framework.core.business.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Tells whether the device draws an on-screen navigation bar and how tall it is, so screens can
 * keep their bottom bar above it.
 */
public class NavigationBarUtils {

    /**
     * Uses the system's own config_showNavigationBar where it exists; otherwise a device without
     * a menu key and a back key is taken to have an on-screen bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // getIdentifier gives 0 when the system has no such resource, which sends the check to the
        // key test below.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * The system's navigation_bar_height in pixels, 0 where the system defines none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // This does not check whether the bar is shown; pair it with checkDeviceHasNavigationBar.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
