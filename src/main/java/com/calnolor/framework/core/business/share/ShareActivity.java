/*
 * Shows a share sheet that reads a link, title, text, image URL and caller tag from the launching
 * intent, then sends a web share through ShareUtils to the chosen SHARE_MEDIA target. Each target
 * button first checks that the matching client app is installed. If it is, the button calls the
 * static ShareListener's doReport and then shares; if not, it shows a toast instead. The font-size
 * and QR buttons do not share: they set RESULTCODE_FONT or RESULTCODE_QR and finish, so the caller
 * acts on the result. Umeng page timing brackets each visible period, and share results are
 * forwarded to UMShareAPI.
 */
package com.calnolor.framework.core.business.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.uMengThirdParty.ShareUtils;
import com.calnolor.framework.core.business.util.Utils;

public class ShareActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";
    private LinearLayout blank, layImg, lin2, cancel;
    private TextView pyq, qqfriend, qqzone, wx, sina, qrShare, fontsize;
    private ImageView imgShare;
    /**
     * Defaults to empty; initData replaces it with the intent value, with every "https" turned
     * into "http".
     */
    public String shareURL = "";
    public String text = "";
    public String title = "";
    public String shareImageURL = "";
    public static final int RESULTCODE_FONT = 1;
    public static final int RESULTCODE_WX = 2;
    public static final int RESULTCODE_QR = 3;
    /**
     * getStringExtra sets this to null when the extra is absent; only the value "setting" changes
     * the layout.
     */
    private String from = "0";
    /**
     * Static: set by the caller just before it opens this activity, cleared when it is destroyed.
     */
    private static ShareListener mShareListener;

    /**
     * Called once per share that reaches ShareUtils, just before the share is launched.
     */
    public interface ShareListener {
        void doReport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        Utils.openDynamicPermissions(this, 0);

        // initData must run before initView, because initView reads from to decide whether to hide
        // the font-size button.
        initData();
        initView();
    }

    private void initData() {
        try {
            shareURL = getIntent().getStringExtra("shareURL").replaceAll("https", "http");
            shareImageURL = getIntent().getStringExtra("shareImageURL");
            title = getIntent().getStringExtra("title");
            text = getIntent().getStringExtra("text");
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        blank = findViewById(R.id.blank);
        layImg = findViewById(R.id.lay_img);
        imgShare = findViewById(R.id.qrimage);

        wx = findViewById(R.id.wx);
        pyq = findViewById(R.id.pyq);
        qqfriend = findViewById(R.id.qqfriend);
        qqzone = findViewById(R.id.qqzone);
        sina = findViewById(R.id.sina);
        fontsize = findViewById(R.id.fontsize);
        qrShare = findViewById(R.id.qrShare);
        cancel = findViewById(R.id.cancel);
        // Partly transparent backdrop; tapping it closes the sheet.
        blank.setAlpha(0.8f);

        try {
            lin2 = (LinearLayout) findViewById(R.id.lin2);
            // When opened with from "setting", the font-size option is made INVISIBLE, which keeps
            // its space in the row and stops it receiving taps.
            if ("setting".equals(from)) {
                fontsize.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }

        initListener();
    }

    private void initListener() {
        blank.setOnClickListener(this);
        wx.setOnClickListener(this);
        pyq.setOnClickListener(this);
        qqfriend.setOnClickListener(this);
        qqzone.setOnClickListener(this);
        sina.setOnClickListener(this);

        fontsize.setOnClickListener(this);
        qrShare.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Backdrop and cancel finish without setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (i == R.id.blank) {
            finish();
        } else if (i == R.id.wx) {
            weiXin();
        } else if (i == R.id.pyq) {
            weiXinCircle();
        } else if (i == R.id.qqfriend) {
            qq();
        } else if (i == R.id.qqzone) {
            QZone();
        } else if (i == R.id.sina) {
            Sina();
        } else if (i == R.id.qrShare) {
            // This branch and the font-size branch are the only ones that return a result code.
            setResult(RESULTCODE_QR);
            finish();
        } else if (i == R.id.fontsize) {
            setResult(RESULTCODE_FONT);
            finish();
        } else if (i == R.id.cancel) {
            finish();

        }
    }

    public void weiXin() {
        if (Utils.isWeixinAvilible(this)) {
            // The report goes out before shareWeb and only when the client is installed, so the
            // toast case never counts as a share.
            doreport();
            ShareUtils.shareWeb(this, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.WEIXIN);
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void weiXinCircle() {
        if (Utils.isWeixinAvilible(this)) {
            doreport();
            ShareUtils.shareWeb(this, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void qq() {

        if (Utils.isQQClientAvailable(this)) {
            doreport();
            ShareUtils.shareWeb(this, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.QQ);
        } else {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    public void QZone() {
        if (Utils.isQQClientAvailable(this)) {
            doreport();
            ShareUtils.shareWeb(this, shareURL, title, text, shareImageURL, R.mipmap.logo, SHARE_MEDIA.QZONE);
        } else {
            Toast.makeText(this, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    public void Sina() {
        if (Utils.isWeiboAvilible(this)) {
            doreport();
            ShareUtils.shareWeb(this, shareURL, title, title, shareImageURL, R.mipmap.logo, SHARE_MEDIA.SINA);
        } else {
            Toast.makeText(this, "请先安装微博", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to UMShareAPI so the share SDK can complete the share it started from
        // this activity and run its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces any earlier listener; because it is static, whichever ShareActivity instance runs
     * doreport next will use it.
     */
    public static void setShareListener(ShareListener mShareListener) {
        ShareActivity.mShareListener = mShareListener;
    }

    private void doreport() {
        if (mShareListener != null) {
            mShareListener.doReport();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so Umeng records the time this page is in front under
        // TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener set for one opening is not reported by a later one unless the caller sets it
        // again.
        mShareListener = null;
    }
}
