/*
 * Shows a bottom panel with take-photo, pick-from-gallery and cancel buttons, then launches the
 * chosen system activity through the delegate with request code TAKE_PHOTO or PICK_PHOTO. Each
 * start call builds a fresh instance whose dialog is tied to the delegate's context. For a photo,
 * the output Uri is worked out first and kept in CameraImageBean before the camera opens.
 * createCropFile supplies a destination Uri for the crop step that follows.
 */
package com.calnolor.framework.core.ui.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.delegates.PermissionCheckerDelegate;
import com.calnolor.framework.core.util.file.FileUtil;

import java.io.File;

/**
 * <p>描述：拍照 / 相册选图。底部弹出选择面板，结果由 PermissionCheckerDelegate.onActivityResult 剪裁</p>
 */
public final class FrameWorkCamera implements View.OnClickListener {

    //拍照请求码
    public static final int TAKE_PHOTO = 4;
    //相册选图请求码
    public static final int PICK_PHOTO = 5;

    private final PermissionCheckerDelegate DELEGATE;
    private final AlertDialog DIALOG;

    /**
     * The dialog is only created here; showPanel shows it and then fills its window.
     */
    private FrameWorkCamera(PermissionCheckerDelegate delegate) {
        this.DELEGATE = delegate;
        this.DIALOG = new AlertDialog.Builder(delegate.getContext()).create();
    }

    /**
     * 剪裁结果文件（应用私有目录）
     */
    public static Uri createCropFile() {
        // getAppDir creates the crop_image folder when missing, so the returned Uri's parent
        // folder exists before anything writes to it.
        final File dir = FileUtil.getAppDir(FrameWorkCore.getApplicationContext(), "crop_image");
        return Uri.fromFile(new File(dir, FileUtil.getFileNameByTime("IMG", "jpg")));
    }

    public static void start(PermissionCheckerDelegate delegate) {
        new FrameWorkCamera(delegate).showPanel();
    }

    private void showPanel() {
        DIALOG.show();
        // The window is set up after show, so the custom layout replaces the one AlertDialog
        // installs when it is shown.
        final Window window = DIALOG.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_camera_panel);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces every window flag with FLAG_DIM_BEHIND alone; with
            // dimAmount 0.5 the screen behind is half darkened.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            // All three buttons route to onClick; the cancel button matches neither branch there
            // and only closes the panel.
            window.findViewById(R.id.photodialog_btn_take).setOnClickListener(this);
            window.findViewById(R.id.photodialog_btn_native).setOnClickListener(this);
            window.findViewById(R.id.photodialog_btn_cancel).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.photodialog_btn_take) {
            takePhoto();
        } else if (id == R.id.photodialog_btn_native) {
            pickPhoto();
        }
        // The panel is closed after every click, whichever button was pressed.
        DIALOG.cancel();
    }

    private void takePhoto() {
        final Context context = DELEGATE.getContext();
        // The name has seconds resolution, so two photos taken within one second get the same
        // name.
        final File photo = new File(FileUtil.CAMERA_PHOTO_DIR, FileUtil.getFileNameByTime("IMG", "jpg"));
        final Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0 起不能把 file:// 交给相机，改由媒体库生成 content:// 地址（10.0 起不许指定 _data 路径，只给文件名）
            final ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
            // The inserted media row's content Uri is what the camera writes the picture into.
            output = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            output = Uri.fromFile(photo);
        }
        //相机返回的结果不带路径，先记下输出地址
        CameraImageBean.getInstance().setPath(output);
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        DELEGATE.startActivityForResult(intent, TAKE_PHOTO);
    }

    private void pickPhoto() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        DELEGATE.startActivityForResult(Intent.createChooser(intent, "选择获取图片的方式"), PICK_PHOTO);
    }
}
