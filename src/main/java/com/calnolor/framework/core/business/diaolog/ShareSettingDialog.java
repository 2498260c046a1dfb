/*
 * Share sheet that fetches share metadata from the server when created. On a platform tap it
 * checks that the matching app is installed and hands a web link card to Umeng's ShareAction.
 * loadData fills the URL, title, description and image fields asynchronously, so a tap before the
 * reply arrives, or after a failed request, shares the initial empty strings. The listener's
 * onSure serves as a message channel for install prompts and share results, while onCancel fires
 * only from the close icon. The context must be an Activity because shareContent casts it.
 */
package com.calnolor.framework.core.business.diaolog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.file.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 分享对话框
 */

public class ShareSettingDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ShareSettingDialog";
    private LinearLayout layWX, layWXFriend, layQQ, layQQSpace, layWB;
    private AppCompatImageView imgClose;
    private OnBtnClickListener mOnBtnClickListener;
    private Context context;
    /**
     * These four fields start empty and are written only by the success callback in loadData; each
     * share method reads them at tap time.
     */
    private String shareURL = "";
    private String text = "";
    private String title = "";
    private String shareImageURL = "";

    public ShareSettingDialog(@NonNull Context context, OnBtnClickListener onBtnClickListener) {
        super(context, R.style.MyCustomDialog);
        this.context = context;
        this.mOnBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_share);
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        // Clearing the decor view padding lets the full-width sheet reach the screen edges, and
        // the background is then set from a colour resource.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setBackgroundDrawableResource(R.color.sys_background);
        win.setAttributes(lp);
    }

    private void initView() {
        initFindView();
        initListener();
        // The request is sent each time onCreate runs, after the views and listeners exist, so
        // buttons respond while it is still pending.
        loadData();
    }

    private void initFindView() {
        layWX = (LinearLayout) findViewById(R.id.lay_wx);
        layWXFriend = (LinearLayout) findViewById(R.id.lay_wx_friend);
        layQQ = (LinearLayout) findViewById(R.id.lay_qq);
        layQQSpace = (LinearLayout) findViewById(R.id.lay_qq_space);
        layWB = (LinearLayout) findViewById(R.id.lay_wb);
        imgClose = (AppCompatImageView) findViewById(R.id.img_close);
    }

    private void initListener() {
        layWX.setOnClickListener(this);
        layWXFriend.setOnClickListener(this);
        layQQ.setOnClickListener(this);
        layQQSpace.setOnClickListener(this);
        layWB.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    private void loadData() {
        RestClient.builder()
                .url("/portal/resources/v1/appShare.jsp")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            // optString returns an empty string for a missing key, so a partial
                            // reply leaves that field empty instead of failing. Malformed JSON is
                            // only logged and leaves the previous values in place.
                            shareURL = data.optString("shareURL");
                            title = data.optString("shareTitle");
                            text = data.optString("shareDesc");
                            shareImageURL = data.optString("shareImageURL");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .post();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.lay_wx) {
            //微信
            weiXin();
        } else if (id == R.id.lay_wx_friend) {
            //微信朋友圈
            weiXinCircle();

        } else if (id == R.id.lay_qq) {
            //QQ
            qq();

        } else if (id == R.id.lay_qq_space) {
            //QQ空间
            qqZone();
        } else if (id == R.id.lay_wb) {
            //新浪
            siNa();

        } else if (id == R.id.img_close) {
            mOnBtnClickListener.onCancel();
        }
    }

    private void weiXin() {
        // Every share method has the same shape: if the app check in Utils passes, share to that
        // platform; otherwise send an install-first message through onSure, not onCancel.
        if (Utils.isWeixinAvilible(context)) {
            shareContent(context, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.WEIXIN);
        } else {
            mOnBtnClickListener.onSure("请先安装微信");
        }
    }

    private void weiXinCircle() {
        if (Utils.isWeixinAvilible(context)) {
            shareContent(context, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            mOnBtnClickListener.onSure("请先安装微信");
        }
    }

    private void qq() {
        if (Utils.isQQClientAvailable(context)) {
            shareContent(context, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.QQ);
        } else {
            mOnBtnClickListener.onSure("请先安装QQ");
        }
    }

    private void qqZone() {
        if (Utils.isQQClientAvailable(context)) {
            shareContent(context, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.QZONE);
        } else {
            mOnBtnClickListener.onSure("请先安装QQ");
        }
    }

    private void siNa() {
        if (Utils.isWeiboAvilible(context)) {
            shareContent(context, shareURL, title, title, shareImageURL, R.mipmap.logo, SHARE_MEDIA.SINA);
        } else {
            mOnBtnClickListener.onSure("请先安装微博");
        }
    }

    private void shareContent(Context context,
                              String url, String title, String content,
                              String imgUrl, int resImg,
                              SHARE_MEDIA sHARE_MEDIA) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(content);
        // The thumbnail is chosen in order. An empty imgUrl uses the bundled logo resource.
        // Otherwise the bitmap from FileUtil.getBitmap is used, and only when that returns null is
        // the image at imgUrl used instead.
        if (TextUtils.isEmpty(imgUrl)) {
            web.setThumb(new UMImage(context, resImg));
        }else {
            Bitmap bitmap = FileUtil.getBitmap();
            if (bitmap == null) {
                web.setThumb(new UMImage(context, imgUrl));
            } else {
                web.setThumb(new UMImage(context, bitmap));
            }
        }
        // ShareAction needs an Activity, so a context of any other kind throws ClassCastException
        // here. The outcome is delivered to umShareListener.
        new ShareAction((Activity) context).setPlatform(sHARE_MEDIA).withMedia(web)
                .setCallback(umShareListener).share();

    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Results are matched by enum name: a WEIXIN_FAVORITE result reports a
            // saved-to-favourites message, and every other platform reports a share-success
            // message.
            if ("WEIXIN_FAVORITE".equals(share_media.name())) {
                mOnBtnClickListener.onSure("收藏成功");

            } else {
                mOnBtnClickListener.onSure("分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Errors and cancellations are also sent through onSure as text, so the listener sees
            // them as messages rather than through onCancel.
            mOnBtnClickListener.onSure("分享失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            mOnBtnClickListener.onSure("分享取消");
        }

    };

}
