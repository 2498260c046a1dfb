/*
 * Lets a user whose WeChat, QQ or Weibo account has no phone yet bind one with an SMS code, and
 * signs them in once the bind succeeds. initData loads the account from Intent extras, or from
 * SharedPreferences when bundleId is absent, and initView uses it for the tip text. getAuthCode
 * posts the RSA-encrypted phone and starts a 60-second countdown on the code button when the
 * server answers res 1001. bind sends the account, encrypted phone and code as a signed query
 * string, and onBindSuccess updates AccountManager and closes the screen. The countdown lives in
 * mCountDownTimer, which onDestroy cancels.
 */
package com.calnolor.framework.core.business.main.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.NoDoubleClickUtils;
import com.calnolor.framework.core.business.util.RSAUtil;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;
import com.flyco.roundview.RoundTextView;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定手机号：微信、QQ、微博账号第一次登录（society/login 返回 1218）时，
 * 用短信验证码绑定一个手机号，绑定后即登录。
 * 账号来自 Intent 的 bundleId / bundleName / bundleType（LoginActivity），
 * 没有时取 SharedPreferences "dianwangNews" 的 openId / sname / trpe（SignInOldeDelegate）。
 */
public class BindingUserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BindingUserActivity";

    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private TextView txtBindTip;
    private EditText edtName;
    private EditText edtAuthCode;
    private AppCompatTextView txtAuthCode;
    private RoundTextView rtvBind;
    /**
     * Set only after a code request succeeds; kept so onDestroy can cancel it, since its callbacks
     * write to txtAuthCode.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Filled once by initData and read by the tip text and the bind request.
     */
    private String openId;
    private String nickName;
    private String source;

    @Override
    protected int getContentView() {
        return R.layout.activity_binding_user;
    }

    @Override
    protected void initView() {
        // initData must come first because the tip on the next lines formats source and nickName,
        // and initFindView must precede initStatusView, which sizes viewStatus.
        initData();
        initFindView();
        initStatusView();
        txtTitle.setText(mActivity.getResources().getString(R.string.bind_title));
        // The tip gets the platform name and the nickname, so source "4" with nickname "abc"
        // formats bind_tip with "QQ" and "abc".
        txtBindTip.setText(mActivity.getResources().getString(R.string.bind_tip, platformName(source), nickName));
        layBack.setOnClickListener(this);
        txtAuthCode.setOnClickListener(this);
        rtvBind.setOnClickListener(this);
    }

    private void initData() {
        openId = getIntent().getStringExtra("bundleId");
        nickName = getIntent().getStringExtra("bundleName");
        source = getIntent().getStringExtra("bundleType");
        // The fallback depends only on bundleId: when it is missing, all three values come from
        // preferences, each defaulting to "". An Intent with bundleId but no bundleType leaves
        // source null, which bind handles.
        if (openId == null) {
            SharedPreferences sp = getSharedPreferences("dianwangNews", Context.MODE_PRIVATE);
            openId = sp.getString("openId", "");
            nickName = sp.getString("sname", "");
            source = sp.getString("trpe", "");
        }
        // nickName can still be null when bundleId was given without bundleName. Turning it into
        // "" keeps the tip from showing "null" and keeps URLEncoder.encode from getting null in
        // bind.
        if (nickName == null) {
            nickName = "";
        }
    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = findViewById(R.id.lay_back);
        txtTitle = findViewById(R.id.txt_title);
        txtBindTip = findViewById(R.id.txt_bind_tip);
        edtName = findViewById(R.id.edt_name);
        edtAuthCode = findViewById(R.id.edt_auth_code);
        txtAuthCode = findViewById(R.id.txt_auth_code);
        rtvBind = findViewById(R.id.rtv_bind);
    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
        // The spacer view takes the status bar's height, so content starts below the translucent
        // bar. The height is 0 if the system defines no status_bar_height.
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    /**
     * "3" 微信, "4" QQ, "5" 微博 (the source codes LoginActivity passes).
     */
    private static String platformName(String source) {
        // Any other value, null included, gives "", and the tip then shows no platform.
        if ("3".equals(source)) {
            return "微信";
        } else if ("4".equals(source)) {
            return "QQ";
        } else if ("5".equals(source)) {
            return "微博";
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.txt_auth_code) {
            // A quick second tap is dropped so two code or bind requests are not sent at once.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                getAuthCode();
            }
        } else if (id == R.id.rtv_bind) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                bind();
            }
        }
    }

    private void getAuthCode() {
        String phone = edtName.getText().toString().trim();
        // Only the length is checked: any trimmed text of 11 or more characters passes, while
        // "1381234567" (10 characters) is rejected.
        if (phone.length() < 11) {
            ToastUtils.showShort("请输入正确的手机号！");
            return;
        }
        RestClient.builder()
                .url("/portal/verifyCode")
                .params("mobile", RSAUtil.encrypt(phone))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only res 1001 starts the countdown. Any other res shows the server's
                            // resMsg, or the unknown-error text when resMsg is empty.
                            if (json.optInt("res") == 1001) {
                                startCountDownTimer();
                            } else {
                                showMessage(json.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            showMessage(mActivity.getResources().getString(R.string.json_error));
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // There is no message here, so showMessage falls back to
                        // other_unknown_error.
                        showMessage("");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        showMessage(msg);
                    }
                })
                .build()
                .post();
    }

    private void bind() {
        String phone = edtName.getText().toString().trim();
        String authCode = edtAuthCode.getText().toString().trim();
        if (phone.length() < 11) {
            ToastUtils.showShort("请输入正确的手机号！");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            ToastUtils.showShort("短信验证码不能为空！");
            return;
        }
        // Each value is URL-encoded before the map goes to Md5Util.getRequestSignUrl. Its result
        // becomes the whole query string of the bind URL, and the request sets no separate params.
        HashMap<String, String> map = new HashMap<>(16);
        map.put("openId", URLEncoder.encode(openId));
        map.put("sname", URLEncoder.encode(nickName));
        // source is null when the Intent had bundleId but no bundleType, and "" is sent in that
        // case.
        map.put("type", URLEncoder.encode(source == null ? "" : source));
        // The Base64 ciphertext can contain "+", "/" and "=", so it is URL-encoded after
        // encryption to survive in the query string.
        map.put("mobile", URLEncoder.encode(RSAUtil.encrypt(phone)));
        map.put("verifyCode", URLEncoder.encode(authCode));
        RestClient.builder()
                .url("/portal/society/bind?" + Md5Util.getRequestSignUrl(map))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        onBindSuccess(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        showMessage("");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        showMessage(msg);
                    }
                })
                .build()
                .post();
    }

    private void onBindSuccess(String response) {
        FrameWorkLogger.json(TAG, response);
        try {
            JSONObject json = new JSONObject(response);
            JSONObject obj = json.optJSONObject("obj");
            // Success needs both res 9009 and an "obj" object. A 9009 response without obj falls
            // to the else branch and shows resMsg.
            if (json.optInt("res") == 9009 && obj != null) {
                AccountManager.setLoginStatus(true);
                // The stored user id is the mobile from the server's obj, not the typed number,
                // and is "" if obj lacks it.
                AccountManager.setSignUserId(obj.optString("mobile"));
                // The event goes out before finish, so subscribers learn of the new login while
                // this screen is still on top.
                RxBus.getDefault().post(new Event(4096));
                ToastUtils.showShort(mActivity.getResources().getString(R.string.bind_success));
                finish();
            } else {
                showMessage(json.optString("resMsg"));
            }
        } catch (JSONException e) {
            showMessage(mActivity.getResources().getString(R.string.json_error));
        }
    }

    private void showMessage(String msg) {
        // A null or empty message becomes the generic other_unknown_error text.
        ToastUtils.showShort(TextUtils.isEmpty(msg) ? mActivity.getResources().getString(R.string.other_unknown_error) : msg);
    }

    @SuppressLint("SetTextI18n")
    private void startCountDownTimer() {
        // The timer runs 60000 ms with a tick each 1000 ms, and the label shows whole seconds
        // left: 42500 ms remaining gives "42s 后再次获取".
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button stays disabled through the countdown, so the user can't request
                // another code, and onFinish re-enables it.
                txtAuthCode.setEnabled(false);
                txtAuthCode.setText(millisUntilFinished / 1000 + "s 后再次获取");
            }

            @Override
            public void onFinish() {
                txtAuthCode.setEnabled(true);
                txtAuthCode.setText("重新获取验证码");
            }
        }.start();
    }

    @Override
    public void post(Runnable runnable) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code was ever requested. Cancelling stops ticks from writing to
        // views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
