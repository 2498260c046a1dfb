/*
 * Recolours the status bar or makes it see-through, choosing the method by platform version. From
 * 5.0 the window draws the bar background itself and takes a colour directly. On 4.4 the bar can
 * only be made translucent, so setColor adds a tagged fake View as tall as the bar to the decor
 * view and colours that instead. setTranslucentForImageViewInFragment recolours that fake view
 * only if setColor already made one. Below 4.4 nothing is changed, except that
 * setTranslucentForImageViewInFragment still pads the offset view.
 */
package com.calnolor.electric.network.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p>描述：状态栏颜色、沉浸式与深色图标</p>
 */
public final class StatusBarUtil {

    //非全透明时状态栏的遮罩透明度
    private static final int DEFAULT_STATUS_BAR_ALPHA = 112;
    /**
     * Lets later calls find the fake bar already in the decor view instead of adding a second one.
     */
    private static final String FAKE_STATUS_BAR_TAG = "status_bar_util_fake_status_bar";

    private StatusBarUtil() {
    }

    /**
     * 设置状态栏颜色
     */
    public static void setColor(Activity activity, @ColorInt int color) {
        final Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4 只能半透明，在状态栏位置放一个同色的 View
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final ViewGroup decorView = (ViewGroup) window.getDecorView();
            View fake = decorView.findViewWithTag(FAKE_STATUS_BAR_TAG);
            if (fake == null) {
                fake = new View(activity);
                fake.setTag(FAKE_STATUS_BAR_TAG);
                // The fake view sits at the top of the decor view; if the height lookup fails it
                // is 0 pixels tall and shows nothing.
                decorView.addView(fake, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            }
            fake.setBackgroundColor(color);
        }
    }

    /**
     * 内容延伸到状态栏下方（页面里的占位 View 自己留出状态栏高度）
     *
     * @param needOffsetView  需要下移状态栏高度的 View，可为 null
     * @param fullTransparent true 时状态栏全透明，否则加半透明黑色遮罩
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView, boolean fullTransparent) {
        final Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            final View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content draw under the bar, and LAYOUT_STABLE keeps the
            // insets steady when system bars show or hide. The existing flags are ORed in so that
            // earlier settings, such as the one from setLightMode, are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // The mask is black at alpha 112 of 255, about 44 percent opacity.
            window.setStatusBarColor(fullTransparent ? Color.TRANSPARENT : Color.argb(DEFAULT_STATUS_BAR_ALPHA, 0, 0, 0));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final View fake = window.getDecorView().findViewWithTag(FAKE_STATUS_BAR_TAG);
            // Without a fake bar from an earlier setColor, the bar stays as the system draws it
            // under the translucent flag.
            if (fake != null) {
                fake.setBackgroundColor(fullTransparent ? Color.TRANSPARENT : Color.argb(DEFAULT_STATUS_BAR_ALPHA, 0, 0, 0));
            }
        }
        // The bar height is added to the current top padding, so calling this twice on the same
        // view offsets it by two bar heights.
        if (needOffsetView != null) {
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(),
                    needOffsetView.getPaddingTop() + getStatusBarHeight(activity),
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }

    /**
     * 状态栏图标、文字改为深色（6.0 起），用于浅色状态栏
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = activity.getWindow().getDecorView();
            // Below 6.0 the icons stay light whatever the bar colour.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        // Reads the platform's status_bar_height dimension; an id of 0 means it was not found, and
        // the height is then 0.
        final int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
