/*
 * Lets the user edit their nickname. The field is prefilled with the name passed in through the
 * bundle. The clear icon empties the field, and the back control pops the screen. The complete
 * button validates the trimmed text and posts it to the account update endpoint. Any response that
 * parses is shown as a toast, and on result code 9009 the matching local UserProfile row is
 * renamed and the screen pops.
 */
package com.calnolor.framework.core.business.main.mine.person;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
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
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ModifyNickNameDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private static final String TAG = "ModifyNickNameDelegate";
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private TextInputEditText edtName;
    private RoundTextView rtvComplete;
    private AppCompatImageView imgClear;
    /**
     * Holds the name to show when the screen opens. It starts empty, and putNewBundle replaces it
     * with the "sname" bundle value.
     */
    private String sname="";
    private View viewStatus;

    @Override
    public Object setLayout() {
        return R.layout.delegate_modify_nick_name;
    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        super.putNewBundle(newBundle);
        // The value is only stored here; setTitle later copies it into the edit field.
        sname = newBundle.getString("sname");
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Views must be looked up first, because status-bar sizing, listener setup and setTitle all
     * use the fields that initFindView fills.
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
        edtName = mRootView.findViewById(R.id.et_nick_name);
        imgClear = mRootView.findViewById(R.id.clear_text);
        rtvComplete = mRootView.findViewById(R.id.rtv_complete);
    }

    private void setTitle(){
        txtTitle.setText("修改昵称");
        edtName.setText(sname);
        edtName.setFocusable(true);
        edtName.setFocusableInTouchMode(true);
        edtName.requestFocus();
    }

    private void initStatusView(){
        // Sets the placeholder view to exactly the status bar height.
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        //获取状态栏高度
        int statusBarHeight = Utils.getStatusBarHeight(mActivity);
        params.height = statusBarHeight;
        viewStatus.setLayoutParams(params);
    }

    private void initListener(){
        layBack.setOnClickListener(this);
        imgClear.setOnClickListener(this);
        rtvComplete.setOnClickListener(this);
    }

    /**
     * 修改昵称
     */
    public void modifyNickName(){
        // Parameters are built before validation, but nothing is sent unless checkForm passes. The
        // value "1" for modifyType goes with every nickname request.
        Map<String, String> getPasswordParams = new HashMap<>(16);
        getPasswordParams.put("modifyType", "1");
        // Sends the untrimmed, URL-encoded field text, while checkForm validates the trimmed text.
        getPasswordParams.put("sname", URLEncoder.encode(edtName.getText().toString()));

        if (checkForm()) {
            // Md5Util.getRequestSignUrl turns the parameter map into the query string of the POST
            // URL.
            RestClient.builder()
                    .url("/portal/account/update?" + Md5Util.getRequestSignUrl(getPasswordParams))
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            ModifyNameBean modifyNameBean = FrameWorkCore.getJsonObject(response, ModifyNameBean.class);
                            if (modifyNameBean!=null) {
                                ToastUtils.showShort(modifyNameBean.getResMsg());
                                // Only result code 9009 counts as success; other codes just show
                                // the server's message and leave the screen open.
                                if (9009 == modifyNameBean.getRes()) {
                                    //此处更新UserProfile
                                    UserProfile user = DatabaseManager.getInstance().getDao().queryBuilder()
                                            .where(UserProfileDao.Properties.Mobile_phone.eq(AccountManager.getSignUserId()))
                                            .list().get(0);
                                    // The local row is the first one whose mobile phone column
                                    // equals AccountManager.getSignUserId(), so at least one such
                                    // row must exist. Its name is set to the field text as it is
                                    // when the response arrives, and the row is written back
                                    // before the screen pops.
                                    user.setName(edtName.getText().toString());
                                    DatabaseManager.getInstance().getDao().update(user);
                                    getSupportDelegate().pop();
                                }
                            }
                        }
                    }).build().post();
        }
    }

    /**
     * Both rules always run, so when both fail the special-character message replaces the length
     * message. For example, empty text fails both and shows the second message, "ab" fails only
     * the length rule, and "ab_cd" passes the length rule but fails the character rule.
     */
    private boolean checkForm() {
        boolean valid = true;
        String name = edtName.getText().toString().trim();
        if (name.length() > 10||name.length()<4) {
            edtName.setError("昵称限制4-10个字符");
            valid = false;
        }
        Pattern p = Pattern.compile("^[A-Za-z0-9\\u4e00-\\u9fa5]+$");
        if (!p.matcher(name).matches()){
            edtName.setError("昵称不能有特殊字符");
            valid = false;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the three views registered in initListener send clicks
        // here.
        int i = v.getId();
        if (i == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (i == R.id.clear_text) {
            edtName.setText("");
        } else if (i == R.id.rtv_complete) {
            modifyNickName();

        }

    }

    /**
     * The empty body discards any runnable passed in.
     */
    @Override
    public void post(Runnable runnable) {
    }
}
