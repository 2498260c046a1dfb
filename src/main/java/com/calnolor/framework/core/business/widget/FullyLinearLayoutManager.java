package com.calnolor.framework.core.business.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists whose height wraps their rows, such as the reply list
 * nested in an answer row: the list is measured by laying out every row (RecyclerView's
 * auto-measure, on by default for LinearLayoutManager), so all of them show.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * The orientation is LinearLayoutManager's default, vertical, and layout is not reversed.
     */
    public FullyLinearLayoutManager(Context context) {
        // Only the context constructor exists here, so every instance is vertical.
        super(context);
    }
}
