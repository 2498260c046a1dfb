package com.calnolor.framework.core.business.main.activitys.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.util.DialogUtils;

/**
 * 直播推流页面：相机预览铺满屏幕，其上是 LivePushFragment（弹幕、礼物、评论和推流控制）。
 * 推流器在这里创建并交给 Fragment，Fragment 在视图建好 2.5 秒后开始推流。
 */
public class LivePushActivity extends BaseActivity {
    /**
     * These extra keys are private, so only startActivity fills them and only onCreate reads them.
     */
    private static final String CONFIG = "config";
    private static final String URL = "url";
    private static final String ASYNC = "async";
    private static final String AUDIO_ONLY = "audio_only";
    private static final String VIDEO_ONLY = "video_only";
    private static final String ORIENTATION = "orientation";
    private static final String CAMERA_ID = "camera_id";
    private static final String FLASH = "flash";
    private static final String AUTH_TIME = "auth_time";
    private static final String PRIVACY_KEY = "privacy_key";
    private static final String MIX_EXTERN = "mix_extern";
    private static final String MIX_MAIN = "mix_main";
    private static final String TITLE = "title";
    private static final String CONT_ID = "contId";

    /** Told whether the push is paused. */
    public interface PauseState {
        void updatePause(boolean paused);
    }

    private AlivcLivePusher mAlivcLivePusher;
    private SurfaceView mPreviewView;
    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;

    /**
     * Opens the pushing screen for a live that the server has just started. On a device without a
     * camera there is nothing to push from, so the live room opens without a pusher
     * (LiveSurfaceView, which takes the push address, title, content id and orientation).
     */
    public static void startActivity(Activity activity, AlivcLivePushConfig config, String url, boolean async,
                                     boolean audioOnly, boolean videoOnly, AlivcPreviewOrientationEnum orientation,
                                     int cameraId, boolean isFlash, String authTime, String privacyKey,
                                     boolean mixExtern, String title, String contId, boolean mixMain) {
        if (Camera.getNumberOfCameras() == 0) {
            Intent room = new Intent(activity, LiveSurfaceView.class);
            room.putExtra("url", url);
            room.putExtra("title", title);
            room.putExtra("contId", contId);
            // Every orientation other than portrait, including both landscape variants, is sent as
            // "landscape".
            room.putExtra("screen", orientation == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
            activity.startActivity(room);
            return;
        }
        Intent intent = new Intent(activity, LivePushActivity.class);
        intent.putExtra(CONFIG, config);
        intent.putExtra(URL, url);
        intent.putExtra(ASYNC, async);
        intent.putExtra(AUDIO_ONLY, audioOnly);
        intent.putExtra(VIDEO_ONLY, videoOnly);
        // The orientation travels as an ordinal. onCreate treats every value other than portrait's
        // ordinal as landscape.
        intent.putExtra(ORIENTATION, orientation.ordinal());
        intent.putExtra(CAMERA_ID, cameraId);
        intent.putExtra(FLASH, isFlash);
        intent.putExtra(AUTH_TIME, authTime);
        intent.putExtra(PRIVACY_KEY, privacyKey);
        intent.putExtra(MIX_EXTERN, mixExtern);
        intent.putExtra(MIX_MAIN, mixMain);
        intent.putExtra(TITLE, title);
        intent.putExtra(CONT_ID, contId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state is restored: a re-created screen builds a new pusher and fragment and
        // pushes to the same address again, since a restored fragment would have no pusher.
        super.onCreate(null);
        Intent in = getIntent();
        AlivcLivePushConfig config = (AlivcLivePushConfig) in.getSerializableExtra(CONFIG);
        // land is true for any non-portrait value, matching the "screen" extra above.
        boolean land = in.getIntExtra(ORIENTATION, 0) != AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal();
        setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The screen must not sleep while the camera is pushing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_push_main);

        mAlivcLivePusher = new AlivcLivePusher();
        // The pusher is initialised before the surface callback is added, because surfaceCreated
        // calls startPreview on it.
        mAlivcLivePusher.init(this, config);
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
        mPreviewView.getHolder().addCallback(mSurfaceCallback);

        LivePushFragment fragment = LivePushFragment.newInstance(in.getStringExtra(URL), in.getBooleanExtra(ASYNC, false),
                in.getBooleanExtra(AUDIO_ONLY, false), in.getBooleanExtra(VIDEO_ONLY, false),
                in.getIntExtra(CAMERA_ID, 0), in.getBooleanExtra(FLASH, false), config.getQualityMode().ordinal(),
                in.getStringExtra(AUTH_TIME), in.getStringExtra(PRIVACY_KEY), in.getBooleanExtra(MIX_EXTERN, false),
                in.getBooleanExtra(MIX_MAIN, false), land, in.getStringExtra(TITLE), in.getStringExtra(CONT_ID));
        // The fragment attaches its listeners in its onCreate, so it gets the pusher before it is added.
        fragment.setAlivcLivePusher(mAlivcLivePusher);
        fragment.setSurfaceView(mPreviewView);
        // The fragment is added after both setters have run, so its onCreate already sees the
        // pusher and the preview view.
        getSupportFragmentManager().beginTransaction().add(R.id.push_container, fragment).commit();
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The preview starts once, on the first surface, and only before pushing has begun.
            if (mSurfaceStatus == SurfaceStatus.UNINITED && !mAlivcLivePusher.isPushing()) {
                // Nothing shown resets the status to UNINITED, so a surface that is re-created
                // later does not restart the preview. onResume resumes the pusher instead.
                mSurfaceStatus = SurfaceStatus.CREATED;
                mAlivcLivePusher.startPreview(mPreviewView);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * Returns the same pusher that the fragment was given.
     */
    public AlivcLivePusher getLivePusher() {
        return mAlivcLivePusher;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pusher follows the activity lifecycle. It is paused in the background and resumed on
        // return, including the first onResume.
        mAlivcLivePusher.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAlivcLivePusher.pause();
    }

    /**
     * Leaving ends the live (LivePushFragment tells the server when it is destroyed), so it is
     * confirmed first; the publish and cover screens behind are closed with it.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = DialogUtils.creatDialog(this, "是否确认退出直播？");
        ((Button) dialog.findViewById(R.id.confirm_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The publish and cover screens are reached through static fields. Either may be
                // null when that screen is not open.
                finish();
                if (LivePublishActivity.mActivity != null) {
                    LivePublishActivity.mActivity.finish();
                }
                if (UploadCoverActivity.mActivity != null) {
                    UploadCoverActivity.mActivity.finish();
                }
            }
        });
        ((Button) dialog.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The fragment ends the live and unbinds from the message service first.
        super.onDestroy();
        // The pusher is released last, after the fragment has finished its own teardown with it.
        mAlivcLivePusher.destroy();
    }
}
