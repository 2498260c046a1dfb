/*
 * Runs a login screen that offers phone and password with an SMS captcha countdown, or third-party
 * login through WeChat or QQ via the Umeng share SDK. onAttach must run before any click, because
 * it creates the progress dialog and opens the SharedPreferences that later steps use. onBindView
 * looks up the views and wires their click handlers. Password login encrypts the credentials with
 * RSAUtil, signs the query with Md5Util and posts it; on res 9009 it hands the SignInBean to
 * SignHandler and pops this delegate. Third-party login fetches platform info, then posts openId
 * and name; on res 1218 it stores them in preferences and opens BindingUserActivity.
 */
package com.calnolor.framework.core.business.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.CaptchaCodeBean;
import com.calnolor.framework.core.business.bean.SignInBean;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.main.login.BindingUserActivity;
import com.calnolor.framework.core.business.main.forget.ForgetActivity;
import com.calnolor.framework.core.business.main.register.RegisterActivity;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.RSAUtil;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;
import com.wuxiaolong.androidutils.library.AppUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 登录
 */

public class SignInOldeDelegate extends FrameWorkDelegate {

    private AppCompatTextView mTitle = null;

    private TextInputEditText mPhone = null;
    private TextInputEditText mPassword = null;
    private LinearLayoutCompat mWechat = null;

    private LinearLayout mQQ = null;
    private TextInputEditText mCode=null;

    /**
     * Set only when the host activity implements ISignListener; otherwise it stays null and is
     * passed to SignHandler.onSignIn as null.
     */
    private ISignListener mISignListener = null;//接口

    /**
     * One progress dialog shared by password and third-party login; each flow shows it if it is
     * hidden, and each callback dismisses it.
     */
    Dialog dialog;

    private TextView get_captcha_code;

    /**
     * True while the captcha countdown is running, so the captcha click handler ignores taps.
     */
    private boolean runMs=false;

    private String TAG=getClass().getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  ISignListener) {
            //绑定接口
            mISignListener = (ISignListener) activity;
        }
        // Created at attach time so the dialog exists before onBindView wires any click that shows
        // it.
        dialog= DialogUtils.creatRequestDialog(getContext());
        // Private preferences file where societyLogin saves openId, sname and trpe before opening
        // BindingUserActivity.
        sp=activity.getSharedPreferences("dianwangNews", Context.MODE_PRIVATE);

    }

    /**
     * Assigned in onAttach and null before then.
     */
    SharedPreferences sp;


    /**
     * 具体的登录流程
     */
    private void onClickSignIn() {
        // The dialog is shown before validation, so the else branch at the end of this method
        // hides it again when checkForm fails.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        String mPhoneText=mPhone.getText().toString();
        String passwordText=mPassword.getText().toString();
        Map params = new HashMap<>();
        // Example: phone "13800000000" and password "abc" give encrypt("13800000000") + ",jy," +
        // encrypt("abc;dw;13800000000" + md5("abc")), and the whole string is URL-encoded as one
        // keyData value.
        params.put("keyData", URLEncoder.encode(RSAUtil.encrypt(mPhoneText) + ",jy," + RSAUtil.encrypt(passwordText+";dw;"+mPhoneText+ AppUtils.md5(passwordText))));
        // The captcha is sent as typed; checkForm looks only at the phone.
        params.put("verifyCode",mCode.getText().toString());

        // The request is built only if the phone passes checkForm.
        if (checkForm()) {
            RestClient.builder()
                    .url("/portal/system/login?"+ Md5Util.getRequestSignUrl(params))
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // If the response does not parse, data is null and nothing further
                            // happens; the dialog is already dismissed.
                            SignInBean data = FrameWorkCore.getJsonObject(response, SignInBean.class);
                            if (data != null) {
                                // Only res 9009 counts as success; any other res shows the
                                // server's resMsg.
                                if (9009 == data.getRes()) {
                                    SignHandler.onSignIn(data, mISignListener);
                                    // Popping removes this login delegate once SignHandler has
                                    // recorded the sign-in.
                                    getSupportDelegate().pop();

                                } else {
                                    ToastUtils.showShort(data.getResMsg());
                                }
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A transport failure shows a fixed message, while onError below shows
                            // the server-supplied message.
                            ToastUtils.showShort("登录失败");
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtils.showShort(msg);
                        }
                    })
                    .build()
                    .post();
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_sign_in;
    }

    /**
     * Only sets a 15-pixel gap between the field's compound drawables and its text.
     */
    public void setDrawableSize(int drawableId,EditText editText){
        editText.setCompoundDrawablePadding(15);//设置图片和text之间的间距
    }
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // $ finds views in the inflated delegate_sign_in layout; each cast must match the view
        // type declared there.
        mTitle =(AppCompatTextView) $(R.id.tv_title);
        mPhone = (TextInputEditText) $(R.id.et_phone);
        mPassword = (TextInputEditText) $(R.id.et_password);
        mWechat = (LinearLayoutCompat) $(R.id.ll_wechat);
        mCode=(TextInputEditText) $(R.id.et_code);

        get_captcha_code= (TextView) $(R.id.get_captcha_code);
        get_captcha_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running countdown are ignored so a second captcha request and a
                // second timer are not started.
                if(!runMs){
                    getCaptcha();
                }
            }
        });
        $(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSignIn();//点击登录
            }
        });
        //微信
        mWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The client must be installed before authorizing; "3" is passed through to
                // societyLogin and saved as trpe on res 1218.
                if(isWeixinAvilible(getContext())){
                    authorization(SHARE_MEDIA.WEIXIN,"3");

                }
                else{
                    Toast.makeText(getContext(),"请先安装微信",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //QQ
        mQQ = (LinearLayout) $(R.id.ll_qq);
        mQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // "4" plays the same role for QQ that "3" plays for WeChat.
                if(isQQClientAvailable(getContext())){
                    authorization(SHARE_MEDIA.QQ,"4");

                }
                else{
                    Toast.makeText(getContext(),"请先安装QQ",Toast.LENGTH_SHORT).show();
                }

            }
        });

        mTitle.setText("登录");
        //前往注册页面
        $(R.id.tv_go_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),RegisterActivity.class);
                startActivity(intent);
            }
        });
        //前往忘记密码
        $(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), ForgetActivity.class);
                startActivity(intent);
            }
        });

        setDrawableSize(R.mipmap.login_icon_phone,mPhone);
        setDrawableSize(R.mipmap.login_icon_password,mPassword);
        setDrawableSize(R.mipmap.login_icon_code,mCode);

    }

    /**
     * 表单验证
     */
    private boolean checkForm() {
        boolean isPass = true;

        final String phone = mPhone.getText().toString();
        final String password = mPassword.getText().toString();
        final String code = mCode.getText().toString();

        // The phone must be exactly 11 characters; for example, "1380000000" with 10 digits fails,
        // and the empty string fails the same test.
        if (phone.isEmpty()||phone.length()!=11) {
            mPhone.setError("手机号码错误");
            isPass = false;
        }
        else {
            // Clearing the error removes a message left by an earlier failed attempt.
            mPhone.setError(null);
        }

        return isPass;
    }




    //获取验证码
    private int runCount;

    /**
     * Resets runCount to 60 and, only for an 11-character phone, starts a one-second countdown on
     * a Handler tied to the calling thread and posts the RSA-encrypted mobile number; it always
     * returns "".
     */
    public String getCaptcha() {
        runCount=60;
        final Handler handler = new Handler();
       final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the first tick, one second after the click, shows "60s后重新获取" and drops
                // runCount to 59; the tick at 1 shows "1s" and drops it to 0; the next tick
                // restores the button text, so the countdown lasts about 61 seconds.
                if(runCount==0){
                    runMs=false;
                    get_captcha_code.setEnabled(true);
                    get_captcha_code.setText("获取验证码");
                    // No further post is made in this branch, so the runnable stops here;
                    // removeCallbacks also clears any pending copy.
                    handler.removeCallbacks(this);
                }
                else if(runCount>0){
                    runMs=true;
                    get_captcha_code.setText(runCount+"s后重新获取");
                    handler.postDelayed(this, 1000);
                    runCount--;
                }
            }
        };

        final String phone = mPhone.getText().toString();
        // Gates the network request so it is sent only when the countdown was started.
        boolean han=false;
        if (phone.isEmpty()||phone.length()!=11) {
            mPhone.setError("手机号码错误");
            Toast.makeText(getContext(),"请先填写手机号用以获取验证码.",Toast.LENGTH_SHORT).show();
            han=false;
        } else {
            mPhone.setError(null);
            // The first tick is delayed one second, so the label keeps its old text until then.
            handler.postDelayed(runnable, 1000);
            han=true;
        }

        if(han){
            try {
                //获取验证码
                RestClient.builder()
                        .url("/portal/verifyCode")
                        .params("mobile",RSAUtil.encrypt(phone))
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                CaptchaCodeBean data = FrameWorkCore.getJsonObject(response, CaptchaCodeBean.class);
                                // An unparsable response is ignored without a toast.
                                if (data == null) {
                                    return;
                                }
                                // Both branches show the server's resMsg, whatever the res value.
                                if (1001 == data.getRes()) {
                                    ToastUtils.showShort(data.getResMsg());
                                } else {
                                    ToastUtils.showShort(data.getResMsg());
                                }
                            }
                        })
                        .failure(new IFailure() {
                            // Failures and errors from the captcha request are silently ignored;
                            // the countdown keeps running.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }
    //第三方授权登录
    private void authorization(SHARE_MEDIA share_media,final String type){
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // getPlatformInfo calls back on the listener below with the platform's user data as a
        // string map.
        UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), share_media, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

                //授权开始的回调
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action
                    , Map<String, String> data) {

                // Of the values read here, only openid and name are passed on to societyLogin.
                String uid = data.get("uid");
                String openid=data.get("openid");
                String unionid=data.get("unionid");
                String access_token=data.get("access_token");
                String refresh_token=data.get("refresh_token");
                String expires_in=data.get("expires_in");
                String name=data.get("name");
                String gender=data.get("gender");
                String iconurl=data.get("iconurl");

                // The dialog is dismissed here, and societyLogin shows it again for its own
                // request.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                societyLogin(openid,name,type);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                //授权错误的回调
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                //授权取消的回调
            }
        });
    }

    /**
     * 第三方登录过程
     * @param sname
     */
    private void societyLogin(String openId,String sname,String trpe) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Map params = new HashMap<>();
        // Only openId and sname are sent; trpe is used only if the server answers 1218.
        params.put("openId", URLEncoder.encode(openId));
        params.put("sname", URLEncoder.encode(sname));
        RestClient.builder()
                .url("/portal/society/login?"+ Md5Util.getRequestSignUrl(params))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        FrameWorkLogger.json("USER_PROFILE", response);
                        // 转换对象
                        SignInBean data = FrameWorkCore.getJsonObject(response, SignInBean.class);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // optInt returns 0 when "res" is missing, so such a body falls to the
                            // final else branch; a body that is not JSON only prints the
                            // JSONException.
                            if (9009 == jsonObject.optInt("res")) {
                                SignHandler.onSignIn(data, mISignListener);
                                getSupportDelegate().pop();

                            } else if(1218==jsonObject.optInt("res")){

                                // commit writes synchronously, so the values are saved before
                                // BindingUserActivity starts.
                                SharedPreferences.Editor editor=sp.edit();
                                editor.putString("openId",openId);
                                editor.putString("sname",sname);
                                editor.putString("trpe",trpe);
                                editor.commit();
                                Intent intent=new Intent(getContext(),BindingUserActivity.class);
                                startActivity(intent);
                            }else {
                                ToastUtils.showShort(data.getResMsg());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .build()
                .post();
    }

    @Override
    public boolean onBackPressedSupport() {
        // The flag comes from the hosting activity's launch intent, not from this delegate's
        // arguments.
        String isFrom=getProxyActivity().getIntent().getStringExtra("isFrom");
        if(isFrom!=null&&isFrom.equals("system_message")){
            // Only a logged-in user arriving from a system message gets BusinessBottomDelegate
            // started before the default back handling runs.
            if(AccountManager.getLoginStatus()){
                getSupportDelegate().start(new BusinessBottomDelegate());
            }
        }
        return super.onBackPressedSupport();
    }
    /**
     * 判断微信是否安装
     * @param context
     * @return true 表示已安装
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact package-name match and returns on the first
        // hit; an empty or null list gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断QQ是否可用
     * @param context Android 上下文环境
     * @return true/false
     */
    public static boolean isQQClientAvailable(Context context) {
        // Same linear scan as isWeixinAvilible, but for the QQ package name.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // When the delegate becomes visible again, a dialog still left showing, for example after
        // an authorization error or cancel, is dismissed.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void post(Runnable runnable) {
    }
}
