/*
 * Runs the splash screen. It sizes a status-bar spacer, shows a countdown on a skip label, and
 * sends three posts: one for the welcome image, one for a device id when none is stored, and one
 * for the login status. When the countdown reaches zero, or when the label is tapped, it starts
 * BusinessBottomDelegate and shuts down the timer. mCount is shared by the timer and the click
 * handler, and both change it only on the UI thread.
 */
package com.calnolor.framework.core.business.launcher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private ImageView imgWelcome;
    private View viewStatus;
    private AppCompatTextView txtTime;
    /**
     * Seconds left on the countdown. Zero means navigation has already started.
     */
    private int mCount = 5;
    private ScheduledExecutorService scheduled;

    private static final String TAG = "LauncherDelegate";

    @Override
    public Object setLayout() {
        return R.layout.delegate_launcher;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {


        // initView must run first, because it assigns txtTime, which initListener and the timer
        // ticks both use.
        initView();
        initListener();

        loadData();
    }

    @Override
    public void post(Runnable runnable) {

    }


    /**
     * 初始化布局
     */
    private void initView() {


        viewStatus = mRootView.findViewById(R.id.view_status);
        txtTime = mRootView.findViewById(R.id.txt_time);
        imgWelcome = mRootView.findViewById(R.id.ad_image);

        initViewStatus();

        initTimer();


    }


    /**
     * 初始化定时器
     */
    private void initTimer() {
        // One worker thread runs the tick: first with no delay, then every 1000 ms.
        scheduled = Executors.newScheduledThreadPool(1);
        scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // each tick re-posts itself to the UI thread, where the label and navigation run
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    txtTime.post(this);
                    return;
                }
                // Ticks already posted to the UI thread still run after shutdown or a skip tap.
                // Returning when the count is zero keeps them from navigating a second time.
                if (mCount <= 0) {
                    return;
                }
                // The first tick runs at once and turns 5 into 4, so the label shows 4s
                // immediately. Ticks at 1, 2 and 3 seconds show 3, 2 and 1, and the tick at about
                // 4 seconds reaches 0 and navigates.
                mCount--;
                if (mCount > 0) {
                    txtTime.setText(MessageFormat.format("跳过\n{0}s", mCount));
                } else {
                    mCount = 0;
                    txtTime.setText(MessageFormat.format("跳过\n{0}s", mCount));
                    getSupportDelegate().start(new BusinessBottomDelegate());
                    cancelTimer();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        txtTime.setOnClickListener(this);

    }

    /**
     * 加载数据
     */
    private void loadData() {


        loadWelcomeImage();

        //获取deviceId 唯一标识设备
        FrameWorkLogger.d(TAG, "deviceId -------->   " + FrameWorkPreference.getCustomAppProfile("deviceId"));
        // A device id is requested only when the stored one is empty. The login-status request is
        // sent on every launch.
        if (FrameWorkPreference.getCustomAppProfile("deviceId").length() < 1) {
            getDeviceId();
        }
        setSignState();
    }

    // 加载欢迎页图片
    private void loadWelcomeImage() {

        // Asks the startUp endpoint for the welcome image of node 417. The failure and error
        // handlers do nothing, which leaves whatever the layout already shows.
        RestClient.builder()
                .url("/portal/resources/v1/startUp.jsp")
                .params("nodeId", "417")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);

                            // On "0000" the image at imageURL is loaded, with launch_bg passed for
                            // both drawable arguments. Any other result code shows the bundled
                            // launch_bg.
                            if ("0000".equals(object.optString("resultCode"))) {
                                //数据加载
                                GlideUtils.loadGifOrBitmap(mActivity, imgWelcome, object.optString("imageURL"),
                                        R.mipmap.launch_bg, R.mipmap.launch_bg);
                            } else {
                                // 加载本地默认图片
                                imgWelcome.setImageResource(R.mipmap.launch_bg);
                            }

                        } catch (Exception e) {
                            // A response that is not valid JSON is logged, and the image stays
                            // unchanged.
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


    /**
     * 初始化状态栏
     */
    private void initViewStatus() {
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        // The spacer takes the status bar's height, so content below it starts under the bar.
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    /**
     * 获取DeviceId
     */
    private void getDeviceId() {

        // Only phoneId goes into the map, and Md5Util turns it into the signed query string added
        // to the URL.
        Map<String, Object> paramsMap = new HashMap<>(16);
        paramsMap.put("phoneId", Utils.getPhoneId(mActivity));
        String paramsUrl = Md5Util.getRequestSignUrl(paramsMap);

        RestClient.builder()
                .url("/portal/account/deviceId?" + paramsUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {

                            JSONObject object = new JSONObject(response);
                            // "9007" is the success code here. Storing "obj" as deviceId makes
                            // later launches skip this request.
                            if ("9007".equals(object.optString("res"))) {

                                FrameWorkPreference.addCustomAppProfile("deviceId", object.optString("obj"));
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

    /**
     * 根据接口设置登录状态
     */
    private void setSignState() {

        HashMap<String, Object> params = new HashMap<>(16);
        // Even with no parameters, the request still carries the signed query string.
        String paramsUrl = Md5Util.getRequestSignUrl(params);

        RestClient.builder()
                .url("/portal/account/detail?" + paramsUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {

                            JSONObject object = new JSONObject(response);
                            // "9007" sets the account as logged in, and any other res sets it as
                            // logged out. A JSON parse failure leaves the status unchanged.
                            if ("9007".equals(object.optString("res"))) {

                                AccountManager.setLoginStatus(true);

                                return;
                            }
                            AccountManager.setLoginStatus(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .post();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown if the screen is destroyed before it ends, so no later tick
        // navigates from a dead delegate.
        cancelTimer();
    }

    /**
     * 取消计时
     */
    private void cancelTimer() {
        if (scheduled != null) {
            // Can be called more than once: from the last tick, the skip tap and onDestroy. A
            // second shutdown has no effect.
            scheduled.shutdown();
        }
    }

    /**
     * 点击事件
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_time) {
            // Zeroing the count first makes any tick still queued return early, so
            // BusinessBottomDelegate is started only once.
            mCount = 0;
            getSupportDelegate().start(new BusinessBottomDelegate());
            cancelTimer();
        }
    }


}
