/*
 * Drives a phone-number sign-up screen. The user types a mobile number, requests an SMS code, then
 * types the code and a password and submits. Three text watchers keep one flag per field and
 * recolor the register button when all are non-empty, while onClick routes taps through a
 * double-click guard to getSMS, setPassVisible or register. getSMS posts the number and, on a
 * success code, starts a 60-second countdown that locks the code button; register validates
 * locally, then builds an encoded, signed query and posts it. Both reply handlers read an integer
 * res and an optional resMsg from JSON, preferring the server message over a local string.
 */
package com.calnolor.framework.core.business.main.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flyco.roundview.RoundTextView;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.base.BaseActivity;
import com.calnolor.framework.core.business.main.login.LoginActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account-creation screen. Its layout comes from getContentView and its setup runs from initView,
 * both hooks of BaseActivity, and it acts as the click listener for its four tappable views.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";

    // 获取验证码获取成功
    private final static int CODE_GET_SUCCESS = 1001;
    // 校验错误
    private final static int CODE_CHECK_ERROR = 1002;
    // 验证码获取次数超限
    private final static int CODE_EXCEED_NUMBER = 1003;
    // 验证码错误
    private final static int CODE_AUTH_CODE_ERROR = 1004;
    // 手机号码错误
    private final static int CODE_PHONE_ERROR = 9100;

    // 注册成功
    private final static int CODE_REGISTER_SUCCESS = 9009;
    // 用户已存在
    private final static int CODE_REGISTERED = 1100;
    // 用户已存在
    private final static int CODE_ALREADY_REGISTERED = 9010;
    // 短信验证码错误
    private final static int CODE_INPUT_AUTH_CODE_ERROR = 9020;
    // 手机号为空，请输入手机号
    private final static int CODE_PHONE_EMPTY_ERROR = 1103;
    // 校验码为空，请输入验证码
    private final static int CODE_CHECKOUT_AUTH_CODE_EMPTY_ERROR = 1104;
    // 密码为空，请输入密码
    private final static int CODE_PASSWORD_EMPTY_ERROR = 1105;


    /**
     * Spacer at the top of the layout whose height is set to the status bar height in
     * initStatusView.
     */
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private EditText edtName;
    private EditText edtAuthCode;
    private EditText edtRegisterPass;
    private AppCompatTextView txtAuthCode;
    private AppCompatImageView imgVisible;
    private RoundTextView rtvRegister;

    /**
     * Holds the running SMS countdown so onDestroy can cancel it; it is null until the first
     * successful code request and is replaced by each later one.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Whether the password is shown in plain text; it starts false, matching the masked
     * transformation set in initData.
     */
    private boolean isVisible;
    /**
     * One flag per input, each true while its field holds at least one character (untrimmed, so a
     * lone space counts); they only drive the register button's color.
     */
    private boolean edtNameFlag = false;
    private boolean edtCodeFlag = false;
    private boolean edtPassFlag = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // Views must be bound first, because the later steps all dereference these fields.
        initFindView();
        initStatusView();
        initData();
        initListener();
    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = (LinearLayout) findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtAuthCode = (EditText) findViewById(R.id.edt_auth_code);
        edtRegisterPass = (EditText) findViewById(R.id.edt_register_pass);
        txtAuthCode = (AppCompatTextView) findViewById(R.id.txt_auth_code);
        imgVisible = (AppCompatImageView) findViewById(R.id.img_visible);
        rtvRegister = (RoundTextView) findViewById(R.id.rtv_register);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        txtAuthCode.setOnClickListener(this);
        imgVisible.setOnClickListener(this);
        rtvRegister.setOnClickListener(this);

        // 手机号码设置监听
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches call checkRegisterBtnStatus, so the color follows every edit,
                // including deleting the last character.
                if (s.length() > 0) {
                    edtNameFlag = true;
                    checkRegisterBtnStatus();
                } else {
                    edtNameFlag = false;
                    checkRegisterBtnStatus();
                }
            }
        });

        // 验证码设置监听
        edtAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    edtCodeFlag = true;
                    checkRegisterBtnStatus();
                } else {
                    edtCodeFlag = false;
                    checkRegisterBtnStatus();
                }
            }
        });

        // 密码设置监听
        edtRegisterPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    edtPassFlag = true;
                    checkRegisterBtnStatus();
                } else {
                    edtPassFlag = false;
                    checkRegisterBtnStatus();
                }
            }
        });
    }

    /**
     * Colors the register button red only when all three flags are true, and grey otherwise. It
     * does not disable the button, so register() repeats its own checks on every tap.
     */
    private void checkRegisterBtnStatus() {
        if (edtNameFlag && edtCodeFlag && edtPassFlag) {
            rtvRegister.getDelegate().setBackgroundColor(getResources().getColor(R.color.tab_indicator_red));
        } else {
            rtvRegister.getDelegate().setBackgroundColor(getResources().getColor(R.color.sys_un_select));
        }
    }

    private void initData() {
        txtTitle.setText(mActivity.getResources().getString(R.string.register));
        edtRegisterPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void initStatusView() {
        //设置状态栏
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        //设置沉浸式状态栏
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        //设置状态栏字体为深色
        StatusBarUtil.setLightMode(mActivity);
        // The spacer takes the status bar's height so the content starts below the translucent bar
        // rather than under it.
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Each action except back is skipped when NoDoubleClickUtils reports a double click, so a
        // fast second tap does not send a second request or toggle visibility twice.
        int id = view.getId();
        if (id == R.id.lay_back) {
            this.finish();
        } else if (id == R.id.txt_auth_code) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                getSMS();
            }
        } else if (id == R.id.img_visible) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                setPassVisible();
            }
        } else if (id == R.id.rtv_register) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                register();
            }
        }
    }

    private void getSMS() {
        String phone = edtName.getText().toString().trim();
        // Only an empty or short number is rejected here. For example, a trimmed 10-character
        // "0123456789" shows the toast, while 12 characters pass because the length has no upper
        // cap.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            showToast("请输入正确的手机号！");
            return;
        }
        // The number goes through RSAUtil.encrypt before being sent as the mobile parameter; the
        // failure and error callbacks do nothing, so only a reply body reaches onSuccessSMS.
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
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .post();
    }

    private void onSuccessSMS(String response) {

        // Logs the raw reply before parsing, so it appears in the log even when parsing fails.
        FrameWorkLogger.json(TAG, response);

        try {
            JSONObject json = new JSONObject(response);
            // optInt yields 0 when res is missing or not a number, and optString yields an empty
            // string, so a reply without them lands in the final branch with the generic
            // unknown-error text.
            int res = json.optInt("res");
            String resMsg = json.optString("resMsg");
            // Only this code starts the countdown; every other code shows the server's resMsg when
            // present, else the matching local string.
            if (res == CODE_GET_SUCCESS) {
                startCountDownTimer();
            } else if (res == CODE_CHECK_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.check_error) : resMsg);
            } else if (res == CODE_EXCEED_NUMBER) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.exceed_number) : resMsg);
            } else if (res == CODE_AUTH_CODE_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.auth_code_error) : resMsg);
            } else if (res == CODE_PHONE_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.phone_error) : resMsg);
            } else {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.other_unknown_error) : resMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(mActivity.getResources().getString(R.string.json_error));
        }
    }

    @SuppressLint("SetTextI18n")
    private void startCountDownTimer() {
        //总时长,计时的时间间隔
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtAuthCode.setEnabled(false);
                txtAuthCode.setText(millisUntilFinished / 1000 + "s 后再次获取");//按钮显示倒计时
            }

            @Override
            public void onFinish() {
                txtAuthCode.setEnabled(true);
                txtAuthCode.setText("重新获取验证码");
            }
        }.start();
    }

    private void setPassVisible() {
        // Flips the flag first, then sets both the icon and the transformation from the new value
        // so they stay in step: true shows plain text, false masks it.
        isVisible = !isVisible;
        imgVisible.setImageResource(isVisible ? R.mipmap.icon_visible : R.mipmap.icon_invisible);
        edtRegisterPass.setTransformationMethod(isVisible ? HideReturnsTransformationMethod.getInstance() :
                PasswordTransformationMethod.getInstance());
    }

    private void register() {
        String phone = edtName.getText().toString().trim();
        String authCode = edtAuthCode.getText().toString().trim();
        String password = edtRegisterPass.getText().toString().trim();
        // Checks run in order (phone, code, password length, password mix), and the first failure
        // shows its toast and stops. Inputs are trimmed, so spaces around the password are dropped
        // before it is checked and sent.
        if ("".equals(phone) || phone.length() < 11) {
            showToast("请输入正确的手机号！");
            return;
        }
        if ("".equals(authCode)) {
            showToast("短信验证码不能为空！");
            return;
        }
        if ("".equals(password) || password.length() < 8 || password.length() > 22) {
            showToast("请填写8至22位数密码");
            return;
        }
        // The three lookaheads reject passwords made only of digits, only of ASCII letters, or
        // only of the characters _, # and @; length is already limited to 8–22 above. For example,
        // "12345678" fails, "abc12345" passes, and "abcdefg!" passes because ! breaks the
        // all-letters run.
        String REGEX = "(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,22}";

        Pattern pattern = Pattern.compile(REGEX);

        Matcher matcher = pattern.matcher(password);

        if (!matcher.matches()) {
            showToast("密码由数字、字母、特殊字符（@ -!.)两种或两种以上组成");
            return;
        }
        // Values are URL-encoded here because the map becomes the URL's query string rather than a
        // request body; type is sent as the literal "1".
        HashMap registerMap = new HashMap<>(16);
        registerMap.put("name", URLEncoder.encode(RSAUtil.encrypt(phone)));
        registerMap.put("verifyCode", URLEncoder.encode(authCode));
        // The password field carries the password, a fixed separator, the phone number and
        // AppUtils.md5 of the password, joined and passed through RSAUtil.encrypt as one string.
        String p = RSAUtil.encrypt(password + ";dw;" + phone + AppUtils.md5(password));
        registerMap.put("password", URLEncoder.encode(p));
        registerMap.put("type", "1");
        // Md5Util.getRequestSignUrl turns the map into the text appended after the "?"; no params
        // call follows, so every field travels in the URL.
        String url = "/portal/account/register?" + Md5Util.getRequestSignUrl(registerMap);
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        onRegisterSuccess(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failures pass an empty message to onRegisterFailed, while
                        // server errors pass their own message.
                        onRegisterFailed("");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        onRegisterFailed(msg);
                    }
                })
                .build()
                .post();
    }

    private void onRegisterSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int res = json.optInt("res");
            String resMsg = json.optString("resMsg");
            // Uses the same res/resMsg handling as onSuccessSMS; CODE_REGISTERED and
            // CODE_ALREADY_REGISTERED both fall back to the registered string.
            if (res == CODE_REGISTER_SUCCESS) {
                // On success the login screen is opened (the one below, if any, is reused) and this
                // one finished, so Back does not return to a filled-in form.
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(intent);
                finish();
            } else if (res == CODE_REGISTERED) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.registered) : resMsg);
            } else if (res == CODE_ALREADY_REGISTERED) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.registered) : resMsg);
            } else if (res == CODE_INPUT_AUTH_CODE_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.input_auth_code_error) : resMsg);
            } else if (res == CODE_PHONE_EMPTY_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.phone_empty_error) : resMsg);
            } else if (res == CODE_CHECKOUT_AUTH_CODE_EMPTY_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.checkout_auth_code_empty_error) : resMsg);
            } else if (res == CODE_PASSWORD_EMPTY_ERROR) {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.password_empty_error) : resMsg);
            } else {
                showToast(TextUtils.isEmpty(resMsg) ? mActivity.getResources().getString(R.string.other_unknown_error) : resMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(mActivity.getResources().getString(R.string.json_error));
        }
    }

    private void onRegisterFailed(String resMsg) {
        // 注册失败
    }

    /**
     * Shows a short toast on mActivity, the context used for every message on this screen.
     */
    private void showToast(String s) {
        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so the timer does not update txtAuthCode after the
        // screen is destroyed; the null check covers screens where no code was ever granted.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
