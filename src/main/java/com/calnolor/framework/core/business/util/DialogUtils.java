/*
 * Builds three kinds of dialog: two loading dialogs that show an animated GIF, one of them with a
 * caption, and a confirmation dialog with a message. The loading dialogs are returned unshown, so
 * callers must call show() and later dismiss them, while creatDialog shows its dialog before
 * returning. Each one sizes its window as a fraction of the screen width and blocks dismissal by
 * touching outside.
 */
package com.calnolor.framework.core.business.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calnolor.framework.core.business.R;

public class DialogUtils {

    /**
     * 创建一个无文字的登录加载Dialog
     * @param context 上下文
     * @return 返回一个无文字的登录加载Dialog
     */
    public static Dialog creatRequestDialog(Context context){

        Dialog mLoad = new Dialog(context, R.style.CustomDialog);
        mLoad.setContentView(R.layout.pdialog_layout);
        // The window width is half the screen width in pixels, truncated; a 1080-pixel-wide screen
        // gives 540.
        mLoad.getWindow().getAttributes().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5);
        mLoad.setCanceledOnTouchOutside(false);
        // The GIF loaded into this view below is decoded at 66 by 66 pixels, and DATA caches the
        // retrieved source data on disk.
        ImageView load_image = (ImageView) mLoad.findViewById(R.id.loading_image);
        // 加载gif动画
        Glide.with(context).asGif().load(R.mipmap.login_loading).apply(new RequestOptions().diskCacheStrategy(
                DiskCacheStrategy.DATA).override(66, 66)).into(load_image);
        return mLoad;
    }


    /**
     * 创建一个多态文字的登录加载Dialog
     * @param context 上下文
     * @param str 显示的文字
     * @return 返回一个多态文字的登录加载Dialog
     */
    public static Dialog creatDialogText(Context context, String str){

        Dialog mLoad = new Dialog(context, R.style.CustomDialog);
        mLoad.setContentView(R.layout.pdialog_layout);
        mLoad.getWindow().getAttributes().width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.5);
        mLoad.setCanceledOnTouchOutside(false);
        ImageView load_image = (ImageView) mLoad.findViewById(R.id.loading_image);
        // 加载gif动画
        Glide.with(context).asGif().load(R.mipmap.login_loading).apply(new RequestOptions().diskCacheStrategy(
                DiskCacheStrategy.DATA).override(66, 66)).into(load_image);
        // The caption view is made visible here because the same layout also serves
        // creatRequestDialog, which leaves this view untouched.
        TextView text = (TextView) mLoad.findViewById(R.id.text);
        text.setVisibility(View.VISIBLE);
        text.setText(str);
        return mLoad;
    }


    /**
     *
     * @param context 上下文
     * @param info 显示的文字
     * @return dialog 对象
     */
    public static Dialog creatDialog(Context context, String info) {
        Dialog dialog = new Dialog(context, R.style.DialogConfrim);
        dialog.setContentView(R.layout.dialog_yesno);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // 82 percent of the screen width; 1080 pixels gives 885, since 885.6 is truncated.
        lp.width = (int) (width * 0.82);
        lp.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        // 拦截返回键，返回键不关闭dialog
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes both its down and up events, so the
                // back button cannot dismiss this dialog; other keys fall through to default
                // handling.
                return keyCode == (KeyEvent.KEYCODE_BACK);
            }
        });

        TextView tv_view= (TextView) dialog.findViewById(R.id.dialog_message_label);
        tv_view.setText(info);

        dialog.show();
        return dialog;
    }

}
