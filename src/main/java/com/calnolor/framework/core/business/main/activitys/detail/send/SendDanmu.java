/*
 * Animates one danmu TextView across a RelativeLayout at a random height, then removes the view
 * from the layout after a delay.
 */
package com.calnolor.framework.core.business.main.activitys.detail.send;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SendDanmu {

    private TranslateAnimation translateAnimation;

    public SendDanmu(final TextView tv, final RelativeLayout rl, boolean isHeiger) {
        int height = (rl.getBottom() - rl.getTop());
        // Picks a y from the layout's top up to top plus height; values within 50 of either edge
        // fall back to the middle, so height 1000, top 0 and a pick of 980 give 500.
        int runNum = rl.getTop() + (int)(Math.random() * height);
        if(runNum > height - 50 || runNum < rl.getTop() + 50) {
            runNum = height / 2;
        }

        if (isHeiger) {
            translateAnimation = new TranslateAnimation(rl.getRight(), rl.getLeft()-2000, runNum-50, runNum-50);
        }

        translateAnimation.setDuration(15000);
        tv.setAnimation(translateAnimation);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.start();

        // The view is removed after 10 seconds, while the animation is set to run for 15 seconds.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                rl.removeView(tv);
            }
        }, 10000);

    }
}
