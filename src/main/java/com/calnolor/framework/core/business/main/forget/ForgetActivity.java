/*
 * Resets an account's password in two server calls: the code button asks /portal/verifyCode for a
 * code for the entered phone number, and the submit button sends the phone, code and new password
 * to the register endpoint. Both requests check the input on the device first and drop repeated
 * taps. Every server reply, transport failure and error ends either in success handling or in
 * showMessage. A successful code request starts a 60-second countdown that locks the code button,
 * and onDestroy cancels it. A successful reset shows a toast and closes the screen.
 */
package com.calnolor.framework.core.business.main.forget;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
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
import com.wuxiaolong.androidutils.library.AppUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：手机号 + 短信验证码 + 新密码。
 * 与注册同一接口（account/register），type "2" 表示重置已有账号的密码；字段的加密方式与注册相同。
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag under which both request handlers log the raw JSON reply.
     */
    private static final String TAG = "ForgetActivity";
    /** The password rule of registration: 8-22 characters, not all digits, letters or _#@. */
    private static final Pattern PASSWORD = Pattern.compile("(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,22}");

    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private EditText edtName;
    private EditText edtAuthCode;
    private AppCompatTextView txtAuthCode;
    private EditText edtNewPass;
    private RoundTextView rtvSubmit;
    /**
     * Kept only so onDestroy can cancel it; null until the first successful code request.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected int getContentView() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = findViewById(R.id.lay_back);
        txtTitle = findViewById(R.id.txt_title);
        edtName = findViewById(R.id.edt_name);
        edtAuthCode = findViewById(R.id.edt_auth_code);
        txtAuthCode = findViewById(R.id.txt_auth_code);
        edtNewPass = findViewById(R.id.edt_new_pass);
        rtvSubmit = findViewById(R.id.rtv_submit);

        // The screen draws under a translucent status bar with dark icons, so viewStatus is
        // stretched to the status bar's height to push the content below it.
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);

        txtTitle.setText(mActivity.getResources().getString(R.string.forget_title));
        layBack.setOnClickListener(this);
        txtAuthCode.setOnClickListener(this);
        rtvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Taps on the code or submit buttons that NoDoubleClickUtils
        // reports as repeats are ignored, so one tap sends at most one request.
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.txt_auth_code) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                getAuthCode();
            }
        } else if (id == R.id.rtv_submit) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                resetPassword();
            }
        }
    }

    private void getAuthCode() {
        String phone = edtName.getText().toString().trim();
        // Only the length is checked, after trimming: any text of 11 or more characters passes,
        // and "1234567890" (10) is rejected before any request.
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
                            // Only res 1001 starts the countdown. A reply without "res" reads as 0
                            // and shows its resMsg, or the unknown-error text when resMsg is
                            // empty.
                            if (json.optInt("res") == 1001) {
                                startCountDownTimer();
                            } else {
                                showMessage(json.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the json_error string instead
                            // of the server text.
                            showMessage(mActivity.getResources().getString(R.string.json_error));
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // An empty message makes showMessage fall back to the unknown-error text.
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

    private void resetPassword() {
        String phone = edtName.getText().toString().trim();
        String authCode = edtAuthCode.getText().toString().trim();
        String password = edtNewPass.getText().toString().trim();
        // The checks run in order and stop at the first failure, so one toast names one problem.
        // The password is trimmed before PASSWORD is applied: "abcd1234" passes, while "12345678"
        // (all digits) and "abc123" (6 characters) are rejected.
        if (phone.length() < 11) {
            ToastUtils.showShort("请输入正确的手机号！");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            ToastUtils.showShort("短信验证码不能为空！");
            return;
        }
        if (!PASSWORD.matcher(password).matches()) {
            ToastUtils.showShort(mActivity.getResources().getString(R.string.password_rule_error));
            return;
        }
        HashMap<String, String> map = new HashMap<>(16);
        // Each value is URL-encoded because the map ends up in the query string rather than in a
        // request body.
        map.put("name", URLEncoder.encode(RSAUtil.encrypt(phone)));
        map.put("verifyCode", URLEncoder.encode(authCode));
        // The password field carries the password, a ";dw;" separator, the phone number and
        // AppUtils.md5 of the password, all passed through RSAUtil.encrypt.
        map.put("password", URLEncoder.encode(RSAUtil.encrypt(password + ";dw;" + phone + AppUtils.md5(password))));
        map.put("type", "2");
        // No params are set; the fields reach the server only through the query string built by
        // Md5Util.getRequestSignUrl.
        RestClient.builder()
                .url("/portal/account/register?" + Md5Util.getRequestSignUrl(map))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only res 9009 counts as success. Any other code shows the server's
                            // resMsg and leaves the screen open so the user can retry.
                            if (json.optInt("res") == 9009) {
                                ToastUtils.showShort(mActivity.getResources().getString(R.string.forget_success));
                                finish();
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

    private void showMessage(String msg) {
        // Every error path goes through here, so a null or empty message from the server still
        // produces a readable toast.
        ToastUtils.showShort(TextUtils.isEmpty(msg) ? mActivity.getResources().getString(R.string.other_unknown_error) : msg);
    }

    @SuppressLint("SetTextI18n")
    private void startCountDownTimer() {
        // Counts down 60 s in 1 s steps. Each tick disables the button, so it stays locked until
        // onFinish enables it again.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtAuthCode.setEnabled(false);
                // Whole seconds left, rounded down: 45500 ms shows "45s".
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
        // Stops the ticks so they no longer change the button after the screen is gone; the null
        // check covers a screen that never requested a code.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
