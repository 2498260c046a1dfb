/*
 * Callback that receives the adapter, the clicked item view and its adapter position when a list
 * item is clicked.
 */
package com.calnolor.framework.core.business.listener;

import android.support.annotation.NonNull;
import android.view.View;

import com.calnolor.framework.core.business.base.BaseRecyclerViewAdapter;

public interface OnItemClickListener {


    void onClick(@NonNull BaseRecyclerViewAdapter adapter, @NonNull View view, int position);

}
