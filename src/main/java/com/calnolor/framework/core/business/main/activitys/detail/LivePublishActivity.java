/*
 * Gathers a title and description, obtains a push stream string from the server, and starts a
 * broadcast by uploading the cover file with those fields, then opens LivePushActivity. onCreate
 * requests permissions, reads the "screen" and "fileUrl" extras, and sets orientation-specific
 * fallback images and the preview orientation on one shared AlivcLivePushConfig. It also starts
 * fetching the stream string in the background. The start button checks both text fields, and
 * startLive will not go on until tempPlaySrc has arrived, asking for it again instead. After a
 * successful start response, the cover file is deleted and getPushConfig applies fixed encoding
 * settings before the config and stream string are handed on.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum;
import com.alivc.live.pusher.WaterMarkInfo;
import com.alivc.live.pusher.demo.Common;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播发布页面
 */

public class LivePublishActivity extends BaseActivity implements View.OnClickListener{

    private ImageView img_close;    //返回
    private EditText title;         //标题
    private EditText content;       //描述
    private View start_live_btn;    //开始直播按钮
    private GLSurfaceView glSurfaceView;
    private AppCompatButton btn_cancel;
    private AppCompatButton btn_take;
    private AppCompatButton btn_native;
    /**
     * Static reference to the most recently created instance.
     */
    public static LivePublishActivity mActivity;

    /**
     * The resolution that getPushConfig applies.
     */
    private AlivcResolutionEnum definition = AlivcResolutionEnum.RESOLUTION_540P;
    private AlivcPreviewOrientationEnum mOrientationEnum = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
    /**
     * Passed unchanged to LivePushActivity.
     */
    private int mCameraId = 0;
    /**
     * Reset to "" by getPushConfig and passed to LivePushActivity together with mPrivacyKeyStr.
     */
    private String mAuthTimeStr = "";
    private String mPrivacyKeyStr = "";

    /**
     * These four flags and isFlash are never changed here; they are forwarded as they are to
     * LivePushActivity.
     */
    private boolean mMixStream = false;
    private boolean mAsyncValue = true;
    private boolean mAudioOnlyPush = false;
    private boolean mVideoOnlyPush = false;
    private boolean isFlash = false;

    /**
     * Sent as the liveType parameter of the start request; set once in onCreate from screen.
     */
    private String liveType;    //所选择直播模式（1：横屏直播；2：竖屏直播）
    /**
     * onCreate tests only for "landscape"; any other value selects portrait.
     */
    private String screen;      //专门用来保存所选择直播模式的字符串

    /**
     * Filled asynchronously by getLivePlayData. startLive does not proceed while it is still
     * null or empty.
     */
    private String tempPlaySrc; //请求获取的推流串
    /**
     * Taken from the start response and passed on as the content id.
     */
    private String contId;
    /**
     * Uploaded as the file part by startLive, then deleted from disk and cleared after a
     * successful start.
     */
    private String fileUrl;     //直播封面路径

    /**
     * Appended to by addWaterMarkInfo.
     */
    private ArrayList<WaterMarkInfo> waterMarkInfos = new ArrayList<>();
    /**
     * A single instance: onCreate and getPushConfig configure it, and it is handed to
     * LivePushActivity.
     */
    private AlivcLivePushConfig mAlivcLivePushConfig;

    //直播方向选择对话框
    private android.support.v7.app.AlertDialog DIALOG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initView, whose findViewById calls need the inflated layout.
        setContentView(R.layout.video_live_publish);

        // 权限请求
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();

        mActivity = this;
        screen = getIntent().getStringExtra("screen");
        fileUrl = getIntent().getStringExtra("fileUrl");

        //推流配置
        mAlivcLivePushConfig = new AlivcLivePushConfig();

        // Landscape gets the "_land" fallback images under external storage, liveType "1" and a
        // landscape preview. Every other value gets the plain images, liveType "2" and portrait.
        if(screen.equals("landscape")){
            //横屏推流
            mAlivcLivePushConfig.setNetworkPoorPushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/poor_network_land.png");
            mAlivcLivePushConfig.setPausePushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/background_push_land.png");

            //1：横屏直播；2：竖屏直播
            liveType = "1";
            mOrientationEnum = AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT;
        }else{
            //竖屏推流
            mAlivcLivePushConfig.setNetworkPoorPushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/poor_network.png");
            mAlivcLivePushConfig.setPausePushImage(Environment.getExternalStorageDirectory().getPath() + File.separator + "alivc_resource/background_push.png");

            //1：横屏直播；2：竖屏直播
            liveType = "2";
            mOrientationEnum = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
        }
        // Resets the static media-projection result to null before this session is configured.
        AlivcLivePushConfig.setMediaProjectionPermissionResultData(null);

        // The stream string is requested right away, so it is usually ready when the user taps
        // start.
        initView();
        getLivePlayData();

        //复制推流所需的资源文件
        Common.copyAsset(this);
        Common.copyAll(this);
        //设置预览方向
        mAlivcLivePushConfig.setPreviewOrientation(mOrientationEnum);
    }

    /**
     * The close and start buttons share lOnClickListener. The activity's own onClick serves only
     * the orientation dialog buttons.
     */
    private void initView() {
        img_close = (ImageView) findViewById(R.id.live_publish_close);
        title = (EditText) findViewById(R.id.live_publish_title);
        content = (EditText) findViewById(R.id.live_publish_content);
        start_live_btn = findViewById(R.id.btn_start_live);

        img_close.setOnClickListener(lOnClickListener);
        start_live_btn.setOnClickListener(lOnClickListener);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
    }

    /**
     * 获取直播推流串
     */
    private void getLivePlayData(){
        // Posts with no parameters. On res "9009" the obj string is stored in tempPlaySrc; any
        // other res shows resMsg. A failure is silent and an error shows its message.
        RestClient.builder()
                .url("/portal/aodianyun/getSrc")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject object= null;
                        try {
                            object = new JSONObject(response);
                            // optString returns "" for a missing key, so the equals call always
                            // has a string to compare.
                            if(object.optString("res").equals("9009")){
                                tempPlaySrc = object.optString("obj");
                            }else{
                                Toast.makeText(LivePublishActivity.this, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(LivePublishActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .post();
    }

    /**
     * 点击事件监听器
     */
    private View.OnClickListener lOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Close finishes the activity. Start checks the title before the description and stops
            // at the first empty one; whitespace-only text passes.
            int id = v.getId();
            if (id == R.id.live_publish_close){
                finish();
            }else if(id == R.id.btn_start_live){
                String tl = title.getText().toString();
                String cont = content.getText().toString();
                if("".equals(tl)){
                    Toast.makeText(LivePublishActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
                    return;
                }else if("".equals(cont)){
                    Toast.makeText(LivePublishActivity.this, "请填写描述", Toast.LENGTH_SHORT).show();
                    return;
                }

                startLive();
            }
        }
    };

    private void startLive() {
        // A missing stream string starts a new fetch and aborts, so the user has to tap start
        // again once it arrives.
        if(tempPlaySrc == null || "".equals(tempPlaySrc)){
            Toast.makeText(LivePublishActivity.this, "推流地址获取中，请稍后重试", Toast.LENGTH_SHORT).show();
            getLivePlayData();
            return;
        }
        // The progress dialog is dismissed in the success, failure and error callbacks.
        final Dialog dialog = DialogUtils.creatRequestDialog(LivePublishActivity.this);
        if(!dialog.isShowing()){
            dialog.show();
        }

        String tl = title.getText().toString();
        final String cont = content.getText().toString();
        // Sent with upload rather than post because the cover at fileUrl goes along with the form
        // fields.
        RestClient.builder()
                .url("/portal/aodianyun/startLive")
                .params("src",tempPlaySrc)
                .params("title",tl)
                .params("desc",cont)
                .params("liveType",liveType)
                .file(fileUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // On res "9009" with an obj, its contId is checked by Utils.checkValue
                            // and passed on; with no obj, an empty content id is passed.
                            if(object.optString("res").equals("9009")){
                                JSONObject obj = object.optJSONObject("obj");
                                if(obj != null){
                                    contId = Utils.checkValue(obj.optString("contId"));
                                    startAodianPlayer(contId);
                                }else{
                                    startAodianPlayer("");
                                }
                                // The cover file is deleted only after a successful start; any
                                // other outcome keeps it for a retry.
                                File oldFile = new File(fileUrl);
                                oldFile.delete();
                                fileUrl = "";
                            }else{
                                Toast.makeText(LivePublishActivity.this, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Toast.makeText(LivePublishActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .upload();
    }

    /**
     * getPushConfig applies its settings to the shared config and returns it, so the null check
     * depends only on that field.
     */
    private void startAodianPlayer(String contentId){
        String tl = title.getText().toString();
        if (getPushConfig() != null) {
            LivePushActivity.startActivity(this,
                    mAlivcLivePushConfig, tempPlaySrc, mAsyncValue, mAudioOnlyPush, mVideoOnlyPush,
                    mOrientationEnum,mCameraId, isFlash, mAuthTimeStr, mPrivacyKeyStr, mMixStream,tl,contentId,mAlivcLivePushConfig.isExternMainStream());
        }
    }


    /**
     * 选择直播方向
     */
    private void choiceLiveMode(){
        // Shown before its window is customized, so the custom bottom panel replaces the default
        // dialog content.
        DIALOG = new android.support.v7.app.AlertDialog.Builder(this).create();
        DIALOG.show();

        Window window = DIALOG.getWindow();
        if (window != null) {
            window.setContentView(com.calnolor.framework.core.R.layout.dialog_camera_panel);
            // 设置显示动画
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(com.calnolor.framework.core.R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            // Replaces the window's flags with only the dim flag; a dimAmount of 0.5 darkens the
            // content behind by half.
            wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wl.dimAmount = 0.5f;
            window.setAttributes(wl);

            btn_cancel = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_cancel);
            btn_take = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_take);
            btn_native = (AppCompatButton) window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native);

            // The take and native buttons are relabeled as landscape and portrait live.
            btn_take.setText("横屏直播");
            btn_native.setText("竖屏直播");

            // 设置监听事件
            btn_cancel.setOnClickListener(this);
            btn_take.setOnClickListener(this);
            btn_native.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog. Each orientation button stores its screen value, closes
        // the dialog and calls startLive.
        int id = v.getId();
        if (id == com.calnolor.framework.core.R.id.photodialog_btn_cancel){
            DIALOG.cancel();
        }else if(id == com.calnolor.framework.core.R.id.photodialog_btn_take){
            screen = "landscape";
            DIALOG.cancel();
            startLive();
        }else if(id == com.calnolor.framework.core.R.id.photodialog_btn_native){
            screen = "portrait";
            DIALOG.cancel();
            startLive();
        }
    }


    /**
     * Mutates and returns the same shared config. The audio bit rate works out to 64 * 1000 =
     * 64000. A failed connection is retried 5 times, 1000 apart. The back camera is selected and
     * the auth and privacy strings are cleared.
     */
    private AlivcLivePushConfig getPushConfig() {
        mAlivcLivePushConfig.setResolution(definition);
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_RESOLUTION_FIRST);
        mAlivcLivePushConfig.setEnableAutoResolution(true);
        mAlivcLivePushConfig.setAudioBitRate(Integer.valueOf("64") * 1000);
        mAlivcLivePushConfig.setVideoEncodeGop(AlivcVideoEncodeGopEnum.GOP_ONE);
        mAlivcLivePushConfig.setConnectRetryCount(5);
        mAlivcLivePushConfig.setConnectRetryInterval(1000);
        mAlivcLivePushConfig.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK);
        mAuthTimeStr = "";
        mPrivacyKeyStr = "";
        return mAlivcLivePushConfig;
    }


    /**
     * Each call appends three entries with the same image path. The first has its Y coordinate
     * raised by 0.2 and the third by 0.4, while the middle one keeps the default.
     */
    private void addWaterMarkInfo() {
        WaterMarkInfo waterMarkInfo;
        waterMarkInfo = new WaterMarkInfo();
        waterMarkInfo.mWaterMarkPath = Common.waterMark;
        WaterMarkInfo waterMarkInfoOne = new WaterMarkInfo();
        waterMarkInfoOne.mWaterMarkPath = Common.waterMark;
        waterMarkInfo.mWaterMarkCoordY += 0.2;

        WaterMarkInfo waterMarkInfoTwo = new WaterMarkInfo();
        waterMarkInfoTwo.mWaterMarkPath = Common.waterMark;
        waterMarkInfoTwo.mWaterMarkCoordY += 0.4;

        waterMarkInfos.add(waterMarkInfo);
        waterMarkInfos.add(waterMarkInfoOne);
        waterMarkInfos.add(waterMarkInfoTwo);
    }
}
