package com.calnolor.framework.core.business.main.index.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the pages: keeps the host activity and reads the arguments the page was created with.
 */
public class BaseFragment extends Fragment {

    /** The host activity, set when the page is attached (before onCreate). */
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast fails when the host context is not an Activity.
        activity = (Activity) context;
    }

    /** An argument of this page, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getPassValueByKey(String key) {
        Bundle arguments = getArguments();
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the value.
        return arguments == null ? null : (T) arguments.get(key);
    }
}
