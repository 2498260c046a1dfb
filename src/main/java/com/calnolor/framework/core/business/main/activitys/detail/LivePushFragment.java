/*
 * Runs the presenter's screen during a live push: it reads its launch options from the fragment
 * arguments, binds to the MQTT service to receive chat and gift messages, and wires the flash,
 * camera, beauty, comment and barrage controls to an AlivcLivePusher set from outside or taken
 * from the host LivePushActivity. Push starts 2.5 seconds after the view is built, using the push
 * URL with a signed auth_key query appended when an auth time and key are given. While resumed,
 * the fragment logs push status every two seconds. On destroy it reports the end of the live to
 * the server and unbinds the service.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.DMListviewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.GiftListviewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.IGetMessageCallBack;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MQTTService;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MyServiceConnection;
import com.calnolor.framework.core.business.main.activitys.detail.send.SendDanmu;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so it can post itself as the status poll loop, and IGetMessageCallBack so
 * MyServiceConnection can deliver incoming MQTT messages to setMessage.
 */
public class LivePushFragment extends Fragment implements Runnable, IGetMessageCallBack {

    /**
     * Delay in milliseconds between runs of the status poll in run().
     */
    private final long REFRESH_INTERVAL = 2000;
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two must stay in step.
     */
    private static final String URL_KEY = "url_key";
    private static final String ASYNC_KEY = "async_key";
    private static final String AUDIO_ONLY_KEY = "audio_only_key";
    private static final String VIDEO_ONLY_KEY = "video_only_key";
    private static final String QUALITY_MODE_KEY = "quality_mode_key";
    private static final String CAMERA_ID = "camera_id";
    private static final String FLASH_ON = "flash_on";
    private static final String MIX_EXTERN = "mix_extern";
    private static final String MIX_MAIN = "mix_main";
    private static final String PRIVACY_KEY = "privacy_key";
    private static final String AUTH_TIME = "auth_time";
    private static final String IS_LAND = "is_land";
    private static final String TITLE = "title";
    private static final String CONTID = "contId";
    private String title;
    private String contId;
    private int skinLevel = 0;

    private ImageView back;

    private RelativeLayout root;

    private ImageView mBeautyButton;

    private boolean isStarting = false;
    private boolean isOpenFlash;
    private RelativeLayout dm_list_layout;
    private ListView gift_listview;
    /**
     * Backing lists for the gift and chat adapters: they are changed in place and then
     * notifyDataSetChanged is called, so the adapters keep these same list objects.
     */
    private List<JSONObject> giftList = new ArrayList<>();
    private List<JSONObject> dmList = new ArrayList<>();
    private RelativeLayout dmlayout_l;

    private GiftListviewAdapter giftListviewAdapter;
    private ListView dm_listview;
    /**
     * Tracks whether the barrage overlays are shown, and is flipped by the dm_on_off button.
     */
    private boolean barrageOn = true;
    private EditText editText;
    private ImageView dmOnOff;
    private DMListviewAdapter dmListviewAdapter;
    public static final String TAG = "LivePushFragment";
    /**
     * Must be set through setAlivcLivePusher, or fetched from LivePushActivity on the first click,
     * before startPush runs, because startPush uses it without a null check.
     */
    private AlivcLivePusher mAlivcLivePusher = null;
    private String mPushUrl = null;
    private SurfaceView mSurfaceView = null;

    private boolean mAsync = false;
    private boolean mAudio = false;
    private boolean mVideoOnly = false;
    /**
     * Last push state seen, filled from isPushing() in onCreate and from isNetworkPushing() on
     * each poll, and used only for logging.
     */
    private boolean isPushing = false;
    private ImageView mFlash;
    private ImageView mCamera;
    /**
     * In landscape, chat messages fly across the screen as floating barrage views; in portrait
     * they are added to the chat list.
     */
    private boolean isLand = false;

    /**
     * Callback for a beauty on or off change; the field below reflects the new state on the beauty
     * button's selection.
     */
    public static interface BeautyListener {
        void onBeautySwitch(boolean isOn);
    }

    private BeautyListener mBeautyListener = new BeautyListener() {
        @Override
        public void onBeautySwitch(boolean isOn) {
            if (mBeautyButton != null) {
                mBeautyButton.setSelected(isOn);
            }
        }
    };

    /**
     * Packs every launch option into the argument Bundle so it survives fragment recreation.
     * onCreate unpacks the values into fields.
     */
    public static LivePushFragment newInstance(String pushUrl, boolean async, boolean audioOnly, boolean videoOnly,
                                               int camera, boolean isFlashOn, int qualityMode, String authTime, String privacyKey,
                                               boolean mixExtern, boolean mixMain, boolean Land, String title, String contId) {
        LivePushFragment livePushFragment = new LivePushFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, pushUrl);
        bundle.putBoolean(ASYNC_KEY, async);
        bundle.putBoolean(AUDIO_ONLY_KEY, audioOnly);
        bundle.putBoolean(VIDEO_ONLY_KEY, videoOnly);
        bundle.putInt(QUALITY_MODE_KEY, qualityMode);
        bundle.putInt(CAMERA_ID, camera);
        bundle.putBoolean(FLASH_ON, isFlashOn);
        bundle.putString(AUTH_TIME, authTime);
        bundle.putString(PRIVACY_KEY, privacyKey);
        bundle.putString(TITLE, title);
        bundle.putString(CONTID, contId);
        bundle.putBoolean(MIX_EXTERN, mixExtern);
        bundle.putBoolean(MIX_MAIN, mixMain);
        bundle.putBoolean(IS_LAND, Land);
        livePushFragment.setArguments(bundle);
        return livePushFragment;
    }

    /**
     * Created during field setup, so it is bound to the looper of the thread building the
     * fragment; run() and onResume/onPause post to and remove from this one handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Restores the options from the arguments, registers the push listeners if a pusher has
     * already been injected, and binds the MQTT service with this fragment as the message
     * callback.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPushUrl = getArguments().getString(URL_KEY);
            // The unsigned URL is the fallback; getAuthString later replaces mTempUrl with a
            // signed one when an auth time and key are present.
            mTempUrl = mPushUrl;
            mAsync = getArguments().getBoolean(ASYNC_KEY, false);
            mAudio = getArguments().getBoolean(AUDIO_ONLY_KEY, false);
            mVideoOnly = getArguments().getBoolean(VIDEO_ONLY_KEY, false);
            mCameraId = getArguments().getInt(CAMERA_ID);
            isFlash = getArguments().getBoolean(FLASH_ON, false);
            mMixExtern = getArguments().getBoolean(MIX_EXTERN, false);
            mMixMain = getArguments().getBoolean(MIX_MAIN, false);
            isLand = getArguments().getBoolean(IS_LAND, false);
            mAuthTime = getArguments().getString(AUTH_TIME);
            mPrivacyKey = getArguments().getString(PRIVACY_KEY);
            title = getArguments().getString(TITLE);
            contId = getArguments().getString(CONTID);
            // flashState starts from the requested flash setting so that switching back to the
            // rear camera restores the right flash icon.
            flashState = isFlash;
        }
        // Listeners are only attached here when setAlivcLivePusher was called before onCreate; a
        // pusher fetched later in the click handler gets none from this fragment.
        if (mAlivcLivePusher != null) {
            mAlivcLivePusher.setLivePushInfoListener(mPushInfoListener);
            mAlivcLivePusher.setLivePushErrorListener(mPushErrorListener);
            mAlivcLivePusher.setLivePushNetworkListener(mPushNetworkListener);
            mAlivcLivePusher.setLivePushBGMListener(mPushBGMListener);
            isPushing = mAlivcLivePusher.isPushing();
        }
        FrameWorkLogger.d(TAG, "pushUrl == " + mPushUrl);
        // Stores contId under "myTopic" in the app preferences before the MQTT service is bound.
        FrameWorkPreference.addCustomAppProfile("myTopic", contId);

        serviceConnection = new MyServiceConnection();
        serviceConnection.setIGetMessageCallBack(LivePushFragment.this);
        Intent service = new Intent(getActivity(), MQTTService.class);
        // BIND_AUTO_CREATE starts the service if needed; the matching unbindService call is in
        // onDestroy.
        getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private MyServiceConnection serviceConnection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_fragment, container, false);
    }

    /**
     * Tracks which camera is active on our side, because the pusher's switchCamera call only
     * toggles; compared against the front camera id to decide flash availability.
     */
    int mCameraId = 1;

    boolean isFlash = false;

    /**
     * Finds and sets up the controls and lists, applies the orientation and mode visibility rules,
     * and schedules startPush 2.5 seconds later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFlash = (ImageView) view.findViewById(R.id.flash);
        mFlash.setSelected(isFlash);
        mCamera = (ImageView) view.findViewById(R.id.camera);
        // Camera and beauty icons start selected; the beauty click handler reads isSelected as the
        // current beauty state.
        mCamera.setSelected(true);
        mBeautyButton = (ImageView) view.findViewById(R.id.beauty_button);
        mBeautyButton.setSelected(true);

        FrameWorkLogger.d(TAG, "isPushing == " + isPushing);

        editText = (EditText) view.findViewById(R.id.live_detail_edittext);
        dmOnOff = (ImageView) view.findViewById(R.id.dm_on_off);
        editText.setOnClickListener(onClickListener);
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(onClickListener);


        dmlayout_l = (RelativeLayout) view.findViewById(R.id.dmlayout_l);
        root = (RelativeLayout) view.findViewById(R.id.dmlayout_biubiu);

        dm_list_layout = (RelativeLayout) view.findViewById(R.id.dm_list_layout);
        gift_listview = (ListView) view.findViewById(R.id.gift_listview);
        // Both adapters get the same list objects that setMessage changes later.
        giftListviewAdapter = new GiftListviewAdapter(getActivity(), giftList);
        gift_listview.setAdapter(giftListviewAdapter);
        dm_listview = (ListView) view.findViewById(R.id.dm_listview);
        dmListviewAdapter = new DMListviewAdapter(getActivity(), dmList);
        dm_listview.setAdapter(dmListviewAdapter);


        // Shows the saved user avatar, cropped to a circle with the default head image as
        // placeholder and error image, plus the saved display name.
        GlideUtils.loadCropCircleTransformBitmap(getContext(), (ImageView) view.findViewById(R.id.icon), FrameWorkPreference.getCustomAppProfile("userIcon"),
                R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
        ((TextView) view.findViewById(R.id.name)).setText(FrameWorkPreference.getCustomAppProfile("sname"));

        // Turns the overlays off together, or turns them back on; when turning them on in
        // landscape the chat list stays hidden, because chat there is shown as floating barrage
        // views.
        view.findViewById(R.id.dm_on_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barrageOn) {
                    barrageOn = false;
                    dmOnOff.setImageResource(R.mipmap.btn_dan_close);
                    root.setVisibility(View.INVISIBLE);
                    gift_listview.setVisibility(View.INVISIBLE);
                    dm_listview.setVisibility(View.INVISIBLE);
                } else {
                    barrageOn = true;
                    dmOnOff.setImageResource(R.mipmap.btn_dan_open);
                    root.setVisibility(View.VISIBLE);
                    gift_listview.setVisibility(View.VISIBLE);
                    if (isLand) {
                        dm_listview.setVisibility(View.INVISIBLE);
                    } else {
                        dm_listview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Landscape removes the chat list layout entirely (GONE); portrait shows it. The gift list
        // and the barrage layer are shown in both cases.
        if (isLand) {
            dm_list_layout.setVisibility(View.GONE);
            gift_listview.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
        } else {
            dm_list_layout.setVisibility(View.VISIBLE);
            gift_listview.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
        }

        mFlash.setOnClickListener(onClickListener);
        mCamera.setOnClickListener(onClickListener);
        mBeautyButton.setOnClickListener(onClickListener);

        // Mix-main mode hides the three camera controls.
        if (mMixMain) {
            mBeautyButton.setVisibility(View.GONE);
            mFlash.setVisibility(View.GONE);
            mCamera.setVisibility(View.GONE);
        }

        // 设置美颜开关按键是否显示
        mBeautyButton.setVisibility(mAudio ? View.GONE : View.VISIBLE);
        mFlash.setVisibility(mAudio ? View.GONE : View.VISIBLE);
        mCamera.setVisibility(mAudio ? View.GONE : View.VISIBLE);
        // The flash is only clickable on the rear camera; for example, with mCameraId equal to the
        // front id, setClickable(false).
        mFlash.setClickable(mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId() ? false : true);

        // Push starts 2.5 s after the view is created, on the looper of the thread running
        // onViewCreated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPush();
            }
        }, 2500);
    }

    /**
     * Must be called before startPush fires, and before onCreate if the push listeners are to be
     * registered.
     */
    public void setAlivcLivePusher(AlivcLivePusher pusher) {
        mAlivcLivePusher = pusher;
    }

    LivePushActivity.PauseState mStateListener = null;

    public void setStateListener(LivePushActivity.PauseState listener) {
        mStateListener = listener;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    /**
     * Shared handler for the back, flash, camera, beauty and comment-box clicks; it ends early
     * when detached or when no pusher can be found.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int key = v.getId();
            if (getActivity() == null) {
                return;
            }
            // 确保mAlivcLivePusher已初始化
            if (mAlivcLivePusher == null) {
                // Falls back to the host activity's pusher, which assumes the host is a
                // LivePushActivity; otherwise the cast throws.
                if (getActivity() != null) {
                    mAlivcLivePusher = ((LivePushActivity) getActivity()).getLivePusher();
                }

                if (mAlivcLivePusher == null) {
                    return;
                }
            }
            // Pusher calls can throw IllegalArgumentException or IllegalStateException; both are
            // caught below and only logged through showDialog.
            try {
                if (key == R.id.back) {
                    getActivity().onBackPressed();
                } else if (key == R.id.flash) {
                    // The selected state still holds the old value here, so its negation is the
                    // new flash state sent to the pusher; for example, selected false means the
                    // flash is turned on with setFlash(true).
                    mAlivcLivePusher.setFlash(!mFlash.isSelected());
                    // Remembers the new flash state so the camera switch can restore it when
                    // returning to the rear camera.
                    flashState = !mFlash.isSelected();
                    // The icon toggle is posted to the view's queue, so it runs after this click
                    // handler returns.
                    mFlash.post(new Runnable() {
                        @Override
                        public void run() {
                            mFlash.setSelected(!mFlash.isSelected());
                        }
                    });
                } else if (key == R.id.camera) {

                    // Updates the local camera id before switchCamera, because the pusher is only
                    // told to toggle.
                    if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) {
                        mCameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();
                    } else {
                        mCameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
                    }
                    mAlivcLivePusher.switchCamera();
                    // After a switch the flash is disabled and shown off on the front camera, and
                    // shows the remembered flashState on the rear camera.
                    mFlash.post(new Runnable() {
                        @Override
                        public void run() {
                            mFlash.setClickable(mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId() ? false : true);
                            if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()) {
                                mFlash.setSelected(false);
                            } else {
                                mFlash.setSelected(flashState);
                            }
                        }
                    });
                } else if (key == R.id.beauty_button) {
                    // The button's selected state stands for the current beauty state, so a click
                    // sends its opposite to the pusher and mirrors it on the button.
                    if (mBeautyButton.isSelected()) {
                        mAlivcLivePusher.setBeautyOn(false);
                        mBeautyButton.setSelected(false);
                    } else {
                        mAlivcLivePusher.setBeautyOn(true);
                        mBeautyButton.setSelected(true);
                    }
                } else if (key == R.id.live_detail_edittext) {
                    // Opens the comment dialog; on confirm the dialog's data is cast to String and
                    // passed to replyDetailComment, and both buttons dismiss it.
                    sendDetailCommentDialog = new SendDetailCommentDialog(getActivity(), "", new OnBtnClickListener() {
                        @Override
                        public void onSure(Object data) {
                            sendDetailCommentDialog.dismiss();
                            String comment = (String) data;
                            replyDetailComment(comment);

                        }

                        @Override
                        public void onCancel() {
                            sendDetailCommentDialog.dismiss();
                        }
                    });
                    sendDetailCommentDialog.show();
                }
            } catch (IllegalArgumentException e) {
                // Errors from the pusher are only logged, since showDialog writes to the log and
                // shows nothing.
                showDialog(e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                showDialog(e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Push lifecycle callbacks from the pusher; each one only writes a log line, and
     * onFirstAVFramePushed does nothing.
     */
    AlivcLivePushInfoListener mPushInfoListener = new AlivcLivePushInfoListener() {
        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.start_preview));
        }

        @Override
        public void onPreviewStoped(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.stop_preview));
        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.start_push));
        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.pause_push));
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.resume_push));
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.stop_push));
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.restart_success));
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.first_frame));
        }

        @Override
        public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.drop_frame) + ", 丢帧前：" + countBef
                    + ", 丢帧后：" + countAft);
        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher pusher) {
        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher alivcLivePusher, int current, int target) {
            FrameWorkLogger.d(TAG, getString(R.string.adjust_bitrate) + ", 当前码率：" + current + "Kps"
                    + ", 目标码率：" + target + "Kps");
        }

        @Override
        public void onAdjustFps(AlivcLivePusher alivcLivePusher, int current, int target) {
            FrameWorkLogger.d(TAG, getString(R.string.adjust_fps) + ", 当前帧率：" + current
                    + ", 目标帧率：" + target);
        }
    };

    /**
     * SDK and system errors are passed to showDialog, so they only reach the log.
     */
    AlivcLivePushErrorListener mPushErrorListener = new AlivcLivePushErrorListener() {
        @Override
        public void onSystemError(AlivcLivePusher alivcLivePusher, AlivcLivePushError error) {
            showDialog(getString(R.string.system_error) + error.toString());
        }

        @Override
        public void onSDKError(AlivcLivePusher alivcLivePusher, AlivcLivePushError error) {
            // Only onSDKError checks for a null error; onSystemError calls toString on it
            // directly.
            if (error != null) {
                showDialog(getString(R.string.sdk_error) + error.toString());
            }
        }
    };

    /**
     * Network callbacks: only poor network brings up a dialog that offers a reconnect, and the
     * rest are logged.
     */
    AlivcLivePushNetworkListener mPushNetworkListener = new AlivcLivePushNetworkListener() {
        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            showNetWorkDialog(getString(R.string.network_poor));
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.network_recovery));
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.reconnect_start));
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.reconnect_fail));
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.reconnect_success));
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.senddata_timeout));
        }

        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.connect_fail));
        }

        @Override
        public void onConnectionLost(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, "推流已断开");
        }

        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, "流即将过期，请更换url");

            // Called when the signed URL is about to expire; it returns a URL signed again with
            // the current time, which also updates mTempUrl.
            return getAuthString(mAuthTime);

        }

        @Override
        public void onSendMessage(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, getString(R.string.send_message));
        }

        @Override
        public void onPacketsLost(AlivcLivePusher pusher) {
            FrameWorkLogger.d(TAG, "推流丢包通知");
        }
    };

    /**
     * Background music callbacks; only a failure to open the file is logged.
     */
    AlivcLivePushBGMListener mPushBGMListener = new AlivcLivePushBGMListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStoped() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onProgress(long progress, long duration) {
        }

        @Override
        public void onDownloadTimeout() {
        }

        @Override
        public void onOpenFailed() {
            FrameWorkLogger.d(TAG, LivePushFragment.this.getString(R.string.bgm_open_failed));
        }

        @Override
        public void onCompleted() {
        }
    };

    /**
     * Shows a centered short toast on the main looper; it checks attachment again inside the
     * runnable, because the fragment may detach before the post runs.
     */
    private void showToast(final String msg) {
        if (getActivity() == null || msg == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private void showToastShort(final String msg) {
        if (getActivity() == null || msg == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Despite its name, it only logs the message, and does nothing when detached or when the
     * message is null.
     */
    private void showDialog(String msg) {
        if (getActivity() == null || msg == null) {
            return;
        }
        FrameWorkLogger.d(TAG, msg);
    }

    /**
     * Builds the alert on the main looper, because network callbacks may arrive on another thread.
     * OK just closes the dialog; Reconnect calls reconnectPushAsync and ignores an
     * IllegalStateException.
     */
    private void showNetWorkDialog(final String msg) {
        if (getActivity() == null || msg == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(LivePushFragment.this.getString(R.string.dialog_title));
                builder.setMessage(msg);
                builder.setNegativeButton(LivePushFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setNeutralButton(LivePushFragment.this.getString(R.string.reconnect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            mAlivcLivePusher.reconnectPushAsync(null);
                        } catch (IllegalStateException e) {
                        }
                    }
                });
                builder.show();
            }
        });

    }

    /**
     * Status poll: it reads the network push state and the last error, logs them, and then
     * schedules itself again after REFRESH_INTERVAL. The loop keeps going until onPause removes
     * the callbacks.
     */
    @Override
    public void run() {
        if (mAlivcLivePusher != null) {
            try {
                // isNetworkPushing can throw IllegalStateException; then isPushing keeps its
                // previous value and polling goes on.
                isPushing = mAlivcLivePusher.isNetworkPushing();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            AlivcLivePushError error = mAlivcLivePusher.getLastError();

            // The error code is logged only when the last error differs from the success value.
            if (!error.equals(AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS)) {
                FrameWorkLogger.d(TAG, "isPushing == " + isPushing + ", error code : " + error.getCode());
            } else {
                FrameWorkLogger.d(TAG, "isPushing == " + isPushing);
            }
        }
        // Runs even with no pusher, so the loop keeps polling until a pusher appears or the
        // fragment pauses.
        mHandler.postDelayed(this, REFRESH_INTERVAL);
    }

    /**
     * Starts the poll loop right away; onPause removes every pending run of this Runnable, so one
     * chain runs per resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(this);
    }

    /**
     * Query appended to the push URL: timestamp, two zero fields, then the MD5 hex. For example,
     * timestamp 8 gives "?auth_key=8-0-0-" followed by the hex digest.
     */
    private final static String AUTH_STRING = "?auth_key=%1$d-%2$d-%3$d-%4$s";
    /**
     * String that gets hashed: uri-timestamp-0-0-privacyKey. For example, "/app/s" and 8 give
     * "/app/s-8-0-0-" followed by the key.
     */
    private final static String MD5_STRING = "%1$s-%2$d-%3$d-%4$d-%5$s";

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5 or UTF-8
     * is not available.
     */
    private String getMD5(String text) {
        String md5Str = null;
        try {
            //1 指定加密算法类型
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //2 将需要加密的字符串中转换成byte类型的数组,然后进行哈希
            byte[] bs = digest.digest(text.getBytes("UTF-8"));
            //3 循环遍历bs,然后让其生成32位字符串,固定写法
            StringBuilder stringBuilder = new StringBuilder(bs.length * 2);
            for (byte b : bs) {
                // Pads bytes below 0x10 with a leading zero, so each byte takes exactly two hex
                // characters; for example, byte 0x0a becomes "0a", not "a".
                if ((b & 0xff) < 0x10) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(b & 0xFF));
            }
            //4 拼接字符串
            md5Str = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Gives the path part of the push URL, used as the signed resource.
     */
    private String getUri(String url) {
        String uri = url.substring(7);
        if (uri == null || uri.isEmpty()) {
            return "";
        }
        // Keeps everything from the first slash after the host: "host/app/s" gives "/app/s". A
        // slash must be present, or substring gets -1 and throws.
        return uri.substring(uri.indexOf("/"));
    }

    /**
     * Holds the URL last passed to the pusher: first the raw URL, then the signed one after each
     * getAuthString call.
     */
    private String mTempUrl = null;

    /**
     * Builds the URL to push to and stores it in mTempUrl. With no auth time or no key it returns
     * the raw URL; otherwise it appends the signed auth_key query.
     */
    private String getAuthString(String time) {
        // The time must not be null; an empty time or an empty key turns signing off.
        if (time.isEmpty() || mPrivacyKey.isEmpty()) {
            mTempUrl = mPushUrl;
        } else {
            // The time string is added to the current milliseconds, then divided down to seconds;
            // for example, 5000 ms now plus "3000" gives timestamp 8. A non-numeric time throws
            // NumberFormatException.
            long timeStamp = (System.currentTimeMillis() + Integer.valueOf(time)) / 1000;
            String uri = getUri(mPushUrl);
            // The hash covers the path, the timestamp, two zero fields and the private key, in the
            // order set by MD5_STRING.
            String newString = String.format(MD5_STRING, uri, timeStamp, 0, 0, mPrivacyKey);
            String md5String = getMD5(newString);

            // The key itself is left out of the URL; only the timestamp and the digest go into it.
            String authString = String.format(AUTH_STRING, timeStamp, 0, 0, md5String);
            mTempUrl = mPushUrl + authString;
        }
        return mTempUrl;
    }

    /**
     * Empty by default, so getAuthString returns the raw URL until onCreate loads values from the
     * arguments.
     */
    private String mAuthTime = "";
    private String mPrivacyKey = "";

    private static final int BUFFER_SIZE = 2048;
    /**
     * Daemon pool that onDestroy shuts down if it is still running.
     */
    ScheduledExecutorService mExecutorService = new ScheduledThreadPoolExecutor(5,
            new BasicThreadFactory.Builder().namingPattern("example-schedule-pool-%d").daemon(true).build());

    private boolean videoThreadOn = false;

    private boolean videoThreadOn2 = false;

    private boolean videoThreadOn3 = false;

    private boolean audioThreadOn = false;

    /**
     * Remembered rear-camera flash state that the camera switch uses to restore the flash icon.
     */
    private boolean flashState = true;

    /**
     * Together with mMixMain, decides whether startPush starts the local PCM audio feed: only when
     * mMixMain is true and mMixExtern is false.
     */
    private boolean mMixExtern = false;

    private boolean mMixMain = false;

    /**
     * Feeds a looping local PCM file to the pusher on a new single-thread executor. It waits 1 s
     * first, then sends 2048-byte chunks with timestamps in microseconds, and throttles so the
     * data sent stays about 50 ms ahead of real time.
     */
    private void startPCM(final Context context) {
        // Each call creates its own executor, and its threads get names with an increasing
        // counter.
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            private AtomicInteger atoInteger = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("LivePushActivity-readPCM-Thread" + atoInteger.getAndIncrement());
                return thread;
            }
        });

        exec.execute(new Runnable() {
            @Override
            public void run() {
                // 延迟1s
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The read loop runs while this flag is true; clearing it from elsewhere stops the
                // feed after the current chunk.
                audioThreadOn = true;
                InputStream ins = null;
                byte[] buffer = new byte[BUFFER_SIZE];
                // Base time in microseconds; the time that has passed since it is compared with
                // the audio sent so far.
                long baseTime = System.nanoTime() / 1000;
                long totalRead = 0, totalBufTime = 0;
                try {
                    String filePath = "/sdcard/alivc_resource/441.pcm";
                    File file = new File(filePath);
                    ins = new FileInputStream(file);// 读取本地文件
                    int read = ins.read(buffer, 0, BUFFER_SIZE);
                    while (read > 0 && true == audioThreadOn) {
                        long pos = System.nanoTime() / 1000;
                        // Each chunk is declared as 44100 Hz with 1 channel, stamped with the
                        // current time in microseconds.
                        mAlivcLivePusher.inputStreamAudioData(buffer, read, 44100, 1, pos);
                        totalRead += read;
                        // Turns the bytes sent into microseconds of audio, taking 88200 bytes as
                        // one second. For example, 204800 bytes give about 2,321,995 µs.
                        totalBufTime =( totalRead * 1000 *1000) / 88200;
                        // When the audio sent is more than 50 ms ahead of the time that has
                        // passed, it sleeps 45 ms. For example, 2,321,995 − 50,000 > 2,200,000 µs
                        // passed, so it sleeps.
                        if (totalBufTime - 50 * 1000 > pos - baseTime) {
                            try {
                                Thread.sleep(45);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        read = ins.read(buffer);
                        // A short read means the end of the file: the stream is reopened and read
                        // from the start, so the audio loops and the short tail is dropped.
                        if (read < BUFFER_SIZE) {
                            ins.close();
                            ins = new FileInputStream(file);
                            read = ins.read(buffer);
                        }
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when a read returns nothing or the flag is cleared; an IOException
                    // skips the close and leaves audioThreadOn as it was.
                    ins.close();
                    audioThreadOn = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts a comment for this live content after three checks: the user must be logged in, must
     * not be muted, and the text must not be blank. Each failed check shows a toast and returns,
     * and a missing login also opens the login screen.
     */
    private void replyDetailComment(String comment) {
        if (getActivity() == null) {
            return;
        }
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // A stored "isSpeech" of "1" blocks commenting; the saved value must not be null, or
        // equals throws.
        if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        // Blank or whitespace-only text is rejected before any request.
        if (comment.trim().equals("")) {
            ToastUtils.showShort("输入内容为空");
            return;

        }

        // Sends contId, the title and the text, with a loader on the activity while the request
        // runs. Failure and error callbacks do nothing.
        RestClient.builder()
                .url("/portal/comment/comment")
                .params("contId", contId)
                .params("contName", title)
                .params("desc", comment)
                .loader(getActivity(),null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {


                        try {
                            JSONObject replyDetail = new JSONObject(response);
                            // Either way the server's resMsg is shown as a toast; a response that
                            // is not JSON is only logged.
                            if (replyDetail.optString("res").equals("9009")) {
                                Toast.makeText(getActivity(), replyDetail.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), replyDetail.optString("resMsg"), Toast.LENGTH_SHORT).show();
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

    SendDetailCommentDialog sendDetailCommentDialog;

    private Vector<Integer> mDynamicals = new Vector<>();

    public interface DynamicListern {
        void onAddDynamic();

        void onRemoveDynamic();
    }

    /**
     * Reports the end of the live to the server with the raw push URL as src, without the auth
     * query. It only logs resMsg when res is not "9009".
     */
    private void endLive() {
        RestClient.builder()
                .url("/portal/aodianyun/endLive")
                .params("src",mPushUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {


                        try {
                            JSONObject replyDetail = new JSONObject(response);
                            if (!replyDetail.optString("res").equals("9009")) {
                                FrameWorkLogger.d(TAG, replyDetail.optString("resMsg"));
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
     * Shuts down the executor, sends the end-live request, and unbinds the MQTT service while an
     * activity is still attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mExecutorService && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        endLive();
        // Any exception from unbindService is swallowed, for example when the binding is no longer
        // registered.
        try {
            if (getActivity()!=null) {
                getActivity().unbindService(serviceConnection);
            }
        }catch (Exception e){

        }

    }

    /**
     * Handles an MQTT message as JSON: type "1" is a chat line and type "2" is a gift. Other types
     * and text that is not JSON are ignored, and a parse error is printed.
     */
    @Override
    public void setMessage(String message) {
        FrameWorkLogger.d("log--", "message==" + message);
        try {
            final JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.optString("type").equals("1")) {
                if (isLand) {
                    // new Handler() binds to the looper of the thread calling setMessage; the
                    // floating view is added 200 ms later with userName and desc.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adddamu(jsonObject.optString("userName"), jsonObject.optString("desc"));
                        }
                    }, 200);

                } else {
                    // In portrait the whole JSON object is appended to the chat list.
                    dmList.add(jsonObject);
                    dmListviewAdapter.notifyDataSetChanged();
                }
            } else if (jsonObject.optString("type").equals("2")) {
                // Marks the gift as new before the adapter sees it.
                jsonObject.put("first", true);
                giftList.add(jsonObject);
                giftListviewAdapter.notifyDataSetChanged();
                // Each gift stays on screen for 5000 ms and is then removed by object identity, so
                // duplicate-looking gifts are removed one at a time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        giftList.remove(jsonObject);
                        giftListviewAdapter.notifyDataSetChanged();
                    }
                }, 5000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a one-line barrage TextView showing "name:text" and adds it to the root layer;
     * SendDanmu then moves it across the layer.
     */
    public void adddamu(String name, String gift) {
        if (getActivity() == null) {
            return;
        }

        String string = name + ":" + gift;
        TextView textv = new TextView(getActivity());
        textv.setBackgroundResource(R.drawable.dm_backgrand_gray);
        textv.setTextSize(14);
        textv.setSingleLine(true);
        textv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textv.setGravity(Gravity.CENTER);

        SpannableStringBuilder styledText = new SpannableStringBuilder(string);
        // 设置文字颜色
        styledText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The name plus the colon is white and the rest is blue; for example, "Ann:hi" has white
        // over 0–4 and blue over 4–6.
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), name.length() + 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textv.setText(styledText);
        // The view must be added to root before SendDanmu gets both of them.
        root.addView(textv);
        new SendDanmu(textv, root, true);
    }

    /**
     * Starts pushing to the URL from getAuthString, async or sync depending on mAsync. The pusher
     * must be set by the time the 2.5 s delay ends.
     */
    private void startPush() {
        if (mAsync) {
            mAlivcLivePusher.startPushAysnc(getAuthString(mAuthTime));
        } else {
            mAlivcLivePusher.startPush(getAuthString(mAuthTime));
        }

        // Local PCM audio is started only in mix-main mode without external mixing.
        if (!mMixExtern && mMixMain) {
            startPCM(getActivity());
        }
    }

    private void stopPush() {
        if (mAsync) {
            mAlivcLivePusher.startPushAysnc(getAuthString(mAuthTime));
        } else {
            mAlivcLivePusher.startPush(getAuthString(mAuthTime));
        }

        if (!mMixExtern && mMixMain) {
            startPCM(getActivity());
        }
    }
}
