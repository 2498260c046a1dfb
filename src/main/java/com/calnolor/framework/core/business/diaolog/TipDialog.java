/*
 * Centered confirmation dialog that shows a title and a message given at construction and reports
 * a sure or cancel tap to an OnDialogClickListener. onCreate inflates the layout, sets the window
 * width to 80% of the screen, then fills the texts and binds the two button rows. Clicks only
 * notify the listener, and closing the dialog is left to it, apart from a tap outside, which
 * cancels it.
 */
package com.calnolor.framework.core.business.diaolog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.listener.OnDialogClickListener;

/**
 * Description: 提示对话框
 */

public class TipDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "TipDialog";
    private Context mContext;
    /**
     * These are read only once, when initView writes them into the text views, so later changes to
     * these fields do not update a dialog already shown.
     */
    private String tipTitle, tipContent;
    private OnDialogClickListener mOnDialogClickListener;

    public TipDialog(@NonNull Context context, String tipTitle, String tipContent, OnDialogClickListener onDialogClickListener) {
        super(context, R.style.MyCustomDialog);
        this.mContext = context;
        this.tipTitle = tipTitle;
        this.tipContent = tipContent;
        this.mOnDialogClickListener = onDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is 80% of the display width in pixels, truncated to an int. A 1080 px screen
        // gives 864 px, and 1081 px also gives 864 because 864.8 is cut down.
        lp.width = (int)(mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        win.setAttributes(lp);
        // An outside tap cancels the dialog without calling either listener method.
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        AppCompatTextView txtTipTitle = (AppCompatTextView) findViewById(R.id.txt_tip_title);
        AppCompatTextView txtTipContent = (AppCompatTextView) findViewById(R.id.txt_tip_content);
        LinearLayout laySure = (LinearLayout) findViewById(R.id.lay_sure);
        LinearLayout layCancel = (LinearLayout) findViewById(R.id.lay_cancel);
        AppCompatTextView txtSure = (AppCompatTextView) findViewById(R.id.txt_sure);
        AppCompatTextView txtCancel = (AppCompatTextView) findViewById(R.id.txt_cancel);

        txtTipTitle.setText(tipTitle);
        txtTipContent.setText(tipContent);

        // The clickable targets are the row layouts, not the text views inside them, so a tap
        // anywhere on a row counts.
        laySure.setOnClickListener(this);
        layCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lay_sure) {
            //确定
            mOnDialogClickListener.onSure();

        } else if (id == R.id.lay_cancel) {
            //取消
            mOnDialogClickListener.onCancel();

        }
    }

}
