/*
 * Treats any call within 500 milliseconds of the previous call as a double click, using one static
 * timestamp shared by every caller; each call updates it.
 */
package com.calnolor.framework.core.business.util;

public class NoDoubleClickUtils {
    private static long lastClickTime;
    private static final int SPACE_TIME = 500;

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDouble;
        if (currentTime - lastClickTime > SPACE_TIME) {
            isDouble = false;
        } else {
            isDouble = true;
        }
        lastClickTime = currentTime;
        return isDouble;
    }
}
