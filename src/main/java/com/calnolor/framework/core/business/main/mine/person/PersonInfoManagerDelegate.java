/*
 * Shows and edits the signed-in user's profile. Each time the screen becomes visible, it fills the
 * rows from the stored UserProfile whose mobile phone equals the sign-in id, then refreshes
 * mobile, mail and area from the account detail endpoint. Row clicks open editors for nickname,
 * email, address or password, a bottom sheet for gender, or the avatar flow. The avatar flow
 * checks storage permissions, registers a crop callback, uploads the cropped file, then reloads
 * the account detail and replaces the stored profile. The isNotGoHead flag links the upload path
 * to onSupportVisible, and the requestPermissions flag links checkTipPhonePermission to
 * checkPhonePermission.
 */
package com.calnolor.framework.core.business.main.mine.person;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.ModifyNameBean;
import com.calnolor.framework.core.business.bean.UserProfileBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.database.DatabaseManager;
import com.calnolor.framework.core.business.database.UserProfile;
import com.calnolor.framework.core.business.database.UserProfileDao;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.callback.CallbackManager;
import com.calnolor.framework.core.util.callback.CallbackType;
import com.calnolor.framework.core.util.callback.IGlobalCallback;
import com.calnolor.player.util.FrameWorkLogger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料管理
 */
public class PersonInfoManagerDelegate extends FrameWorkDelegate implements View.OnClickListener {
    private static final String TAG = PersonInfoManagerDelegate.class.getSimpleName();
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private RelativeLayout rlHead;
    private CircleImageView imgHead;
    private LinearLayout layItem1;
    private AppCompatTextView txtItem1;
    private LinearLayout layItem2;
    private AppCompatTextView txtItem2;
    private LinearLayout layItem3;
    private AppCompatTextView txtItem3;
    private LinearLayout layItem4;
    private AppCompatTextView txtItem4;
    private LinearLayout layItem5;
    private AppCompatTextView txtItem5;
    private LinearLayout layItem6;
    private AppCompatTextView txtItem6;
    /**
     * Bottom sheet for picking a gender, rebuilt by each changeSex call. Its three buttons report
     * to onClick, which cancels this dialog after acting.
     */
    private AlertDialog dialog;
    /**
     * Set to true only when checkTipPhonePermission has to ask for storage permissions.
     * checkPhonePermission, run on the next visible pass, resets it to false and continues the
     * avatar flow if both permissions are now granted.
     */
    private boolean requestPermissions = false;
    /**
     * While true, onLoadVisibleData redraws every row from the database. The crop callback sets it
     * to false, and the refresh after a successful upload sets it back to true.
     */
    private boolean isNotGoHead = true;

    /**
     * Path of the cropped image being uploaded. The success handler deletes that file and resets
     * this to an empty string; failure and error leave both as they are.
     */
    private String tempImageFilePath = "";
    /**
     * Progress dialog shown during the avatar upload. The success, failure and error handlers each
     * dismiss it if it is still showing.
     */
    private Dialog tipDialog;


    @Override
    public Object setLayout() {
        return R.layout.delegate_person_info_manager;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initView();
    }

    private void initView() {
        // Must run first: initStatusView and initListener read the view fields assigned here and
        // would throw a NullPointerException on unassigned fields.
        initFindView();
        initStatusView();
        initListener();
        setTitle();
    }

    /**
     * 设置状态栏的高度
     */
    private void initStatusView() {
        // Gives the spacer view the status bar's height, so the title bar is drawn below the
        // system status bar.
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = mRootView.findViewById(R.id.lay_back);
        txtTitle = mRootView.findViewById(R.id.txt_title);
        rlHead = mRootView.findViewById(R.id.rl_head);
        imgHead = mRootView.findViewById(R.id.img_head);
        layItem1 = mRootView.findViewById(R.id.lay_item_1);
        txtItem1 = mRootView.findViewById(R.id.txt_item_1);
        layItem2 = mRootView.findViewById(R.id.lay_item_2);
        txtItem2 = mRootView.findViewById(R.id.txt_item_2);
        layItem3 = mRootView.findViewById(R.id.lay_item_3);
        txtItem3 = mRootView.findViewById(R.id.txt_item_3);
        layItem4 = mRootView.findViewById(R.id.lay_item_4);
        txtItem4 = mRootView.findViewById(R.id.txt_item_4);
        layItem5 = mRootView.findViewById(R.id.lay_item_5);
        txtItem5 = mRootView.findViewById(R.id.txt_item_5);
        layItem6 = mRootView.findViewById(R.id.lay_item_6);
        txtItem6 = mRootView.findViewById(R.id.txt_item_6);
    }

    private void setTitle() {
        txtTitle.setText("个人资料管理");
    }


    private void initListener() {
        layBack.setOnClickListener(this);
        rlHead.setOnClickListener(this);
        layItem1.setOnClickListener(this);
        layItem2.setOnClickListener(this);
        layItem3.setOnClickListener(this);
        layItem4.setOnClickListener(this);
        layItem5.setOnClickListener(this);
        layItem6.setOnClickListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every return to this screen, including back from the editor screens, so the rows
        // are refreshed each time.
        onLoadVisibleData();

    }

    private void onLoadVisibleData() {
        // Skipped while an avatar upload is pending, so the old stored avatar and fields are not
        // drawn over the newly cropped picture.
        if (isNotGoHead) {
            setUserData();
        }
        // Acts only after a permission request made by the avatar flow; otherwise it does nothing.
        checkPhonePermission(mActivity);
        updateUserInfo();
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // The map stays empty, but it is still passed through the signing helper, whose output
        // forms the whole query string of the request.
        Map<String, String> param = new HashMap(16);
        String signedQuery = Md5Util.getRequestSignUrl(param);
        RestClient.builder()
                .url("/portal/account/detail?" + signedQuery)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a res value of "9007" overwrites rows 3–5 (mobile, mail, area)
                            // from the response's obj. This path never writes to the database. A
                            // JSONException is only printed.
                            if ("9007".equals(jsonObject.optString("res"))) {
                                txtItem3.setText(jsonObject.optJSONObject("obj").optString("mobile"));
                                txtItem4.setText(jsonObject.optJSONObject("obj").optString("mail"));
                                txtItem5.setText(jsonObject.optJSONObject("obj").optString("area"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 设置用户的数据
     */
    private void setUserData() {
        // Looks up profiles whose Mobile_phone equals the sign-in id and uses the first match. An
        // empty result leaves every label unchanged.
        List<UserProfile> list_user_profile = DatabaseManager.getInstance().getDao().queryBuilder()
                .where(UserProfileDao.Properties.Mobile_phone.eq(AccountManager.getSignUserId()))
                .list();
        FrameWorkLogger.d(TAG, "---------->" + list_user_profile.size());
        if (!Utils.collectionIsEmpty(list_user_profile)) {
            UserProfile userProfile = list_user_profile.get(0);
            txtItem1.setText(userProfile.getName());
            // Any value other than "1" counts as female. For example, "1" shows male, while "0",
            // "2" or null all show female.
            if ("0".equals(userProfile.getGender()) || !"1".equals(userProfile.getGender())) {
                txtItem2.setText("女");
            } else {
                txtItem2.setText("男");
            }
            txtItem3.setText(userProfile.getMobile_phone());
            // A stored "0" means the field is empty, so the label keeps its current text. For the
            // avatar, both "0" and "" skip the image load.
            if (!"0".equals(userProfile.getEmail())) {
                txtItem4.setText(userProfile.getEmail());
            }

            if (!"0".equals(userProfile.getAddress())) {
                txtItem5.setText(userProfile.getAddress());
            }

            if (!"0".equals(userProfile.getAvatar()) &&
                    !"".equals(userProfile.getAvatar())) {
                GlideUtils.loadBitmap(mActivity, imgHead, userProfile.getAvatar());
            }
        }
    }

    /**
     * 更新个人资料，完成之后去请求接口获取用户信息，并且更新数据库个人信息
     */
    private void getPersonInfoToUpdateUI() {
        // Posts event code 4098 on the bus before the request is sent, whatever the request's
        // outcome turns out to be.
        RxBus.getDefault().post(new Event(4098));
        Map<String, String> param = new HashMap(16);
        String signedQuery = Md5Util.getRequestSignUrl(param);
        RestClient.builder()
                .url("/portal/account/detail?" + signedQuery)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.d(TAG, "--------->response  " + response);
                        UserProfileBean obj = FrameWorkCore.getJsonObject(response, UserProfileBean.class);
                        if (obj != null && 9007 == obj.getRes() && obj.getObj() != null) {
                            // Clears the whole profile table before inserting, so it ends up
                            // holding only the signed-in user's fresh row. The mobile phone and
                            // token come from AccountManager, not from the response. The userId is
                            // parsed with Long.valueOf.
                            DatabaseManager.getInstance().getDao().deleteAll();
                            UserProfile userProfile = new UserProfile(
                                    Long.valueOf(obj.getObj().getUserId()),
                                    obj.getObj().getSname(),
                                    obj.getObj().getUploadfile(),
                                    obj.getObj().getSex(),
                                    AccountManager.getSignUserId(),
                                    obj.getObj().getArea(),
                                    obj.getObj().getMail(),
                                    AccountManager.getToken());
                            DatabaseManager.getInstance().getDao().insert(userProfile);
                            // Reads the new row back to redraw the screen, including the new
                            // avatar. The flag is then reset, so later visible passes redraw from
                            // the database again.
                            setUserData();
                            isNotGoHead = true;
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 修改性别
     */
    private void changeSex() {
        // Reuses the camera-choice panel layout. Its take and native buttons are relabelled male
        // and female, and their clicks go to onClick, which maps them to modifySex(1) and
        // modifySex(0).
        dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            //选择替换视图
            window.setContentView(com.calnolor.framework.core.R.layout.dialog_camera_panel);
            window.setGravity(Gravity.BOTTOM);
            //从底部弹出
            window.setWindowAnimations(com.calnolor.framework.core.R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning the flags replaces any flags the window already had, leaving only the
            // dim-behind flag so the 0.5 dim amount applies.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);

            AppCompatButton btnCancel = window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_cancel);
            AppCompatButton btnTake = window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_take);
            AppCompatButton btnNative = window.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native);
            btnTake.setText("男");
            btnNative.setText("女");
            btnCancel.setOnClickListener(this);
            btnTake.setOnClickListener(this);
            btnNative.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // One dispatcher handles both the page rows and the gender sheet buttons. The sheet's ids
        // come from the core module's R class, not this module's.
        int id = v.getId();
        if (id == R.id.lay_back) {
            getSupportDelegate().pop();
        } else if (id == R.id.rl_head) {
            amendUserHead();
        } else if (id == R.id.lay_item_1) {
            ModifyNickNameDelegate modifyNickNameDelegate = new ModifyNickNameDelegate();
            Bundle args = new Bundle();
            // The current label text, trimmed, is passed under a key to the nickname editor, which
            // is started with request code 2. The email and address rows follow the same pattern.
            args.putString("sname", txtItem1.getText().toString().trim());
            modifyNickNameDelegate.putNewBundle(args);
            start(modifyNickNameDelegate,2);
        } else if (id == R.id.lay_item_2) {
            changeSex();
        } else if (id == R.id.lay_item_3) {
        } else if (id == R.id.lay_item_4) {
            ModifyEmailDelegate modifyEmailDelegate = new ModifyEmailDelegate();
            Bundle args = new Bundle();
            args.putString("email", txtItem4.getText().toString().trim());
            modifyEmailDelegate.putNewBundle(args);
            start(modifyEmailDelegate,2);
        } else if (id == R.id.lay_item_5) {
            ModifyAddressDelegate modifyAddressDelegate = new ModifyAddressDelegate();
            Bundle args = new Bundle();
            args.putString("address", txtItem5.getText().toString().trim());
            modifyAddressDelegate.putNewBundle(args);
            start(modifyAddressDelegate,2);
        } else if (id == R.id.lay_item_6) {
            // The password editor gets no arguments and is started through the support delegate
            // without a request code.
            getSupportDelegate().start(new ModifyPasswordDelegate());
        } else if (id == com.calnolor.framework.core.R.id.photodialog_btn_cancel) {
            dialog.cancel();
        } else if (id == com.calnolor.framework.core.R.id.photodialog_btn_take) {
            //更改当前性别为男
            modifySex(1);
            dialog.cancel();
        } else if (id == com.calnolor.framework.core.R.id.photodialog_btn_native) {
            //更改当前性别为女
            modifySex(0);
            dialog.cancel();
        }
    }


    /**
     * 修改头像
     **/
    private void amendUserHead() {
        // Permissions are checked before the crop callback is registered. A new ON_CROP callback
        // is added on every click of the avatar row.
        checkTipPhonePermission(mActivity);
        CallbackManager.getInstance()
                .addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                    @Override
                    public void executeCallback(@Nullable Uri args) {
                        FrameWorkLogger.d(TAG, "------->args    " + args);
                        // A null Uri means there is no cropped image, so nothing is uploaded and
                        // the flag keeps its value.
                        if (args != null) {
                            // Stops onSupportVisible from re-applying the stored avatar while the
                            // upload is in progress (a crop given up never gets here).
                            isNotGoHead = false;
                            // The path is kept in a field so the success handler can delete the
                            // temporary file after the upload.
                            tempImageFilePath = args.getPath();
                            try {
                                // A new progress dialog is created for each upload and shown only
                                // if it is not already showing.
                                tipDialog = DialogUtils.creatRequestDialog(getContext());
                                if (!tipDialog.isShowing()) {
                                    tipDialog.show();
                                }
                                RestClient.builder()
                                        .url("/portal/account/headerImage")
                                        .file(args.getPath())
                                        .success(new ISuccess() {
                                            @Override
                                            public void onSuccess(String response) {
                                                if (tipDialog.isShowing()) {
                                                    tipDialog.dismiss();
                                                }
                                                // Only the success path deletes the local crop and
                                                // then triggers getPersonInfoToUpdateUI, which
                                                // stores the server's new avatar and redraws it.
                                                File file = new File(tempImageFilePath);
                                                file.delete();
                                                tempImageFilePath = "";
                                                getPersonInfoToUpdateUI();
                                            }
                                        })
                                        .failure(new IFailure() {
                                            @Override
                                            public void onFailure() {
                                                // On failure the dialog closes, but
                                                // tempImageFilePath and isNotGoHead are left
                                                // untouched.
                                                if (tipDialog.isShowing()) {
                                                    tipDialog.dismiss();
                                                }
                                            }
                                        })
                                        .error(new IError() {
                                            @Override
                                            public void onError(int code, String msg) {
                                                if (tipDialog.isShowing()) {
                                                    tipDialog.dismiss();
                                                }
                                            }
                                        })
                                        .build()
                                        .encode_upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * 第一次进入先检查是否有该权限
     *
     * @param activity
     */
    private void checkPhonePermission(FragmentActivity activity) {
        // Runs only on API 23 and above after a request from checkTipPhonePermission. The flag is
        // reset first, so each request leads to at most one retry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermissions) {
            requestPermissions = false;
            int write_permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read_permission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();

            if (write_permission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (read_permission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Continues to startCameraWithCheck only if both storage permissions are now granted;
            // otherwise the attempt ends here.
            if (permissions.isEmpty()) {
                startCameraWithCheck();
            }
        }
    }

    /***
     * 打开更换头像提示框之前先检查权限
     * @param activity
     */
    private void checkTipPhonePermission(FragmentActivity activity) {
        if (activity != null) {
            // Runtime permission checks apply only from API 23 on. On older versions the code goes
            // straight to startCameraWithCheck.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int write_permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int read_permission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                List<String> permissions = new ArrayList<String>();

                if (write_permission != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (read_permission != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (!permissions.isEmpty()) {
                    // Asks for both storage permissions with request code 0, even if only one is
                    // missing. The flag lets the next onLoadVisibleData call re-check and
                    // continue.
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    requestPermissions = true;
                } else {
                    startCameraWithCheck();
                }
            } else {
                startCameraWithCheck();
            }
        }
    }

    /**
     * 更改性别接口
     *
     * @param sexType 0：女  1：男
     */
    public void modifySex(final int sexType) {
        // The update endpoint reads modifyType "2" together with the sex value. For example,
        // sexType 1 sends sex=1, and the parameters are signed into the query string.
        Map<String, String> params = new HashMap(16);
        params.put("modifyType", "2");
        params.put("sex", URLEncoder.encode(sexType + ""));
        String signedQuery = Md5Util.getRequestSignUrl(params);
        RestClient.builder()
                .url("/portal/account/update?" + signedQuery)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        FrameWorkLogger.json(TAG, response);
                        ModifyNameBean modifyNameBean = FrameWorkCore.getJsonObject(response, ModifyNameBean.class);
                        if (modifyNameBean != null) {
                            // The server's message is shown as a toast whenever the response
                            // parses, whether or not the update succeeded.
                            ToastUtils.showShort(modifyNameBean.getResMsg());
                            // 9009 is the success code of the update endpoint; only then do the
                            // label and the stored profile change, so a failed request leaves the
                            // old gender shown.
                            if (9009 == modifyNameBean.getRes()) {
                                // Takes the first stored profile matching the sign-in id and saves
                                // the gender as "1" or "0". setUserData reads these same values
                                // back, showing male only for "1".
                                UserProfile user = DatabaseManager.getInstance().getDao().queryBuilder()
                                        .where(UserProfileDao.Properties.Mobile_phone.eq(AccountManager.getSignUserId()))
                                        .list().get(0);
                                user.setGender(sexType + "");
                                DatabaseManager.getInstance().getDao().update(user);
                                if (sexType == 1) {
                                    txtItem2.setText("男");
                                } else {
                                    txtItem2.setText("女");
                                }
                            }
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 此页面不处理投递的任务
     */
    @Override
    public void post(Runnable runnable) {
    }
}
