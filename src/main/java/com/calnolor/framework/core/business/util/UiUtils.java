package com.calnolor.framework.core.business.util;

import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Small view helpers shared by screens.
 */
public class UiUtils {

    /**
     * Sets a page title; the view must be the title TextView.
     */
    public static void setTitlt(View titleView, String title) {
        ((TextView) titleView).setText(title);
    }

    /**
     * TextViewCompat covers API levels before 23, where TextView.setTextAppearance also takes a
     * Context.
     */
    public static void setTextAppearance(TextView textView, int styleRes) {
        TextViewCompat.setTextAppearance(textView, styleRes);
    }
}
