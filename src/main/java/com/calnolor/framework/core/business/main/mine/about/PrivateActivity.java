/*
 * Shows the privacy policy as a plain activity: onCreate sets the layout, puts a fixed title on it
 * through UiUtils, makes the back arrow finish the activity and keeps the soft keyboard hidden on
 * entry.
 */
package com.calnolor.framework.core.business.main.mine.about;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.util.UiUtils;

public class PrivateActivity extends BaseActivity {

    /**
     * Uses the runtime class, so a subclass would tag under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delegate_privacy);
        initView();
        findView(R.id.arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard from opening when this window first gets
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void initView() {
        UiUtils.setTitlt(findView(R.id.tv_title), "隐私政策");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
