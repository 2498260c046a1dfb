package com.calnolor.framework.core.business.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calnolor.framework.core.business.R;

/**
 * A clickable stretch of text (a user name, a policy link) that hands the tap to a click
 * listener. It is drawn in the link colour without an underline; the TextView needs a
 * LinkMovementMethod for the tap to arrive.
 */
public class SpannableStringClickable extends ClickableSpan {

    private final Context mContext;
    private final View.OnClickListener mListener;

    public SpannableStringClickable(Context context, View.OnClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The listener is called without a null check, so it must not be null.
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The colour is read from resources on every redraw. ClickableSpan underlines by default,
        // so the underline is turned off here.
        ds.setColor(mContext.getResources().getColor(R.color.span_clickable_text));
        ds.setUnderlineText(false);
    }
}
