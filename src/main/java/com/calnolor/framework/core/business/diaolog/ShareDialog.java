/*
 * Bottom share sheet that turns each of seven target buttons into a numeric code sent through
 * onSure, and turns the cancel row into onCancel. onCreate inflates the layout, sizes the window
 * full-width at the bottom, and then registers this dialog as the click handler for all eight
 * views. The dialog itself neither shares anything nor dismisses itself; the listener maps each
 * code to an action.
 */
package com.calnolor.framework.core.business.diaolog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;

/**
 * Description: 分享对话框
 */

public class ShareDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ShareDialog";
    private TextView txtWX, txtPYQ, txtQQHY, txtQQKJ, txtZTDX, txtYJMS, txtJB;
    private LinearLayout layCancel;
    private Context mContext;
    private OnBtnClickListener mOnBtnClickListener;

    public ShareDialog(@NonNull Context context, OnBtnClickListener onBtnClickListener) {
        // No theme id is passed, so the platform's default dialog theme applies.
        super(context);
        this.mContext = context;
        this.mOnBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // A touch outside the sheet cancels the dialog without reaching the listener.
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        txtWX = (TextView) findViewById(R.id.txt_wx);
        txtPYQ = (TextView) findViewById(R.id.txt_pyq);
        txtQQHY = (TextView) findViewById(R.id.txt_qq_hy);
        txtQQKJ = (TextView) findViewById(R.id.txt_qq_kj);
        txtZTDX = (TextView) findViewById(R.id.txt_zt_dx);
        txtYJMS = (TextView) findViewById(R.id.txt_yj_ms);
        txtJB = (TextView) findViewById(R.id.txt_jb);
        layCancel = (LinearLayout) findViewById(R.id.lay_cancel);

        // Every button shares this one handler, which tells them apart by view id in onClick.
        txtWX.setOnClickListener(this);
        txtPYQ.setOnClickListener(this);
        txtQQHY.setOnClickListener(this);
        txtQQKJ.setOnClickListener(this);
        txtZTDX.setOnClickListener(this);
        txtYJMS.setOnClickListener(this);
        txtJB.setOnClickListener(this);
        layCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Codes follow button order, from "1" for txt_wx through "7" for txt_jb. Callers must keep
        // their own mapping in step with this chain, because an unmatched id does nothing.
        int id = view.getId();
        if (id == R.id.txt_wx) {
            mOnBtnClickListener.onSure("1");

        } else if (id == R.id.txt_pyq) {
            mOnBtnClickListener.onSure("2");

        } else if (id == R.id.txt_qq_hy) {
            mOnBtnClickListener.onSure("3");

        } else if (id == R.id.txt_qq_kj) {
            mOnBtnClickListener.onSure("4");

        } else if (id == R.id.txt_zt_dx) {
            mOnBtnClickListener.onSure("5");

        } else if (id == R.id.txt_yj_ms) {
            mOnBtnClickListener.onSure("6");

        } else if (id == R.id.txt_jb) {
            mOnBtnClickListener.onSure("7");
            
        } else if (id == R.id.lay_cancel) {
            mOnBtnClickListener.onCancel();

        }
    }

}
