package com.calnolor.framework.core.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.listener.IGoodView;

/**
 * A short text ("+1", "已收藏") that floats up from the top of a view and fades out, as feedback
 * for a like or a favourite. One instance can be shown again and again.
 */
public class GoodView extends PopupWindow implements IGoodView {

    private final Context mContext;
    private final TextView mGood;
    /**
     * Bound to the main looper so the dismiss always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One Runnable is reused, so each show schedules the same dismiss.
     */
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public GoodView(Context context) {
        super(context);
        mContext = context;
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text sits at the bottom, centred, and rises through the DISTANCE of empty window
        // above it.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGood = new TextView(context);
        // Without font padding, the measured height is the text's own height.
        mGood.setIncludeFontPadding(false);
        mGood.setLayoutParams(params);
        layout.addView(mGood);
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window takes no focus or touches, so taps reach the views beneath.
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setTextInfo(TEXT, TEXT_COLOR, TEXT_SIZE);
    }

    /**
     * textSize is in sp. The window is sized to the text plus the distance it floats up.
     */
    public void setTextInfo(String text, int textColor, int textSize) {
        mGood.setText(text);
        mGood.setTextColor(textColor);
        mGood.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // An UNSPECIFIED spec gives the text's natural size before the window is shown.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mGood.measure(unspecified, unspecified);
        setWidth(mGood.getMeasuredWidth());
        setHeight(dp(DISTANCE) + mGood.getMeasuredHeight());
    }

    /**
     * Shows the text centred over the anchor and lets it rise and fade; the window closes when the
     * animation's time is up. A show while the last one is still running is ignored.
     */
    public void show(View anchor) {
        if (isShowing()) {
            return;
        }
        // showAsDropDown places the window below the anchor. The y offset lifts it so its bottom
        // meets the anchor's top. For example, an anchor 100 px wide and a window 40 px wide give
        // an x offset of 30.
        showAsDropDown(anchor, anchor.getWidth() / 2 - getWidth() / 2, -anchor.getHeight() - getHeight());
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, dp(FROM_Y_DELTA), -dp(TO_Y_DELTA)));
        set.addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
        set.setDuration(DURATION);
        // Keeps the faded end state until dismiss, so the text does not flash back.
        set.setFillAfter(true);
        mGood.startAnimation(set);
        // isShowing stays true until this fires, which is what the guard at the top relies on.
        mHandler.postDelayed(mDismiss, DURATION);
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, dp(7) = (int)(10.5 + 0.5) = 11.
     */
    private int dp(int value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
