package com.calnolor.framework.core.business.main.index.tool;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

    /** The width of the screen the activity is on, in pixels. */
    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics in place. widthPixels follows the screen's current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
