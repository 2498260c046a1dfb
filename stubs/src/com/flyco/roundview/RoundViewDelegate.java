// Stand-in for FlycoRoundView's (com.flyco.roundview) RoundViewDelegate: draws its view's
// background colour as a round-cornered shape.
package com.flyco.roundview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RoundViewDelegate {

    /**
     * The radius is fixed here; the library reads it from the layout.
     */
    private static final int CORNER_RADIUS_DP = 4;

    private final View view;

    /** A plain colour background from the layout is redrawn with round corners. */
    RoundViewDelegate(View view) {
        this.view = view;
        if (view.getBackground() instanceof ColorDrawable) {
            setBackgroundColor(((ColorDrawable) view.getBackground()).getColor());
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(CORNER_RADIUS_DP * view.getResources().getDisplayMetrics().density);
        view.setBackground(drawable);
    }
}
