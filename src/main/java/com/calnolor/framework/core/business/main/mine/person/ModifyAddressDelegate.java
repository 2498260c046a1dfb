/*
 * Lets the user edit their address. A value passed in the bundle pre-fills the field, and the
 * complete button validates the input and posts it to "/portal/account/update" with modifyType
 * "4". On result code 9009 it writes the address into the local UserProfile row and pops the page.
 * The back area pops without saving, and the status-bar spacer is sized when the view binds. The
 * two emoji helpers are not called from this flow.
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
 * 修改地址
 */

public class ModifyAddressDelegate extends FrameWorkDelegate implements View.OnClickListener{
    /**
     * Tag
     */
    private static final String TAG = "ModifyAddressDelegate";

    private View viewStatus;

    private LinearLayout layBack;
    private AppCompatTextView txtTitle;


    private TextInputEditText edtAddress;

    private RoundTextView rtvComplete;

    /**
     * Read only by setTitle during onBindView, so a value stored by putNewBundle after the view is
     * bound never reaches the field.
     */
    private String addressValue;

    @Override
    public void putNewBundle(Bundle newBundle) {
        super.putNewBundle(newBundle);

        String address = newBundle.getString("address");
        // A missing "address" key gives null, which makes "".equals false, so addressValue becomes
        // null; setText then shows an empty field. An empty string stays "".
        addressValue = !"".equals(address) ? newBundle.getString("address") : "";
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_modify_adress;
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

        edtAddress = mRootView.findViewById(R.id.edt_address);

        rtvComplete = mRootView.findViewById(R.id.rtv_complete);
    }

    private void initStatusView() {
        //获取状态栏高度
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        // LayoutParams.height is in pixels, so the spacer becomes exactly as tall as the value
        // Utils.getStatusBarHeight returns, keeping content below it.
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        rtvComplete.setOnClickListener(this);
    }

    private void setTitle() {
        txtTitle.setText("修改地址");
        edtAddress.setText(addressValue);

        // Making the field focusable in touch mode before requesting focus places the cursor in it
        // as soon as the page opens.
        edtAddress.setFocusable(true);
        edtAddress.setFocusableInTouchMode(true);
        edtAddress.requestFocus();
    }

    private boolean checkForm() {
        // Both checks below always run, even after the first fails, and each sets the same error
        // text. The result is false if either rejects the trimmed input.
        boolean valid = true;

        String address = edtAddress.getText().toString().trim();

        // Blank input and single characters fail here; for example, "楼" has length 1.
        if (address.isEmpty() || address.length() < 2) {
            edtAddress.setError("请输入正确地址");
            valid = false;
        }
        //须含中文,且只允许数字、字母和中文
        String pattern = "^(?=.*?[\\u4E00-\\u9FA5])[\\dA-Za-z\\u4E00-\\u9FA5]+";
        // The lookahead demands at least one CJK character in U+4E00–U+9FA5, and the body allows
        // only ASCII digits, ASCII letters and those characters. So "3号楼" passes, while "Room 3"
        // fails on the space and on having no CJK character.
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(address);
        if (!matcher.matches()) {
            edtAddress.setError("请输入正确地址");
            valid = false;
        }
        return valid;
    }

    /**
     * 修改地址
     */
    public void modifyAddress() {
        // Request parameters go into a map that Md5Util.getRequestSignUrl turns into the query
        // string. The encrypted address is URL-encoded so it survives inside that query. The map
        // is filled from the raw, untrimmed text before checkForm runs, and nothing is sent if
        // validation fails.
        Map<String, Object> maps = new HashMap(16);
        maps.put("modifyType","4");
        maps.put("area", URLEncoder.encode(RSAUtil.encrypt(edtAddress.getText().toString())));
        if (checkForm()) {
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
                                // Only res 9009 updates the local profile and closes the page. Any
                                // other code just shows resMsg in the toast and leaves the page
                                // open.
                                if (9009 == modify.getRes()) {
                                    // Finds the profile row whose Mobile_phone equals the
                                    // signed-in user id. At least one such row is expected, and
                                    // only the first is updated, with the untrimmed field text.
                                    List<UserProfile> users = DatabaseManager.getInstance().
                                            getDao().queryBuilder().where(UserProfileDao.Properties.Mobile_phone.
                                                    eq(AccountManager.getSignUserId())).list();
                                    UserProfile user = users.get(0);
                                    user.setAddress(edtAddress.getText().toString());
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

    /**
     * 判断字符是否为非Emoji字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Returns true for characters counted as ordinary text: NUL, tab, newline, carriage return
        // and the non-surrogate ranges. A char holds at most 0xFFFF, so surrogate halves
        // 0xD800–0xDFFF fall outside every range, and characters above U+FFFF, where most emoji
        // lie, come back false.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public boolean containsEmoji(String source){
        int len = source.length();
        // Walks UTF-16 units and returns true at the first one isEmojiCharacter rejects, such as
        // the high surrogate 0xD83D or a control character like 0x1. An empty string returns
        // false.
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (id == R.id.rtv_complete) {
            modifyAddress();
        }
    }

    @Override
    public void post(Runnable runnable) {

    }
}
