/*
 * Shows a centered, wrap-sized version update prompt built from values passed to the constructor,
 * and forwards button taps to an OnPromptListener. onCreate inflates the layout, styles the
 * window, then finds views, wires clicks and fills text, in that order. When updateType is "2" the
 * cancel button is hidden, leaving download and the close icon.
 */
package com.calnolor.framework.core.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.listener.OnPromptListener;

/**
 * <p>描述：UpdateDialog</p>
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "UpdateDialog";

    private OnPromptListener onPromptListener;
    //版本更新类型，为 "2"（强制更新）时隐藏取消按钮
    private String updateType;
    //版本名
    private String versionName;
    //版本描述
    private String versionDes;
    //版本号
    private String buildCode;
    //下载地址
    private String downloadUrl;

    //关闭
    private ImageView imgClose;
    //当前版本号
    private TextView txtVersion;
    //版本号
    private TextView txtBuild;
    //更新内容
    private TextView txtUpdateContent;
    //取消
    private LinearLayout layCancel;
    //立即下载
    private LinearLayout layDownload;


    public UpdateDialog(@NonNull Context context, String updateType, String versionName, String versionDes,
                        String buildCode, String downloadUrl, OnPromptListener onPromptListener) {
        // Only the dialog theme is applied here; the other values are stored until onCreate fills
        // the views.
        super(context, R.style.MyCustomDialog);
        this.updateType = updateType;
        this.versionName = versionName;
        this.versionDes = versionDes;
        this.buildCode = buildCode;
        this.downloadUrl = downloadUrl;
        this.onPromptListener = onPromptListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        // Both steps follow setContentView, because initView looks up views that exist only once
        // the layout is inflated.
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(R.color.sys_transparent);
            window.setAttributes(layoutParams);
        }
        // Touches outside the dialog do not cancel it; back-key cancelling is left at the Dialog
        // default.
        this.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        // Views must be found before listeners are set and text is loaded, since both later steps
        // use the fields set here.
        initFindView();
        initListener();
        loadData();
    }

    private void initFindView() {
        imgClose = findViewById(R.id.img_close);
        txtVersion = findViewById(R.id.txt_version);
        txtBuild = findViewById(R.id.txt_build);
        txtUpdateContent = findViewById(R.id.txt_update_content);
        layCancel = findViewById(R.id.lay_cancel);
        layDownload = findViewById(R.id.lay_download);
    }

    private void initListener() {
        imgClose.setOnClickListener(this);
        layCancel.setOnClickListener(this);
        layDownload.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void loadData() {
        // txtVersion shows buildCode and txtBuild shows versionName, each after a fixed label.
        txtVersion.setText("当前版本号：" + buildCode);
        txtBuild.setText("版本号：" + versionName);
        txtUpdateContent.setText(versionDes);

        // Only the exact string "2" hides cancel; null, empty or any other value shows both
        // buttons. In the "2" branch the download button keeps its layout visibility.
        if (!TextUtils.isEmpty(updateType) && "2".equals(updateType)) {
            layCancel.setVisibility(View.GONE);
        } else {
            layCancel.setVisibility(View.VISIBLE);
            layDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPromptListener must be non-null. The close icon and cancel both call onCancel, download
     * passes downloadUrl to onSure, and nothing here dismisses the dialog, so the listener decides
     * that.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_close) {
            onPromptListener.onCancel();
        } else if (i == R.id.lay_cancel) {
            onPromptListener.onCancel();
        } else if (i == R.id.lay_download) {
            onPromptListener.onSure(downloadUrl);
        }
    }

}
