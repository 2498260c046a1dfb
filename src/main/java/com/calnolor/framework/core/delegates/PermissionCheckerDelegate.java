/*
 * Adds the camera and scanner flows to every delegate that extends it. The public entry point goes
 * through the permission dispatcher, which ends in startCamera, onCameraRationale, onCameraDenied
 * or onCameraNever, and the system's permission answer is forwarded back to that dispatcher.
 * Photos taken or picked arrive in onActivityResult and are sent to UCrop for a crop of at most
 * 400 by 400 pixels. The cropped Uri then goes to the callback registered under ON_CROP.
 */
package com.calnolor.framework.core.delegates;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.calnolor.framework.core.ui.camera.CameraImageBean;
import com.calnolor.framework.core.ui.camera.FrameWorkCamera;
import com.calnolor.framework.core.util.callback.CallbackManager;
import com.calnolor.framework.core.util.callback.CallbackType;
import com.calnolor.framework.core.util.callback.IGlobalCallback;
import com.yalantis.ucrop.UCrop;

import permissions.dispatcher.PermissionRequest;

/**
 * <p>描述：相机权限检查（由 PermissionCheckerDelegatePermissionsDispatcher 分发），
 * 拍照 / 选图后剪裁，剪裁结果通过 CallbackType.ON_CROP 回调</p>
 */
public abstract class PermissionCheckerDelegate extends BaseDelegate {

    //扫码应用（ZXing Barcode Scanner）的请求码
    private static final int REQUEST_SCAN = 7;

    /**
     * 有相机权限后打开拍照 / 相册选择面板（不直接调用）
     */
    void startCamera() {
        // Package-private so the dispatcher in the same package can reach it once the camera
        // permission is granted.
        FrameWorkCamera.start(this);
    }

    /**
     * 检查相机权限后打开拍照 / 相册选择面板
     */
    public void startCameraWithCheck() {
        PermissionCheckerDelegatePermissionsDispatcher.startCameraWithPermissionCheck(this);
    }

    /**
     * 有相机权限后由 delegate 打开扫码（不直接调用）
     */
    void startScan(BaseDelegate delegate) {
        final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // resolveActivity returns null when no installed app handles the scan action. Starting the
        // intent anyway would throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(delegate.getActivity().getPackageManager()) != null) {
            // Started from the passed delegate, so that delegate's onActivityResult receives
            // REQUEST_SCAN.
            delegate.startActivityForResult(intent, REQUEST_SCAN);
        } else {
            Toast.makeText(delegate.getContext(), "请先安装扫码应用", Toast.LENGTH_SHORT).show();
        }
    }

    void onCameraDenied() {
        Toast.makeText(getContext(), "不允许使用相机", Toast.LENGTH_SHORT).show();
    }

    void onCameraNever() {
        Toast.makeText(getContext(), "相机权限已被永久拒绝，请在系统设置中开启", Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be closed with back, so the request always ends in either proceed or
     * cancel.
     */
    void onCameraRationale(final PermissionRequest request) {
        new AlertDialog.Builder(getContext())
                .setMessage("拍照和选择头像需要使用相机权限")
                .setPositiveButton("同意使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("拒绝使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never learns the user's answer, and none of the
        // granted, denied or never-ask callbacks would run.
        PermissionCheckerDelegatePermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before RESULT_OK because a failed crop reports UCrop.RESULT_ERROR as its result
        // code.
        if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(getContext(), "剪裁出错", Toast.LENGTH_SHORT).show();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case FrameWorkCamera.TAKE_PHOTO: {
                // The taken photo's Uri comes from the CameraImageBean singleton rather than from
                // data. A null path skips the crop without any message.
                final Uri photo = CameraImageBean.getInstance().getPath();
                if (photo != null) {
                    UCrop.of(photo, FrameWorkCamera.createCropFile())
                            .withMaxResultSize(400, 400)
                            .start(getContext(), this);
                }
                break;
            }
            case FrameWorkCamera.PICK_PHOTO: {
                // data may be null when the picker returns no intent. A null intent or null Uri
                // both skip the crop silently.
                final Uri picked = data == null ? null : data.getData();
                if (picked != null) {
                    UCrop.of(picked, FrameWorkCamera.createCropFile())
                            .withMaxResultSize(400, 400)
                            .start(getContext(), this);
                }
                break;
            }
            case UCrop.REQUEST_CROP: {
                // If no ON_CROP callback is registered, the cropped Uri is dropped.
                final IGlobalCallback<Uri> callback = CallbackManager.getInstance().getCallback(CallbackType.ON_CROP);
                if (callback != null) {
                    callback.executeCallback(UCrop.getOutput(data));
                }
                break;
            }
            default:
                break;
        }
    }
}
