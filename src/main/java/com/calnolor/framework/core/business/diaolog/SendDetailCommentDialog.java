/*
 * Shows a bottom-anchored input sheet for replying to a comment. Its hint names the comment being
 * replied to, and it adds a delayed keyboard open, a live character counter and cancel/confirm
 * buttons that report to the listener. onCreate inflates the layout, styles the window, and then
 * initView wires the views and builds the hint from commentName. Clicks only notify the listener,
 * and dismissal is left to it.
 */
package com.calnolor.framework.core.business.diaolog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 回复发表窗口
 */

public class SendDetailCommentDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "SendDetailCommentDialog";
    private EditText edtContent;
    private ImageView imgCancel, imgSure;
    private Context mContext;
    private OnBtnClickListener mOnBtnClickListener;
    private TextView txtInput, txtSum;
    /**
     * Holds the name of the comment author. initView rewrites it in place with the reply prefix,
     * so once the dialog is built it holds the hint text rather than the bare name.
     */
    private String commentName;

    public SendDetailCommentDialog(@NonNull Context context, String commentName, OnBtnClickListener onBtnClickListener) {
        // R.style.MyDetailDialog sets the theme. The context is kept for opening the keyboard from
        // the Timer task.
        super(context, R.style.MyDetailDialog);
        this.commentName = commentName;
        this.mContext = context;
        this.mOnBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_comment_input_dialog);
        initDialogStyle();
        initView();
    }

    /**
     * 初始化Dialog的样式
     */
    private void initDialogStyle() {
        Window window = this.getWindow();
        // getWindow may return null on a Dialog, so in that case the styling is skipped rather
        // than dereferencing null.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void initView() {
        edtContent = (EditText) findViewById(R.id.edt_detail_content);
        imgCancel = (ImageView) findViewById(R.id.img_detail_cancel);
        imgSure = (ImageView) findViewById(R.id.img_detail_sure);
        txtInput = (TextView) findViewById(R.id.txt_detail_input);
        txtSum = (TextView) findViewById(R.id.txt_detail_sum);

        edtContent.setFocusable(true);
        edtContent.setFocusableInTouchMode(true);
        edtContent.requestFocus();

        // The reply prefix is added only for a non-empty name: a name "A" becomes "回复A", while
        // null or "" is left unchanged.
        if (commentName != null && !commentName.equals("")) {
            commentName = "回复" + commentName;
        }
        // The hint is built from commentName; a null name gives an empty hint.
        SpannableString ss = new SpannableString(Utils.checkValue(commentName));
        // The hint shows only while the field is empty and is never part of the submitted text.
        edtContent.setHint(ss);
        Timer timer = new Timer();
        // A 200 ms Timer delay before opening the keyboard lets the focus request above be made
        // first. The call runs on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Utils.openInputIM(mContext, edtContent);
            }
        }, 200);

        imgCancel.setOnClickListener(this);
        imgSure.setOnClickListener(this);

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint({"SetTextI18n", "ResourceAsColor"})
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After 12 typed characters, txtInput shows "12" and txtSum shows "/300"; clearing
                // the field shows "0".
                txtInput.setText(s.length() > 0 ? (s.length() + "") : "0");
                txtSum.setText("/" + 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 响应点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_detail_cancel) {
            mOnBtnClickListener.onCancel();

        } else if (id == R.id.img_detail_sure) {
            // onSure receives the value Utils.checkValue returns for the typed text.
            String content = Utils.checkValue(edtContent.getText().toString());
            mOnBtnClickListener.onSure(content);

        }

    }

}
