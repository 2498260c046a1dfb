package com.calnolor.framework.core.business.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Loads drawables ready for TextView.setCompoundDrawables.
 */
public class DrawableUtils {

    /**
     * The drawable with its bounds set to its own size, which setCompoundDrawables needs to draw
     * it at all.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A null drawable is handed back as it is.
        if (drawable != null) {
            // A drawable with no intrinsic size reports -1, which leaves empty bounds, so nothing
            // is drawn.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
