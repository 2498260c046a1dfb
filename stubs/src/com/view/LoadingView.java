/*
 * Stand-in for the Aliyun player demo's LoadingView (com.view): the spinner shown while a stream
 * connects. A plain indeterminate ProgressBar.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
