/*
 * Centered error dialog: it shows the message passed to the constructor and closes when the
 * confirm area is tapped or the user touches outside it. The layout is inflated in onCreate, so
 * the window sizing and the view binding both run only once the dialog is first shown.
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

/**
 * Description: 异常提示对话框，显示一条出错信息，点确定关闭
 */

public class ExceptionErrorDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ExceptionErrorDialog";
    private Context mContext;
    private String errorMessage;

    public ExceptionErrorDialog(@NonNull Context context, String errorMessage) {
        // The dialog's look comes from the MyCustomDialog style. The window size is then set in
        // code.
        super(context, R.style.MyCustomDialog);
        this.mContext = context;
        this.errorMessage = errorMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls return null
        // without it.
        setContentView(R.layout.dialog_exception_error);
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width is 80% of the screen's pixel width, truncated to an int: a 1080 px wide screen
        // gives 864 px.
        lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        win.setAttributes(lp);
        // Touching outside the dialog closes it, just as the confirm tap does.
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        TextView txtErrorMsg = (TextView) findViewById(R.id.txt_error_msg);
        LinearLayout laySure = (LinearLayout) findViewById(R.id.lay_sure);
        // The text is set once, when the dialog is first created. Changing errorMessage afterwards
        // would not update the view.
        txtErrorMsg.setText(errorMessage);
        laySure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm layout is registered with this listener, so any other id is ignored.
        if (view.getId() == R.id.lay_sure) {
            dismiss();
        }
    }

}
