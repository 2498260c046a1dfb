package com.calnolor.framework.core.business.main.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.umeng.socialize.UMShareAPI;

/**
 * Base of the screens that name their layout through getContentView: onCreate sets that layout and
 * then calls initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** This screen, set before initView runs. */
    protected Activity mActivity;

    protected abstract int getContentView();

    /** Finds and sets up the views; the layout is already set. */
    protected abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so initView and anything it starts can already use mActivity.
        mActivity = this;
        setContentView(getContentView());
        initView();
    }

    /** Runs the task on the main thread after the current work there. */
    public void post(Runnable runnable) {
        getWindow().getDecorView().post(runnable);
    }

    /** Hands results to the share/sign-in SDK, which finishes a trip to a client app here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK as well, after the framework's own handling and
        // whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /** Opens the screen, with the extras when there are any. */
    protected void goToActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // Null extras start the screen with none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
