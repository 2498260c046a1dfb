/*
 * Text view whose highlight method rebuilds its current text as a SpannableString with one colour
 * span per match, so it must be called after the text has been set.
 */
package com.calnolor.framework.core.business.main.activitys.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.calnolor.framework.core.business.R;

import java.util.Locale;

/**
 * A title that can mark every occurrence of a search word in its current text.
 */
public class HighlightTextView extends AppCompatTextView {

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colours each case-insensitive occurrence of keyword in the text now shown. */
    public void highlight(String keyword) {
        String text = getText().toString();
        // A null or empty keyword, or no text yet, leaves the view unchanged.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) return;
        SpannableString span = new SpannableString(text);
        // Matches are searched in lowered copies, while the spans are placed on the original text.
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int color = ContextCompat.getColor(getContext(), R.color.search_highlight);
        // Searching resumes after the end of each match, so matches never overlap: in "aaa" the
        // key "aa" marks only the first two letters.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is rebuilt from toString, so an earlier highlight is dropped and only this
        // keyword stays coloured.
        setText(span);
    }
}
