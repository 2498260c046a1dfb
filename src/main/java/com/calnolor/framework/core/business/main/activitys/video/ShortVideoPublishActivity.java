/*
 * Collects a description for a just-recorded short video and posts it to a publish endpoint, along
 * with the video source, start and end timestamps and duration received from the launching intent.
 * onCreate reads those extras and builds one request dialog. The publish button checks the
 * description, shows the dialog and sends the POST; the success, failure and error callbacks each
 * dismiss the dialog and show a toast. A success response, the back button and the back key all
 * call back(), which finishes this screen and the recording screen through that screen's static
 * instance reference.
 */
package com.calnolor.framework.core.business.main.activitys.video;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoPublishActivity extends BaseActivity {

    private TextView title;
    /**
     * Stays empty unless the "url" extra supplies a value, and publish() sends nothing while it is
     * empty.
     */
    private String tempPlaySrc = "";
    private int time = 0;
    private long startTimestamp = 0;
    private long endTimestamp = 0;
    /**
     * Created once in onCreate and reused for every publish attempt, so each path first checks
     * isShowing() before showing or dismissing it.
     */
    Dialog dialog;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_imgview) {//返回
                back();
            } else if (id == R.id.publish) {
                publish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_shortvideo_publish);

        // The extras come from ShortVideoRecordActivity.goPublish(): "duration" is whole seconds
        // and the timestamps are wall-clock milliseconds, and missing numeric extras fall back to
        // 0.
        try {
            tempPlaySrc = getIntent().getStringExtra("url");
            time = getIntent().getIntExtra("duration", 0);
            startTimestamp = getIntent().getLongExtra("startTimestamp", 0);
            endTimestamp = getIntent().getLongExtra("endTimestamp", 0);
        } catch (Exception e) {
        }

        dialog = DialogUtils.creatRequestDialog(this);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_edit);

        findViewById(R.id.back_imgview).setOnClickListener(mOnClickListener);
        findViewById(R.id.publish).setOnClickListener(mOnClickListener);
    }

    private void publish() {
        String s = title.getText().toString();
        // Only an exactly empty description is rejected; text made only of spaces is sent as it
        // is.
        if ("".equals(s)) {
            Toast.makeText(this, "请填写描述", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!tempPlaySrc.equals("")) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // The server receives the start and end timestamps under pubStartTime and
            // endStartTime, and the duration in seconds.
            RestClient.builder()
                    .url("/portal/aodianyun/pushSecondBeat")
                    .params("src", tempPlaySrc)
                    .params("title", s)
                    .params("pubStartTime", startTimestamp)
                    .params("endStartTime", endTimestamp)
                    .params("duration", time)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // A "res" value of "9009" counts as success; any other value shows
                                // the server's "resMsg" and leaves the user on this screen with
                                // the description intact to try again.
                                if (object.optString("res").equals("9009")) {
                                    Toast.makeText(ShortVideoPublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    back();
                                } else {
                                    Toast.makeText(ShortVideoPublishActivity.this, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(ShortVideoPublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(ShortVideoPublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .build()
                    .post();
        }
    }


    /**
     * Closing the recording screen as well means the user returns past it to whatever launched
     * recording, not back to the camera screen.
     */
    private void back() {
        finish();
        ShortVideoRecordActivity.mActivity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key code 4 is Android's back key; consuming it routes the press through back(), so both
        // screens close instead of only this one.
        if (keyCode == 4) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
