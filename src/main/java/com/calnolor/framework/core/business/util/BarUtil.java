package com.calnolor.framework.core.business.util;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Switches an Activity between its normal bars and full screen, and reads the screen width.
 */
public class BarUtil {

    /**
     * Shows the action bar (if the Activity has one) and the status bar again.
     */
    public static void showActionBar(Context context) {
        // Only AppCompatActivity has a support action bar; a plain Activity goes straight to the
        // window flag.
        if (context instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        // A context that is not an Activity has no window, so nothing changes.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hides the action bar (if the Activity has one) and the status bar, for full-screen video.
     */
    public static void hideActionBar(Context context) {
        if (context instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        // Using FULLSCREEN as both value and mask sets that flag alone and leaves the other window
        // flags as they are.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
