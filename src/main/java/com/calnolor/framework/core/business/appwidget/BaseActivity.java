package com.calnolor.framework.core.business.appwidget;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the plain (non-fragment) screens. Subclasses set their own content view in onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /** This screen, set before the subclass's onCreate body runs. */
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }

    /**
     * An extra of the starting intent (put there with putExtra or putExtras), or null when there
     * is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getPassValueByKey(String key) {
        Bundle extras = getIntent().getExtras();
        // The cast is unchecked, as in findView; a missing key gives null.
        return extras == null ? null : (T) extras.get(key);
    }
}
