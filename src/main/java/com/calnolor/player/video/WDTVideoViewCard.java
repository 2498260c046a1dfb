package com.calnolor.player.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.player.source.Video;
import com.calnolor.player.util.WDTVideoUtils;
import com.wdtvideolibrary.R;

/**
 * The player of a list card. On mobile data, until the user has agreed to play list videos over
 * it, the card shows a "play with data" button (with the video's size) instead of the start button.
 * With auto tiny on, a card that leaves the screen while playing hands its video to a small
 * floating player in the corner of the screen, which goes on from the same position.
 */
public class WDTVideoViewCard extends WDTVideoView implements View.OnClickListener {
    /**
     * Shown instead of the start button on mobile data until the user has agreed; showStartViews()
     * keeps exactly one of the two visible.
     */
    private final TextView startMobileView;
    private boolean autoTiny;
    /** True for the floating player a card hands its video to. */
    private boolean isTiny;

    public WDTVideoViewCard(Context context) {
        this(context, null);
    }

    public WDTVideoViewCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        startMobileView = new TextView(context);
        startMobileView.setTextColor(Color.WHITE);
        // ARGB colour: black at alpha 0xB0 (176 of 255), so the video shows through behind the
        // text.
        startMobileView.setBackgroundColor(0xB0000000);
        startMobileView.setPadding(dp(14), dp(8), dp(14), dp(8));
        addView(startMobileView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startMobileView.setOnClickListener(this);
        startView().setOnClickListener(this);
    }

    @Override
    public void setUp(Video video, String title) {
        super.setUp(video, title);
        String size = video.getVideoSize();
        // An empty or "0" size gives the plain label; any other value is put into the label text.
        startMobileView.setText(TextUtils.isEmpty(size) || "0".equals(size)
                ? getContext().getString(R.string.wdt_mobile_play)
                : getContext().getString(R.string.wdt_mobile_play_size, size));
        // Shown again on every setUp(), because consent or the network may have changed since the
        // last video.
        showStartViews();
    }

    public View getStartButton() {
        return startView();
    }

    public View getStartMobileView() {
        return startMobileView;
    }

    public void setAutoTiny(boolean autoTiny) {
        this.autoTiny = autoTiny;
    }

    /** A tap on the start button or on the "play with data" button (which records the consent). */
    @Override
    public void onClick(View v) {
        if (v == startMobileView) {
            // Only the mobile-data button records consent; the plain start button plays without
            // saving anything.
            WDTVideoUtils.saveSmallVideoShowStatus(getContext(), true);
        }
        finalClickStart();
    }

    @Override
    public void start() {
        super.start();
        startMobileView.setVisibility(GONE);
    }

    @Override
    public void reset() {
        super.reset();
        showStartViews();
    }

    @Override
    public boolean isNormal() {
        // The floating player never counts as normal, so when it is detached it cannot hand its
        // video to yet another floating player.
        return super.isNormal() && !isTiny;
    }

    @Override
    public boolean handleBack() {
        // Back on the floating player closes it and is consumed; back on a card goes to the
        // parent.
        if (isTiny) {
            closeTiny();
            return true;
        }
        return super.handleBack();
    }

    @Override
    protected void onCornerButton() {
        if (isTiny) {
            closeTiny();
        } else {
            super.onCornerButton();
        }
    }

    private void showStartViews() {
        // Ask first only when on mobile data and consent has not been saved.
        boolean askFirst = WDTVideoUtils.isMobileConnected(getContext())
                && !WDTVideoUtils.getSmallVideoShowStatus(getContext());
        startMobileView.setVisibility(askFirst ? VISIBLE : GONE);
        startView().setVisibility(askFirst ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Activity activity = WDTVideoUtils.activityOf(getContext());
        // No hand-off while the activity is finishing, since its content view is being torn down.
        if (autoTiny && isPlaying() && isNormal() && activity != null && !activity.isFinishing()) {
            // The position is read before reset(), so the floating player starts from where the
            // card was.
            int at = getPosition();
            reset();
            showTiny(activity, at);
        }
    }

    private void showTiny(Activity activity, int positionMs) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Half the content width at 16:9, e.g. content 1080 px wide gives 540 × 303 (integer
        // division drops the .75).
        int width = content.getWidth() / 2;
        LayoutParams params = new LayoutParams(width, width * 9 / 16, Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, dp(12), dp(12));
        WDTVideoViewCard tiny = new WDTVideoViewCard(activity);
        tiny.isTiny = true;
        tiny.setCornerButtonText(R.string.wdt_close);
        tiny.setUp(getVideo(), null);
        content.addView(tiny, params);
        tiny.startAt(positionMs);
    }

    private void closeTiny() {
        reset();
        // instanceof is false for a null parent, so closing a player that is already detached only
        // resets it.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
