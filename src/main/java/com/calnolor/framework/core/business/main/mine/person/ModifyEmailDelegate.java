/*
 * Edits the user's email. The bundle value pre-fills the field, and the complete button checks the
 * format and posts it to "/portal/account/update" with modifyType "3". On result code 9009 it
 * saves the trimmed email into the local UserProfile row and pops back. The back area pops without
 * saving, and the status-bar spacer takes the status bar's height when the view binds.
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
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.ModifyNameBean;
import com.calnolor.framework.core.business.database.DatabaseManager;
import com.calnolor.framework.core.business.database.UserProfile;
import com.calnolor.framework.core.business.database.UserProfileDao;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.RSAUtil;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改邮箱
 */

public class ModifyEmailDelegate extends FrameWorkDelegate implements View.OnClickListener {
    /**
     * Tag
     */
    private static final String TAG = "ModifyEmailDelegate";

    private View viewStatus;

    private LinearLayout layBack;
    private AppCompatTextView txtTitle;

    private TextInputEditText edtEmail;

    private RoundTextView rtvComplete;

    /**
     * Copied into the field only by setTitle during onBindView, so it needs to be set by
     * putNewBundle before the view binds to have any effect.
     */
    private String emailValue;

    @Override
    public Object setLayout() {
        return R.layout.delegate_modify_email;
    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        super.putNewBundle(newBundle);

        String email = newBundle.getString("email");
        // A missing "email" key leaves emailValue null, which setText displays as an empty field.
        emailValue = !"".equals(email) ? newBundle.getString("email") : "";
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    private void initView() {
        initFindView();//findViewById
        initStatusView();//状态栏
        initListener();//监听
        setTitle();//设置文本信息
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);

        layBack = mRootView.findViewById(R.id.lay_back);
        txtTitle = mRootView.findViewById(R.id.txt_title);

        edtEmail = mRootView.findViewById(R.id.edt_email);

        rtvComplete = mRootView.findViewById(R.id.rtv_complete);
    }

    private void initStatusView() {
        //获取状态栏高度
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        // The spacer's height is set in pixels to the status bar height so the title row starts
        // below it.
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        rtvComplete.setOnClickListener(this);
    }

    private void setTitle() {
        txtTitle.setText("修改邮箱");

        edtEmail.setText(emailValue);

        edtEmail.setFocusable(true);
        edtEmail.setFocusableInTouchMode(true);
        edtEmail.requestFocus();
    }

    /**
     * 邮箱验证
     */
    public boolean isEmail() {
        String email = edtEmail.getText().toString().trim();
        // Blank input, after trimming, is rejected here and returns before the pattern check.
        if (email.isEmpty() || email.length() < 1) {
            edtEmail.setError("请输入正确邮箱");
            return false;
        }

        Pattern emailer = Pattern.compile("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$");
        Matcher matcher = emailer.matcher(email);
        if (!matcher.matches()) {
            edtEmail.setError("请输入正确邮箱");
        }
        // The error text is set only on a mismatch, and the return value is that same matches()
        // outcome.
        return matcher.matches();
    }

    /**
     * 修改邮箱
     */
    public void modifyEmail() {
        Map<String, Object> maps = new HashMap(16);
        maps.put("modifyType","3");
        // The raw, untrimmed text is encrypted and URL-encoded into the map before isEmail checks
        // the trimmed text. The query string comes from Md5Util.getRequestSignUrl over this map.
        maps.put("mail",URLEncoder.encode(RSAUtil.encrypt(edtEmail.getText().toString())));
        if (isEmail()) {
            RestClient.builder()
                    .url("/portal/account/update?" + Md5Util.getRequestSignUrl(maps))
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            FrameWorkLogger.json("USER_PROFILE", response);
                            ModifyNameBean modify = FrameWorkCore.getJsonObject(response,
                                    ModifyNameBean.class);
                            if (modify != null) {
                                ToastUtils.showShort(modify.getResMsg());
                                // Only res 9009 updates the database and closes the page. Other
                                // codes stop after the toast of resMsg.
                                if (9009 == modify.getRes()) {
                                    // Looks up the profile row keyed by the signed-in user id in
                                    // Mobile_phone and updates the first match. At least one row
                                    // is expected.
                                    List<UserProfile> users = DatabaseManager.getInstance()
                                            .getDao().queryBuilder().where(UserProfileDao.Properties.Mobile_phone.eq
                                                    (AccountManager.getSignUserId())).list();
                                    UserProfile user = users.get(0);
                                    user.setEmail(edtEmail.getText().toString().trim());
                                    DatabaseManager.getInstance().getDao().update(user);
                                    getSupportDelegate().pop();
                                }
                            }
                        }
                    })
                    .build()
                    .post();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (id == R.id.rtv_complete) {
            modifyEmail();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
