// Stand-in for Android-ConvenientBanner (com.bigkoo:convenientbanner). The tree only declares a
// field of this type and never creates, lays out or calls one, so nothing beyond the view is here.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConvenientBanner<T> extends RelativeLayout {

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
