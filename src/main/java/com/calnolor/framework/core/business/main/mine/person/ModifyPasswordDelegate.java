/*
 * Lets the user change their password using three fields: old, new and confirmation. Once
 * checkForm accepts all three, each value is encrypted, URL-encoded and sent in a signed POST to
 * the account update endpoint. Any response that parses is logged and shown as a toast, and result
 * code 9009 pops the screen. The back control pops it at any time.
 */
package com.calnolor.framework.core.business.main.mine.person;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.ModifyNameBean;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.RSAUtil;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;
import com.wuxiaolong.androidutils.library.AppUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ModifyPasswordDelegate extends FrameWorkDelegate implements View.OnClickListener{

    private static final String TAG = "ModifyPasswordDelegate";
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private TextInputEditText edtOldPass;
    private TextInputEditText edtNewPass;
    private TextInputEditText edtSurePass;
    private RoundTextView rtvComplete;
    private View viewStatus;

    @Override
    public Object setLayout() {
        return R.layout.delegate_modify_password;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Views must be found first, because status-bar sizing, listener setup and the title all use
     * the fields that initFindView fills.
     */
    private void initView(){
        initFindView();
        initStatusView();
        initListener();
        setTitle();
    }

    private void initFindView(){
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = mRootView.findViewById(R.id.lay_back);
        txtTitle = mRootView.findViewById(R.id.txt_title);
        edtOldPass = mRootView.findViewById(R.id.edt_old_pass);
        edtNewPass = mRootView.findViewById(R.id.edt_new_pass);
        edtSurePass = mRootView.findViewById(R.id.edt_sure_pass);
        rtvComplete = mRootView.findViewById(R.id.rtv_complete);
    }

    /**
     * Sets the placeholder view to exactly the status bar height.
     */
    private void initStatusView(){
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        //获取状态栏高度
        int statusBarHeight = Utils.getStatusBarHeight(mActivity);
        params.height = statusBarHeight;
        viewStatus.setLayoutParams(params);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
        rtvComplete.setOnClickListener(this);
    }

    private void setTitle(){
        txtTitle.setText("修改密码");
    }

    /**
     * 提交修改密码
     */
    private void submitChangePassword(){
        // Reads the raw, untrimmed field values, while checkForm trims before validating.
        Map<String, String> getPasswordParams = new HashMap<>(16);
        String oldPass = edtOldPass.getText().toString();
        String newPass = edtNewPass.getText().toString();
        String surePass = edtSurePass.getText().toString();
        // Uses the same update endpoint as the nickname screen, with modifyType "5" in place of
        // "1".
        getPasswordParams.put("modifyType", "5");
        // Each password is sent as RSAUtil.encrypt of the plain text, the literal ";dw;" and
        // AppUtils.md5 of that same text, then URL-encoded. For example, "abcd1234" becomes the
        // encryption of "abcd1234;dw;" followed by its MD5. All three encryptions run before
        // validation.
        getPasswordParams.put("passwordOld", URLEncoder.encode(RSAUtil.encrypt(oldPass + ";dw;" + AppUtils.md5(oldPass))));
        getPasswordParams.put("password", URLEncoder.encode(RSAUtil.encrypt(newPass + ";dw;" + AppUtils.md5(newPass))));
        getPasswordParams.put("passwordTwo", URLEncoder.encode(RSAUtil.encrypt(surePass + ";dw;" + AppUtils.md5(surePass))));

        if (checkForm()) {
            // Md5Util.getRequestSignUrl turns the parameter map into the query string of the POST
            // URL.
            RestClient.builder()
                    .url("/portal/account/update?" + Md5Util.getRequestSignUrl(getPasswordParams))
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // Logs the raw response under the tag USER_PROFILE before parsing.
                            FrameWorkLogger.json("USER_PROFILE", response);
                            ModifyNameBean modifyNameBean = FrameWorkCore.getJsonObject(response, ModifyNameBean.class);
                            if (modifyNameBean!=null) {
                                ToastUtils.showShort(modifyNameBean.getResMsg());
                                // Only 9009 closes the screen; on other codes it stays open so the
                                // user can correct the fields.
                                if (9009 == modifyNameBean.getRes()) {
                                    getSupportDelegate().pop();
                                }
                            }
                        }
                    }).build().post();
        }
    }

    /**
     * Every field is checked on each call and each failure sets its own error, so all invalid
     * fields are marked in one pass. The method returns false if any check fails.
     */
    private boolean checkForm() {
        boolean valid = true;
        String oldPass = edtOldPass.getText().toString().trim();
        String newPass = edtNewPass.getText().toString().trim();
        String surePass = edtSurePass.getText().toString().trim();
        // The trimmed length must be 8 to 22. Only when it is does the stale error get cleared and
        // the composition rule run.
        if (oldPass.isEmpty() || oldPass.length() < 8 || oldPass.length() > 22) {
            edtOldPass.setError("请填写8至22位数密码");
            valid = false;
        } else {
            edtOldPass.setError(null);
            // Pattern.matches needs the whole text to match. The lookaheads reject text made only
            // of digits, only of ASCII letters, or only of _, # and @. For example, "12345678" and
            // "abcdefgh" fail, while "abcd1234" and "abc!defg" pass.
            if (Pattern.matches("(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,22}", oldPass)) {

            } else {
                edtOldPass.setError("密码由数字、字母、特殊字符（@ -!.)两种或两种以上组成");
                valid = false;
            }
        }
        if (newPass.isEmpty() || newPass.length() < 8 || newPass.length() > 22) {
            edtNewPass.setError("请填写8至22位数密码");
            valid = false;
        } else {
            edtNewPass.setError(null);
            // Applies the same composition rule as for the old password.
            if (Pattern.matches("(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,22}", newPass)) {

            } else {
                edtNewPass.setError("密码由数字、字母、特殊字符（@ -!.)两种或两种以上组成");
                valid = false;
            }
        }
        if (surePass.isEmpty() || surePass.length() < 8 || surePass.length() > 22) {
            edtSurePass.setError("请填写8至22位数密码");
            valid = false;
        } else {
            edtSurePass.setError(null);
            // Applies the same composition rule to the confirmation.
            if (Pattern.matches("(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{8,22}", surePass)) {

            } else {
                edtSurePass.setError("密码由数字、字母、特殊字符（@ -!.)两种或两种以上组成");
                valid = false;
            }
        }
        // An empty confirmation has already failed the length check. This step replaces that
        // message, so an empty field shows the not-filled message.
        if (surePass.isEmpty() || surePass.length() < 1) {
            edtSurePass.setError("未填写确认密码");
            valid = false;
        }
        return valid;
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the back and complete views are registered for clicks.
        int i = v.getId();
        if (i == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (i == R.id.rtv_complete) {
            submitChangePassword();

        }
    }

    /**
     * The empty body discards any runnable passed in.
     */
    @Override
    public void post(Runnable runnable) {
    }
}
