/*
 * Shows a static screen from the activity_ar layout; its back control calls finish, which returns
 * to the screen that started it.
 */
package com.calnolor.electric.network;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * <p>描述：首页 "AR" 入口打开的页面。AR 识别引擎未随应用提供，这里只说明暂不可用并可返回</p>
 */
public class ArActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        findViewById(R.id.ar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
