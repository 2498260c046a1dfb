package com.calnolor.framework.core.business.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp to pixels and reads the screen size in pixels.
 */
public class DisplayUtils {

    /**
     * dp to px, rounded to the nearest pixel: 10dp at density 3 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 1dp at density 2.75 gives 3.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp to px through the platform conversion, truncated.
     */
    public static int dpToPx(Context context, int dp) {
        // No rounding here, so at density 2.75 one dp gives 2, one less than dip2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
