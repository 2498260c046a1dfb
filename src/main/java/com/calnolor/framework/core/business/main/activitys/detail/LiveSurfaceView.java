/*
 * Runs a live-broadcast room screen. It reads the stream source, title, content id and orientation
 * from the launching intent, then shows a "connecting" dialog that a delayed task dismisses five
 * seconds later. It binds an MQTT-backed service and registers itself as the connection's message
 * callback; setMessage turns incoming JSON into comments (floating danmu in landscape, list rows
 * in portrait) or gift rows that vanish after five seconds. Viewers post comments through a dialog
 * and a REST call. On destroy it posts an end-live request and unbinds. Every exit path asks for
 * confirmation, then finishes this activity and two earlier activities.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.live.detect.TaoFaceFilter;
import com.alivc.live.filter.TaoBeautyFilter;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.blankj.utilcode.util.ToastUtils;
import com.umeng.socialize.utils.ContextUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.DMListviewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.GiftListviewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.IGetMessageCallBack;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MQTTService;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MyServiceConnection;
import com.calnolor.framework.core.business.main.activitys.detail.send.SendDanmu;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.util.BarUtil;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSurfaceView extends BaseActivity implements View.OnClickListener, IGetMessageCallBack {
    private SurfaceView glSurfaceView;
    private ImageView live_meihua, live_flashlight, live_camera_change;
    private EditText editText;

    /**
     * Filled from intent extras in onCreate. tempPlaySrc is later sent as "src" by endLive, and
     * contId is used both as the stored topic and as the comment target.
     */
    private String tempPlaySrc, title, contId, screen;
    private ImageView back;
    private RelativeLayout root, dm_list_layout;
    private ListView dm_listview, gift_listview;
    private TextView jifen;
    private ImageView back_imageview;
    /**
     * True only when the "screen" extra is exactly "landscape". It decides whether comments become
     * floating danmu or list rows.
     */
    private boolean isLand;
    private RelativeLayout dmlayout_l;
    /**
     * Tracks the danmu on/off toggle. It starts true to match the initially visible overlay and
     * the open icon.
     */
    private boolean dm_onpff = true;
    private DMListviewAdapter dmListviewAdapter;
    private GiftListviewAdapter giftListviewAdapter;
    /**
     * Backing lists of the two adapters. setMessage mutates them directly and must call
     * notifyDataSetChanged afterwards.
     */
    private List<JSONObject> giftList = new ArrayList<>();
    private List<JSONObject> dmList = new ArrayList<>();
    /**
     * The "connecting" dialog. It is dismissed by startAodianPlayer after the delay, or by
     * onDestroy if the activity ends first.
     */
    Dialog dialog;
    private SendDetailCommentDialog sendDetailCommentDialog;
    /**
     * Kept as a field so onDestroy can unbind the same connection it bound.
     */
    private MyServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_zhibo_room);
        try {
            tempPlaySrc = this.getIntent().getStringExtra("url");
            title = this.getIntent().getStringExtra("title");
            contId = this.getIntent().getStringExtra("contId");
            screen = this.getIntent().getStringExtra("screen");
        } catch (Exception e) {

        }

        BarUtil.hideActionBar(this);
        // The intent must carry a "screen" extra. Only the exact string "landscape" selects
        // landscape, and any other value falls back to portrait.
        if (screen.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            isLand = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示
            isLand = false;
        }

        dialog = DialogUtils.creatDialogText(this, "直播连接中...");
        dialog.show();

        // initView must run before any message arrives, because setMessage relies on the adapters
        // and root container it creates.
        initView();
        initAodianPlayer();
        // After five seconds the connecting dialog is closed. onDestroy clears this handler's
        // callbacks, so the task never runs if the screen closes sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAodianPlayer();
            }
        }, 5000);

        // The content id is stored under the "myTopic" profile key before the service is bound.
        FrameWorkPreference.addCustomAppProfile("myTopic", contId);
        serviceConnection = new MyServiceConnection();
        // The activity registers itself as the message callback before binding, so setMessage is
        // in place before the connection completes.
        serviceConnection.setIGetMessageCallBack(this);
        Intent intent = new Intent(this, MQTTService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Loads the saved user avatar as a circle crop. The head-image mipmap is passed for both
        // fallback slots.
        GlideUtils.loadCropCircleTransformBitmap(mActivity, (ImageView) findView(R.id.icon), FrameWorkPreference.getCustomAppProfile("userIcon"), R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
        ((TextView) findView(R.id.name)).setText(FrameWorkPreference.getCustomAppProfile("sname"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including the
        // delayed five-second start task.
        handler.removeCallbacksAndMessages(null);
        // Dismissing a still-visible dialog here keeps the window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Tells the server the stream identified by tempPlaySrc has ended.
        endLive();
        // unbindService throws if the connection is not registered, and that exception is
        // swallowed here.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
    }

    private String mAuthTime = "";

    private String mPrivacyKey = "";

    private void initView() {
        glSurfaceView = (SurfaceView) findViewById(R.id.glSurfaceView);
        live_meihua = (ImageView) findViewById(R.id.live_meihua);
        live_flashlight = (ImageView) findViewById(R.id.live_flashlight);
        live_camera_change = (ImageView) findViewById(R.id.live_camera_change);

        live_meihua.setOnClickListener(this);
        live_flashlight.setOnClickListener(this);
        live_camera_change.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.live_detail_edittext);
        editText.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        dmlayout_l = (RelativeLayout) findViewById(R.id.dmlayout_l);
        root = (RelativeLayout) findViewById(R.id.dmlayout_biubiu);
        dm_list_layout = (RelativeLayout) findViewById(R.id.dm_list_layout);

        gift_listview = (ListView) findViewById(R.id.gift_listview);
        giftListviewAdapter = new GiftListviewAdapter(this, giftList);
        gift_listview.setAdapter(giftListviewAdapter);

        dm_listview = (ListView) findViewById(R.id.dm_listview);
        dmListviewAdapter = new DMListviewAdapter(this, dmList);
        dm_listview.setAdapter(dmListviewAdapter);

        // Toggles the overlay. Off hides danmu, gifts and the comment list with INVISIBLE, which
        // keeps their layout space. On restores them, except that the comment list stays hidden in
        // landscape, where comments float as danmu instead.
        findView(R.id.dm_on_off).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dm_onpff) {
                    dm_onpff = false;
                    ((ImageView) findView(R.id.dm_on_off)).setImageResource(R.mipmap.btn_dan_close);
                    root.setVisibility(View.INVISIBLE);
                    gift_listview.setVisibility(View.INVISIBLE);
                    dm_listview.setVisibility(View.INVISIBLE);
                } else {
                    dm_onpff = true;
                    ((ImageView) findView(R.id.dm_on_off)).setImageResource(R.mipmap.btn_dan_open);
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

        // Landscape removes the comment list container entirely (GONE), while portrait shows it.
        // Gifts and the danmu container are visible in both.
        if (screen.equals("landscape")) {
            dm_list_layout.setVisibility(View.GONE);
            gift_listview.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
        } else {
            dm_list_layout.setVisibility(View.VISIBLE);
            gift_listview.setVisibility(View.VISIBLE);
            root.setVisibility(View.VISIBLE);
        }

    }

    private void initAodianPlayer() {

    }

    private boolean isOpenFlash;

    /**
     * Flips between 0 and 5 on each beauty-button click. Any other value would stay unchanged.
     */
    private int skinLevel = 0;
    /**
     * Set to true by handler message 2001 and back to false by 2004.
     */
    private boolean isStarting = false;

    /**
     * Runs on the main thread via the handler's delayed post. It resets the flash flag, closes the
     * connecting dialog and shows a start toast.
     */
    private void startAodianPlayer() {
        isOpenFlash = false;
        dialog.dismiss();
        Toast.makeText(ContextUtil.getContext(), "开始直播", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_meihua) {
            if (skinLevel == 0) {
                skinLevel = 5;
            } else if (skinLevel == 5) {
                skinLevel = 0;
            }
        } else if (id == R.id.live_flashlight) {
            Toast.makeText(this, "无闪光灯,或处于前置摄像头,不支持闪光灯操作", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.live_camera_change) {
            isOpenFlash = false;
            live_flashlight.setImageResource(R.mipmap.btn_zhibo_flashlight_close);
        } else if (id == R.id.live_detail_edittext) {
            // A new dialog is built on every click with empty initial text. It is stored in a
            // field so its own listener can dismiss it.
            sendDetailCommentDialog = new SendDetailCommentDialog(this, "", new OnBtnClickListener() {
                @Override
                public void onSure(Object contentObj) {
                    sendDetailCommentDialog.dismiss();
                    // The dialog hands back its content as an Object, and a String is assumed
                    // here.
                    String content = (String) contentObj;
                    replyDetailComment(content);
                }

                @Override
                public void onCancel() {
                    sendDetailCommentDialog.dismiss();
                }
            });
            sendDetailCommentDialog.show();
        }
    }

    /**
     * Posts a comment only after three ordered checks: the user must be logged in (otherwise the
     * login screen opens), must not be muted (the "isSpeech" profile equals "1"), and the text
     * must not be blank after trimming. For example, "   " fails the third check.
     */
    private void replyDetailComment(String str) {
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        if (str.trim().equals("")) {
            ToastUtils.showShort("输入内容为空");
            return;
        }
        // The comment is sent with the content id, the content title and the text as "desc".
        RestClient.builder()
                .url("/portal/comment/comment")
                .params("contId", contId)
                .params("contName", title)
                .params("desc", str)
                .loader(this, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both branches show the server's resMsg, so any parseable response
                            // produces a toast. A response that cannot be parsed only prints a
                            // stack trace.
                            if (jsonObject.optString("res").equals("9009")) {
                                Toast.makeText(LiveSurfaceView.this, jsonObject.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LiveSurfaceView.this, jsonObject.optString("resMsg"), Toast.LENGTH_SHORT).show();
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
     * Posts the stream source to the end-live endpoint. It is called from onDestroy, so the
     * request is sent as the screen is torn down.
     */
    private void endLive() {
        RestClient.builder()
                .url("/portal/aodianyun/endLive")
                .params("src", tempPlaySrc)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A "9009" result shows nothing, and any other result toasts the
                            // server's resMsg.
                            if (jsonObject.optString("res").equals("9009")) {
                            } else {
                                Toast.makeText(LiveSurfaceView.this, jsonObject.optString("resMsg"), Toast.LENGTH_SHORT).show();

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
     * Does not call super, so the back key never closes the screen directly; it only sets up the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = DialogUtils.creatDialog(mActivity, "是否确认退出直播？");
        Button confirm_button = dialog.findViewById(R.id.confirm_button);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        confirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Confirming also closes the two earlier screens through their static mActivity
                // fields. Both must be set, meaning the user reached this screen through them.
                LivePublishActivity.mActivity.finish();
                UploadCoverActivity.mActivity.finish();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handler for the on-screen back icon. It uses the same confirm-and-finish logic as
     * onBackPressed.
     */
    private void back() {
        final Dialog dialog = DialogUtils.creatDialog(mActivity, "是否确认退出直播？");
        Button confirm_button = dialog.findViewById(R.id.confirm_button);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        confirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                LivePublishActivity.mActivity.finish();
                UploadCoverActivity.mActivity.finish();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Receives each message string through IGetMessageCallBack. Type "1" is a comment, type "2" is
     * a gift, and other types are ignored after logging.
     */
    @Override
    public void setMessage(String str) {
        FrameWorkLogger.d("log--", "message==" + str);
        try {
            final JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.optString("type").equals("1")) {
                // new Handler() binds to the looper of the thread calling setMessage. The 200 ms
                // delayed danmu is therefore added on that thread.
                if (isLand) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adddamu(jsonObject.optString("userName"), jsonObject.optString("desc"));
                        }
                    }, 200);
                } else {
                    // In portrait each comment is appended as its JSON object, so the list keeps
                    // every comment received during the session.
                    dmList.add(jsonObject);
                    dmListviewAdapter.notifyDataSetChanged();
                }
            } else if (jsonObject.optString("type").equals("2")) {
                // The "first" flag is written into the object before the adapter sees it.
                jsonObject.put("first", true);
                giftList.add(jsonObject);
                giftListviewAdapter.notifyDataSetChanged();
                // Removes this exact gift object five seconds later. Gifts arriving in between
                // keep their own timers, so each gift shows for about five seconds.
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
     * Builds one single-line danmu label and attaches it to root. It then hands the view and its
     * container to SendDanmu.
     */
    public void adddamu(String username, String content) {
        final TextView mTextView = new TextView(LiveSurfaceView.this);
        mTextView.setBackgroundResource(R.drawable.dm_backgrand_gray);
        mTextView.setTextSize(14);
        mTextView.setSingleLine(true);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(param);
        mTextView.setGravity(Gravity.CENTER);

        // 用户名和冒号白色，内容蓝色
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        SpannableStringBuilder style = new SpannableStringBuilder(username + ":" + content);
        // The first span covers the name plus the colon, and the second covers the content. For
        // username "Ann" and content "hi", the text "Ann:hi" gets white over 0–4 ("Ann:") and blue
        // over 4–6 ("hi").
        style.setSpan(nameSpan, 0, username.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(contentSpan, username.length() + 1, username.length() + content.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(style);
        root.addView(mTextView);
        new SendDanmu(mTextView, root, true);
    }


    /**
     * Created in a field initializer on the main thread, so its default constructor binds it to
     * the main looper. Timer ticks and status codes are handled there, where UI calls are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {

                    break;
                }
                // Code 2005 opens the disconnect dialog, which offers to leave the room.
                case 2005: {
                    diaLognolive();
                    break;
                }
                case 2004: {
                    //推流停止
                    isStarting = false;
                    break;
                }
                case 2002: {
                    Toast.makeText(LiveSurfaceView.this, "视频发布失败", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 表示已经开始推流。
                case 2001: {
                    isStarting = true;
                    break;
                }

                // 推流网络不稳定的通知
                case 2100: {
                    Toast.makeText(LiveSurfaceView.this, "网络阻塞，发布卡顿", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 网络已经恢复
                case 2101: {
                    Toast.makeText(LiveSurfaceView.this, "网络恢复，发布流畅", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 截图成功
                case 2102: {
                    Toast.makeText(LiveSurfaceView.this, "截图保存成功", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 截图失败
                case 2103: {
                    Toast.makeText(LiveSurfaceView.this, "截图保存失败", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 麦克风静音
                case 3100: {
                    Toast.makeText(LiveSurfaceView.this, "麦克风静音", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 麦克风恢复工作
                case 3101: {
                    Toast.makeText(LiveSurfaceView.this, "麦克风恢复", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 摄像头传输关闭
                case 3102: {
                    Toast.makeText(LiveSurfaceView.this, "摄像头传输关闭", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 摄像头传输打开
                case 3103: {
                    Toast.makeText(LiveSurfaceView.this, "摄像头传输打开", Toast.LENGTH_SHORT).show();
                    break;

                }

                default:
                    break;
            }

        }
    };

    /**
     * Cancels any running schedule first, which nulls both references, so a fresh Timer and
     * TimerTask are always created. A cancelled Timer cannot be reused and a TimerTask cannot be
     * scheduled twice.
     */
    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        if (mUpdateProgressTimer == null) {
            mUpdateProgressTimer = new Timer();
        }
        if (mUpdateProgressTimerTask == null) {
            mUpdateProgressTimerTask = new TimerTask() {
                // Runs on the Timer's background thread, so it only forwards a 1000 message to the
                // main-thread handler.
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1000;
                    handler.sendMessage(msg);

                }
            };
        }
        // First tick fires immediately, then one every 1000 ms.
        mUpdateProgressTimer.schedule(mUpdateProgressTimerTask, 0, 1000);
    }


    /**
     * Cancels both the timer and its task, then nulls them so startUpdateProgressTimer rebuilds
     * the pair. It is safe to call when nothing is scheduled.
     */
    protected void cancelUpdateProgressTimer() {

        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
            mUpdateProgressTimer = null;
        }
        if (mUpdateProgressTimerTask != null) {
            mUpdateProgressTimerTask.cancel();
            mUpdateProgressTimerTask = null;
        }
    }

    /**
     * Same confirm-and-finish flow as the back paths, with a disconnect message. The same static
     * activity references must be set.
     */
    private void diaLognolive() {
        final Dialog dialog = DialogUtils.creatDialog(mActivity, "直播断开，是否退出？");
        Button confirm_button = dialog.findViewById(R.id.confirm_button);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        confirm_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                LivePublishActivity.mActivity.finish();
                UploadCoverActivity.mActivity.finish();
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The Timer and its task are held together so both can be cancelled. Both are null whenever no
     * schedule is active.
     */
    private Timer mUpdateProgressTimer;

    private TimerTask mUpdateProgressTimerTask;

    private AlivcLivePusher mAlivcLivePusher = null;
    private String mPushUrl = null;
    private boolean mAsync = false;
    private boolean mAudioOnly = false;
    private boolean mVideoOnly = false;
    private int mOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal();
    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;
    private boolean isPause = false;
    private int mCameraId = 1;
    private boolean mFlash = false;
    private boolean mMixExtern = false;
    private boolean mMixMain = false;
    AlivcLivePushStatsInfo alivcLivePushStatsInfo = null;
    private AlivcLivePushConfig mAlivcLivePushConfig;
    TaoFaceFilter taoFaceFilter;
    TaoBeautyFilter taoBeautyFilter;
    private boolean hasRegisterBatteryReceiver;
}
