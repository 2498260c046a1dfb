package com.calnolor.framework.core.business.main.index.refresh;

import android.content.Context;

import com.calnolor.framework.core.business.R;

/**
 * The load-more row of the news lists: like CustomFooter, but once everything is loaded it says
 * that there is no more data.
 */
public class NoMoreDataFooterView extends CustomFooter {

    public NoMoreDataFooterView(Context context) {
        // Only the completion text differs; CustomFooter handles every state.
        super(context, R.string.refresh_footer_no_more);
    }
}
