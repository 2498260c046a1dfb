/*
 * Callback that receives the adapter, the long-pressed item view and its adapter position when a
 * list item is long-clicked.
 */
package com.calnolor.framework.core.business.listener;

import android.support.annotation.NonNull;
import android.view.View;

import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;

public interface OnItemLongClickListener {

    void onLongClick(@NonNull BaseRecyclerViewAdapter adapter, @NonNull View view, int position);

}
