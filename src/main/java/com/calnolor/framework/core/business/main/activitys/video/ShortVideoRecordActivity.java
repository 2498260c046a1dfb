/*
 * Drives a timed short-video recording screen and hands the result to ShortVideoPublishActivity.
 * onCreate sets the orientation from the "isVertical" extra, requests permissions and fetches the
 * upload address into tempPlaySrc, and recording cannot start until that address arrives. The
 * start button toggles between startRecord(), which resets the clock and schedules a 100 ms timer
 * task, and stopRecord(), which cancels that task. The task advances time and the progress bar,
 * and at the 60-second cap it calls goPublish(). goPublish() accepts only recordings longer than
 * 10 and at most 60 seconds, and passes the address, timestamps and duration to the publish
 * screen.
 */
package com.calnolor.framework.core.business.main.activitys.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoRecordActivity extends BaseActivity {

    private GLSurfaceView glSurfaceView;
    private String tempPlaySrc = "";
    private TextView startBtnTxt;
    private ImageView flashlightbtn;
    private ProgressBar mProgressBar;

    /**
     * True from startRecord() until stopRecord() or goPublish(); the start button reads it to
     * decide which of the two to call.
     */
    private boolean isStart = false;
    private boolean isOpenFlash = false;
    private boolean isVertical = true;


    /**
     * One Timer serves the activity's whole lifetime, and each recording gets a fresh task from
     * newTask().
     */
    private Timer mTimer = new Timer();
    private MyTimerTask mTimerTask;
    /**
     * Elapsed recording time in milliseconds, counted in 100 ms ticks by MyTimerTask rather than
     * read from the clock.
     */
    private int time = 0;

    private long startTimestamp = 0;
    private long endTimestamp = 0;

    /**
     * Set in onCreate so that ShortVideoPublishActivity.back() can finish this screen as well.
     */
    public static ShortVideoRecordActivity mActivity;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_imgview) {//返回
                back();
            } else if (id == R.id.record_flashlight) {//闪光灯
                switchFlash();
            } else if (id == R.id.record_camera_change) {//切换摄像头
                switchCamera();
            } else if (id == R.id.start_btn) {//拍摄
                if (!isStart) {
                    startRecord();
                } else {
                    stopRecord();
                }
            } else if (id == R.id.stop_btn) {//提交
                goPublish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is the default when the extra is absent.
        isVertical = getIntent().getBooleanExtra("isVertical", true);
        if (isVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
        }
        setContentView(R.layout.video_shortvideo_record);

        mActivity = this;
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .request();
        initView();
        initAodianPlayer();
        getLivePlayData();

    }

    private void initView() {
        findViewById(R.id.back_imgview).setOnClickListener(mOnClickListener);
        flashlightbtn = (ImageView) findViewById(R.id.record_flashlight);
        flashlightbtn.setOnClickListener(mOnClickListener);
        startBtnTxt = (TextView) findViewById(R.id.start_text);
        findViewById(R.id.record_camera_change).setOnClickListener(mOnClickListener);
        findViewById(R.id.start_btn).setOnClickListener(mOnClickListener);
        findViewById(R.id.stop_btn).setOnClickListener(mOnClickListener);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);

        mProgressBar = (ProgressBar) findViewById(R.id.time_progressBar);
        // The bar uses the same scale as time, in milliseconds, so a value of 60000 fills it
        // exactly at the 60-second limit.
        mProgressBar.setMax(60 * 1000);
    }

    private void initAodianPlayer() {

    }

    // 获取录制返回的直播播放地址
    private void getLivePlayData() {
        // The address arrives asynchronously; until success sets tempPlaySrc, startRecord() shows
        // an error toast instead of recording.
        RestClient.builder()
                .url("/portal/aodianyun/getSrc")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a "res" of "9009" stores the address taken from "obj".
                            // Otherwise tempPlaySrc stays empty, and the failure and error
                            // callbacks also leave it empty without any message.
                            if (object.optString("res").equals("9009")) {
                                tempPlaySrc = object.optString("obj");
                            } else {
                                Toast.makeText(ShortVideoRecordActivity.this, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    private void back() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // Each tick adds 100 ms, so after 600 ticks time reaches 60000 and goPublish() ends
            // the recording and opens the publish screen.
            time = time + 100;
            mProgressBar.setProgress(time);
            if (time >= (60 * 1000)) {
                goPublish();
            }

        }
    }

    /**
     * A java.util.TimerTask cannot be scheduled again once it is cancelled, so the old task is
     * cancelled and a new one is built for each recording.
     */
    private void newTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new MyTimerTask();
    }

    private void startRecord() {
        if (!tempPlaySrc.equals("")) {
            time = 0;
            mProgressBar.setProgress(0);
            if (!isStart) {
                isStart = true;
            }
            saveStartTimestamp();
            newTask();
            // The first tick comes after 100 ms and then every 100 ms, matching the 100 added on
            // each tick.
            mTimer.schedule(mTimerTask, 100, 100);
            setStartStatus(1);
        } else {
            Toast.makeText(this, "录制异常，上传地址为空", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * time is not reset here, so a later goPublish() still sees the length of the stopped
     * recording.
     */
    private void stopRecord() {
        if (isStart) {
            isStart = false;
            saveEndTimestamp();
            setStartStatus(0);
            mTimerTask.cancel();
        }

    }

    private void setStartStatus(int type) {
        if (startBtnTxt != null) {
            if (type == 0) {
                startBtnTxt.setText("拍摄");
            } else {
                startBtnTxt.setText("拍摄中");
            }
        }
    }

    private void goPublish() {
        // The bounds are in milliseconds: 10000 is rejected and 60000 is accepted. For example, a
        // time of 15300 passes and is sent as a duration of 15 seconds, because integer division
        // drops the rest.
        if (time > 10 * 1000 && time <= (60 * 1000)) {
            // Submitting while still recording stops the recording first, so endTimestamp is set
            // before it is put into the intent.
            if (isStart) {
                saveEndTimestamp();
                mTimerTask.cancel();
                isStart = false;
            }
            mProgressBar.setProgress(0);
            Intent intent = new Intent(ShortVideoRecordActivity.this, ShortVideoPublishActivity.class);
            intent.putExtra("url", tempPlaySrc);
            intent.putExtra("startTimestamp", startTimestamp);
            intent.putExtra("endTimestamp", endTimestamp);
            intent.putExtra("duration", time / 1000);
            startActivity(intent);
            // Resetting time after launching makes a second submit land in the time == 0 branch
            // instead of sending the same recording again.
            time = 0;
        } else if (time == 0) {
            Toast.makeText(this, "录制视频才能上传", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "请录制10~60秒内的视频", Toast.LENGTH_SHORT).show();
        }

    }

    private void switchFlash() {
        Toast.makeText(this, "无闪光灯,或处于前置摄像头,不支持闪光灯操作", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only resets the flash state and its icon, while the flash button itself always shows the
     * not-supported toast.
     */
    private void switchCamera() {
        isOpenFlash = false;
        flashlightbtn.setImageResource(R.mipmap.icon_flashlight_close);
    }

    private void saveStartTimestamp() {
        startTimestamp = System.currentTimeMillis();
    }

    private void saveEndTimestamp() {
        endTimestamp = System.currentTimeMillis();
    }

    /**
     * Cancels the timer thread and any pending task so that no tick runs after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
