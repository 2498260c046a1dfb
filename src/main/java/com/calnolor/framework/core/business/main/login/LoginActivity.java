/*
 * Runs the login screen, where a user signs in with a phone number and an SMS verification code,
 * or through a third-party account authorized by the social SDK. Two text watchers keep
 * accountFlag and passFlag in step with the two input fields, and checkLoginBtnStatus recolours
 * the login button from them. Requesting a code goes through a confirmation dialog, then
 * getAuthCode, which starts a 60-second countdown and posts the RSA-encrypted number. Login and
 * social login both send signed requests. A result code of 9009 marks the account as logged in,
 * posts Event(4096) and finishes the screen; social code 1218 hands the third-party identity to
 * BindingUserActivity instead.
 */
package com.calnolor.framework.core.business.main.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.ExceptionErrorDialog;
import com.calnolor.framework.core.business.diaolog.TipDialog;
import com.calnolor.framework.core.business.listener.OnDialogClickListener;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.main.forget.ForgetActivity;
import com.calnolor.framework.core.business.main.register.RegisterActivity;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.NoDoubleClickUtils;
import com.calnolor.framework.core.business.util.RSAUtil;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;
import com.wuxiaolong.androidutils.library.AppUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private EditText edtName;
    private EditText edtPass;
    private AppCompatTextView txtAuthCode;
    private RoundTextView rtvLogin;
    private AppCompatImageView imgWX;
    private AppCompatImageView imgQQ;
    private AppCompatImageView imgWB;
    private AppCompatTextView txtForgetPass;
    private AppCompatTextView txtQuickRegister;
    /**
     * Each flag is true while its field holds at least one character. The text watchers maintain
     * them, and both must be true for the login button to show the active colour.
     */
    private boolean accountFlag=false;
    private boolean passFlag=false;
    /**
     * Kept as a field so the dialog's own callbacks and getAuthCode can check isShowing and cancel
     * it.
     */
    private TipDialog tipDialog;
    /**
     * Holds the most recent countdown so onDestroy can cancel it.
     */
    private CountDownTimer mCountDownTimer;
    private View viewStatus;
    private ExceptionErrorDialog exceptionErrorDialog;


    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // The order matters: initFindView must run before initStatusView and initListener, because
        // both use the views it looks up.
        initData();
        initFindView();
        initStatusView();
        initListener();
        setData();

    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = findViewById(R.id.lay_back);
        txtTitle = findViewById(R.id.txt_title);
        edtName = findViewById(R.id.edt_name);
        edtPass = findViewById(R.id.edt_pass);


        txtAuthCode=findViewById(R.id.txt_auth_code);
        rtvLogin = findViewById(R.id.rtv_login);
        imgWX = findViewById(R.id.img_wx);
        imgQQ = findViewById(R.id.img_qq);
        imgWB = findViewById(R.id.img_wb);
        txtForgetPass =findViewById(R.id.txt_forget_pass);
        txtQuickRegister =findViewById(R.id.txt_quick_register);
    }

    private void initStatusView() {
        StatusBarUtil.setColor(LoginActivity.this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(LoginActivity.this, null, true);
        StatusBarUtil.setLightMode(mActivity);
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        // Sizing this spacer view to the status bar height keeps the layout below the translucent
        // status bar set up just above.
        layoutParams.height= Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        txtAuthCode.setOnClickListener(this);
        rtvLogin.setOnClickListener(this);
        imgWX.setOnClickListener(this);
        imgQQ.setOnClickListener(this);
        imgWB.setOnClickListener(this);
        txtForgetPass.setOnClickListener(this);
        txtQuickRegister.setOnClickListener(this);
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length above zero counts as filled, so a field holding only spaces still
                // sets the flag, even though login() trims and rejects it.
                if (s.length()>0){
                    accountFlag=true;
                    checkLoginBtnStatus();
                }else {
                    accountFlag=false;
                    checkLoginBtnStatus();
                }

            }
        });
        edtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()>0){
                    passFlag=true;
                    checkLoginBtnStatus();
                }else {
                    passFlag=false;
                    checkLoginBtnStatus();
                }
            }
        });


    }

    private void setData() {
        // The screen title comes from the auth_code_login string resource, not from the layout.
        txtTitle.setText(mActivity.getResources().getString(R.string.auth_code_login));

    }
    private void checkLoginBtnStatus() {
        // Only the background colour changes here; the button stays clickable either way, so
        // login() repeats the empty checks itself.
        if (accountFlag&&passFlag){
            rtvLogin.getDelegate().setBackgroundColor(getResources().getColor(R.color.tab_indicator_red));
        }else {
            rtvLogin.getDelegate().setBackgroundColor(getResources().getColor(R.color.sys_un_select));
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.txt_auth_code) {
            // Only the code request is guarded against fast repeated taps; the other actions run
            // on every click.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                goToAuthCode();
            }
        } else if (id == R.id.rtv_login) {
            login();
        } else if (id == R.id.img_wx) {
            wxLogin();
        } else if (id == R.id.img_qq) {
            qqLogin();
        } else if (id == R.id.img_wb) {
            wbLogin();
        } else if (id == R.id.txt_forget_pass) {
            goToActivity(ForgetActivity.class,null);
        } else if (id == R.id.txt_quick_register) {
            goToActivity(RegisterActivity.class,null);
        }



    }

    /**
     * 弹出发送验证码确认框
     */
    private void goToAuthCode() {
        String phone=edtName.getText().toString();
        // This check uses the untrimmed text. Trimming and the length rule are applied later in
        // getAuthCode, after the user confirms.
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showShort("手机号码不能为空！");
        }else {
            // The confirmation text appends a masked form of the number from Utils.getStarMobile,
            // so the full number is not repeated in the dialog.
            String tipMessage = mActivity.getResources().getString(R.string.send_auth_code_tip)+ Utils.getStarMobile(phone);
            tipDialog = new TipDialog(mActivity, mActivity.getResources().getString(R.string.tip), tipMessage, new OnDialogClickListener() {
                @Override
                public void onSure() {
                    getAuthCode();
                }

                @Override
                public void onCancel() {
                    if (tipDialog.isShowing()) {
                        tipDialog.cancel();
                    }

                }
            });
            tipDialog.show();
        }


    }

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        // The dialog is closed first, so it is gone even if validation below fails and the method
        // returns early.
        if (tipDialog.isShowing()){
            tipDialog.cancel();
        }
        String phone=edtName.getText().toString().trim();
        // Numbers shorter than 11 characters after trimming are rejected; for example "1380000" (7
        // characters) shows the toast and sends nothing.
        if ("".equals(phone)|| phone.length()<11){
            ToastUtils.showShort("请输入正确的手机号！");
            return;
        }
        // The countdown starts before the request is sent, so the code button is locked for 60
        // seconds whatever the server answers.
        startCountDownTimer();

        RestClient.builder()
                .url("/portal/verifyCode")
                .params("mobile", RSAUtil.encrypt(phone))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        onSuccessSMS(response);

                    }
                })

                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }

                }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }

                })
                .build()
                .post();

    }

    private void onSuccessSMS(String response) {
        FrameWorkLogger.json(TAG, response);
        try {
            JSONObject jsonObject=new JSONObject(response);
            // optInt returns 0 when "res" is missing or not a number, so such a response falls
            // through to the default branch.
            int res = jsonObject.optInt("res");
            String resMsg=jsonObject.optString("resMsg");
            switch (res){
                // Code 1001 shows nothing, while every other code shows a toast.
                case 1001:

                    break;
                case 1002:
                    // Each branch prefers the server's resMsg and falls back to a local string
                    // when it is empty. For example, res 1003 with an empty resMsg shows the
                    // exceed_number text.
                    ToastUtils.showShort(TextUtils.isEmpty(resMsg)?mActivity.getResources().getString(R.string.check_error):resMsg);
                    break;
                case 1003:
                    ToastUtils.showShort(TextUtils.isEmpty(resMsg)?mActivity.getResources().getString(R.string.exceed_number):resMsg);
                    break;
                case 1004:
                    ToastUtils.showShort(TextUtils.isEmpty(resMsg)?mActivity.getResources().getString(R.string.auth_code_error):resMsg);
                    break;
                case 9100:
                    ToastUtils.showShort(TextUtils.isEmpty(resMsg)?mActivity.getResources().getString(R.string.phone_error):resMsg);
                    break;
                default:
                    ToastUtils.showShort(TextUtils.isEmpty(resMsg)?mActivity.getResources().getString(R.string.other_unknown_error):resMsg);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(mActivity.getResources().getString(R.string.json_error));
        }
    }

    /**
     * 启动倒计时器
     */
    @SuppressLint("SetTextI18n")
    private void startCountDownTimer() {
        // Runs for 60000 ms in 1000 ms steps. Each tick keeps the button disabled and shows the
        // remaining whole seconds by integer division: 45300 ms left gives 45300/1000 = 45, shown
        // as "45s 后再次获取".
        mCountDownTimer =new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtAuthCode.setEnabled(false);
                txtAuthCode.setText(millisUntilFinished/1000+"s 后再次获取");

            }

            @Override
            public void onFinish() {
                // When the timer ends, the button is enabled again and reads as a retry prompt.
                txtAuthCode.setEnabled(true);
                txtAuthCode.setText("重新获取验证码");

            }
        }.start();
    }

    /**
     * 微博登录
     */
    private void wbLogin() {
        if (Utils.isWeiboAvilible(mActivity)) {
            // Each platform first checks that its client app is installed and shows a toast
            // otherwise. The second argument is a source tag ("3", "4" or "5") that decides which
            // key holds the user id and is later passed on to the binding screen.
            authorization(SHARE_MEDIA.SINA, "5");
        }else {
            ToastUtils.showShort("请先安装微博");
        }

    }

    /**
     * qq登录
     */
    private void qqLogin() {
        if (Utils.isQQClientAvailable(mActivity)) {
            authorization(SHARE_MEDIA.QQ, "4");
        }else {
            ToastUtils.showShort("请先安装QQ");
        }

    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        if (Utils.isWeixinAvilible(mActivity)){
            authorization(SHARE_MEDIA.WEIXIN, "3");
        }else {
            ToastUtils.showShort("请先安装微信");
        }


    }

    /**
     * 授权登录
     * @param share_media
     */
    private void authorization(SHARE_MEDIA share_media, final String source) {
        // Asks the SDK for the user's profile on the chosen platform. Only onComplete continues
        // the login; start, error and cancel are just logged.
        UMShareAPI.get(mActivity).getPlatformInfo(this, share_media, new UMAuthListener() {
            @Override
            //授权开始的回调
            public void onStart(SHARE_MEDIA platform) {
                FrameWorkLogger.d(TAG,platform+"开始授权");
            }

            @Override
            //授权成功的回调
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                FrameWorkLogger.d(TAG,platform+"授权完成");
                //获取相关授权信息
                String nickName=data.get("name");
                String openId=data.get("openid");
                String sina_openId=data.get("id");
                FrameWorkLogger.d(TAG,"onComplete "+data.keySet());
                if ("5".equals(source)){
                    societyLogin(sina_openId,nickName,source);
                }else {
                    societyLogin(openId,nickName,source);
                }

            }

            @Override
            //授权失败的回调
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                FrameWorkLogger.d(TAG,platform+"授权失败");
            }

            @Override
            //授权取消的回调
            public void onCancel(SHARE_MEDIA platform, int action) {
                FrameWorkLogger.d(TAG,platform+"取消授权");
            }
        });

    }

    /**
     * 第三方登录(微信，QQ，微博)
     * @param openId
     * @param nickName
     * @param source
     */
    private void societyLogin(final String openId, final String nickName, final String source) {
        // The id and nickname are URL-encoded before being passed to Md5Util.getRequestSignUrl,
        // whose result becomes the query string of the request URL.
        HashMap<String,String> map=new HashMap<>(16);
        map.put("openId",URLEncoder.encode(openId));
        map.put("sname",URLEncoder.encode(nickName));

        RestClient.builder()
                .url("/portal/society/login?"+ Md5Util.getRequestSignUrl(map))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            int resInfo = jsonObject.optInt("res");
                            String resMsg=jsonObject.optString("resMsg");
                            switch (resInfo) {
                                // On 9009 the mobile number inside "obj" is stored as the
                                // signed-in user id, and Event(4096) is posted before the screen
                                // closes.
                                case 9009:
                                    AccountManager.setLoginStatus(true);
                                    AccountManager.setSignUserId(jsonObject.optJSONObject("obj").optString("mobile"));
                                    RxBus.getDefault().post(new Event(4096));
                                    finish();
                                    break;
                                // Code 1218 passes the third-party id, nickname and source tag to
                                // BindingUserActivity under the bundleId, bundleName and
                                // bundleType keys, then closes this screen.
                                case 1218:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bundleId", openId);
                                    bundle.putString("bundleName", nickName);
                                    bundle.putString("bundleType", source);
                                    goToActivity(BindingUserActivity.class, bundle);
                                    finish();
                                    break;
                                default:
                                    exceptionErrorDialog = new ExceptionErrorDialog(mActivity, resMsg);
                                    exceptionErrorDialog.show();
                                    break;
                            }
                        } catch (Exception e) {
                            exceptionErrorDialog = new ExceptionErrorDialog(mActivity, mActivity.getResources().getString(R.string.json_error));
                            exceptionErrorDialog.show();
                            e.printStackTrace();

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }

                }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }

                })
                .build()
                .post();

    }

    /**
     * 登录
     */
    private void login() {
        String phone=edtName.getText().toString().trim();
        String pass=edtPass.getText().toString().trim();
        // Both checks run on trimmed text, so whitespace-only input is rejected here even though
        // the button colour treated it as filled.
        if ("".equals(phone)){
            ToastUtils.showShort("手机号码不能为空！");
            return;
        }
        if ("".equals(pass)){
            ToastUtils.showShort("验证码不能为空！");
            return;
        }
        // The second field's content is called pass in the code but is reported to the user as the
        // verification code.
        final String md5Code= AppUtils.md5(pass);
        HashMap<String,String> map=new HashMap<>(16);
        final String rsaKey=RSAUtil.encrypt(phone);
        // The payload is pass, ";dw;", the phone number and the MD5 of pass, joined without
        // separators after the number. For phone "13800000000" and pass "1234" it is
        // "1234;dw;13800000000" followed by md5("1234"), encrypted with RSA.
        final String rsaDate=RSAUtil.encrypt(pass+";dw;"+phone+md5Code);
        // The encrypted phone and encrypted payload are joined with ",jy,", then URL-encoded into
        // the single keyData parameter that is signed into the URL.
        map.put("keyData",URLEncoder.encode(rsaKey+",jy,"+rsaDate));
        RestClient.builder()
                .url("/portal/system/login?"+ Md5Util.getRequestSignUrl(map))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        onLoginSuccess(response);

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server-reported errors show the message the network layer supplies.
                        // Transport failures below use the generic other_unknown_error text.
                        onLoginFailed(msg);
                    }
                })

                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        onLoginFailed(mActivity.getResources().getString(R.string.other_unknown_error));
                    }

                })
                .build()
                .post();


    }

    /**
     * Marks the account as logged out and posts the same Event(4096) as a successful login, so the
     * event alone does not carry the outcome; the login status set just before does. The screen
     * stays open for another try.
     */
    private void onLoginFailed(String msg) {
        ToastUtils.showShort(msg);
        AccountManager.setLoginStatus(false);
        RxBus.getDefault().post(new Event(4096));
    }

    private void onLoginSuccess(String response) {
        FrameWorkLogger.json(TAG, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resInfo = jsonObject.optInt("res");
            String resMsg = jsonObject.optString("resMsg");
            final JSONObject obj = jsonObject.optJSONObject("obj");
            // Any result other than 9009, including the 0 that optInt returns for a missing "res",
            // counts as a failed login and only shows resMsg.
            if (resInfo != 9009) {
                AccountManager.setLoginStatus(false);
                ToastUtils.showShort(resMsg);
            }else {
                // The same three steps as the social login's 9009 branch: set the login status,
                // store the mobile number from "obj", then post Event(4096) before finishing.
                AccountManager.setLoginStatus(true);
                AccountManager.setSignUserId(obj.optString("mobile"));
                RxBus.getDefault().post(new Event(4096));
                finish();
            }
        } catch (JSONException e) {
            ToastUtils.showShort(mActivity.getResources().getString(R.string.json_error));
            e.printStackTrace();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }

    private void initData() {



    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null until a code has been requested. Cancelling it stops ticks that would
        // otherwise keep updating txtAuthCode after the screen is destroyed.
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }

    }
}
