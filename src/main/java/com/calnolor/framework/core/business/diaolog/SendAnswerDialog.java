/*
 * Shows a bottom-anchored, full-width input sheet for writing an answer. It opens the soft
 * keyboard shortly after being built, keeps a live character counter and reports the outcome
 * through the listener passed at construction. onCreate inflates the layout, sizes the window and
 * then wires the views, so the views exist only after the dialog is first shown. Cancel calls
 * onCancel and confirm passes the typed text to onSure. Neither click dismisses the dialog here,
 * so the listener decides what happens next.
 */
package com.calnolor.framework.core.business.diaolog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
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
 * Description: 回答发表窗口
 */

public class SendAnswerDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "SendAnswerDialog";
    private EditText edtContent;
    private ImageView imgCancel, imgSure;
    private Context mContext;
    private TextView txtInput, txtSum;
    private OnBtnClickListener mOnBtnClickListener;

    public SendAnswerDialog(@NonNull Context context, OnBtnClickListener onBtnClickListener) {
        // R.style.MyDialog supplies the dialog theme. The context is kept for the keyboard call
        // made in initView.
        super(context, R.style.MyDialog);
        this.mContext = context;
        this.mOnBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_answer_send);
        initDialogStyle();
        // initView must run after setContentView because findViewById searches the inflated
        // layout; before that, every lookup would return null.
        initView();

    }

    /**
     * 初始化样式
     */
    private void initDialogStyle() {
        Window win = getWindow();
        // Gravity BOTTOM, together with MATCH_PARENT width and WRAP_CONTENT height, pins the sheet
        // to the bottom edge at the height of its content.
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // A touch outside the sheet cancels the dialog without calling the listener.
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        edtContent = (EditText) findViewById(R.id.edt_content);
        imgCancel = (ImageView) findViewById(R.id.img_cancel);
        imgSure = (ImageView) findViewById(R.id.img_sure);
        txtInput = (TextView) findViewById(R.id.txt_input);
        txtSum = (TextView) findViewById(R.id.txt_sum);

        edtContent.setFocusable(true);
        edtContent.setFocusableInTouchMode(true);
        edtContent.requestFocus();
        // The keyboard is opened after a 200 ms delay on the Timer's own thread, so the focus
        // request above is made before the input method is asked to show.
        Timer timer = new Timer();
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
                // The counter updates on each edit. Typing "hello" sets txtInput to "5" and txtSum
                // to "/300", and an emptied field shows "0".
                txtInput.setText(s.length() > 0 ? (s.length() + "") : "0");
                txtSum.setText("/" + 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_cancel) {
            //取消
            mOnBtnClickListener.onCancel();

        } else if (id == R.id.img_sure) {
            //确定
            String content = Utils.checkValue(edtContent.getText().toString());
            mOnBtnClickListener.onSure(content);

        }

    }

}
