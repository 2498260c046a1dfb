/*
 * Decides, before a PermissionCheckerDelegate runs its camera or scan action, whether the camera
 * permission is already held, needs a rationale shown first, or can be requested directly. The two
 * start methods issue requests under codes 0 and 1. The host must pass the result to
 * onRequestPermissionsResult, which then calls startCamera, startScan, onCameraNever or
 * onCameraDenied. The scan path keeps its pending request, including the BaseDelegate argument, in
 * the static PENDING_STARTSCAN between request and result. The request objects hold the target
 * weakly and do nothing once it has been collected.
 */
package com.calnolor.framework.core.delegates;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 权限分发
 */
final class PermissionCheckerDelegatePermissionsDispatcher {

    /**
     * Identifies the camera request in onRequestPermissionsResult. It must differ from
     * REQUEST_STARTSCAN (1) so the switch can tell the two apart.
     */
    private static final int REQUEST_STARTCAMERA = 0;
    private static final String[] PERMISSION_STARTCAMERA = {"android.permission.CAMERA"};

    /**
     * Only static helpers, so no instances.
     */
    private PermissionCheckerDelegatePermissionsDispatcher() {
    }

    /**
     * 检查权限 , 并 打开摄像机执行回调
     */
    static void startCameraWithPermissionCheck(@NonNull PermissionCheckerDelegate target) {
        // The grant check uses the target's activity, while the rationale check below is asked of
        // the target itself.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
            //应用现在有权限，正常执行我们的方法
            target.startCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_STARTCAMERA)){
            //以前用户拒绝了授权，现在需要向他解释为什么需要这个授权
            target.onCameraRationale(new PermissionCheckerDelegateStartCameraPermissionRequest(target));
        }else {
            //这里可以直接请求权限，用户没有拒绝过
            target.requestPermissions(PERMISSION_STARTCAMERA,REQUEST_STARTCAMERA);
        }
    }

    /**
     * 申请权限的结果处理
     * @param target Activity和Fragment的代理类
     * @param requestCode 请求码
     * @param grantResults 对应请求码中的权限的授权情况
     */
    static void onRequestPermissionsResult(@NonNull PermissionCheckerDelegate target,int requestCode, @NonNull int[]grantResults) {
        // A request code other than 0 or 1 falls to default and is ignored.
        switch (requestCode) {
            case REQUEST_STARTCAMERA:
                //如果请求码是开启摄像头对应的，那么检查权限的许可情况
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    //授权通过，相机可以用了
                    target.startCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,PERMISSION_STARTCAMERA)) {
                    //有一个被拒绝了，并且拒绝时打了不再询问，我们这里来通知下用户
                    target.onCameraNever();
                }else {
                    //只是拒绝了一次
                    target.onCameraDenied();
                }
                break;
            // A granted scan runs through the stored pending request rather than calling startScan
            // directly, because the BaseDelegate argument lives only in that request. If nothing
            // is pending, a grant does nothing.
            case REQUEST_STARTSCAN:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_STARTSCAN != null) {
                        PENDING_STARTSCAN.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCAN)){
                    target.onCameraNever();
                }else {
                    target.onCameraDenied();
                }
                // Cleared after every scan result, granted or not, so a later result cannot replay
                // an old scan and the static field stops holding the old BaseDelegate.
                PENDING_STARTSCAN = null;
                break;
            default:
                break;
        }
    }

    /**
     * 申请权限后 的 通过 or 拒绝 or 再次拒绝
     */
    private static final class PermissionCheckerDelegateStartCameraPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a rationale request still held by the UI does not keep the delegate alive.
         * After collection, get() returns null and proceed and cancel return early.
         */
        private final WeakReference<PermissionCheckerDelegate> weakTarget;
        private PermissionCheckerDelegateStartCameraPermissionRequest(@NonNull PermissionCheckerDelegate target) {
            this.weakTarget = new WeakReference<>(target);
        }

        /**
         * Called when the user accepts the rationale. It issues the same request as the direct
         * path, so the result arrives under REQUEST_STARTCAMERA.
         */
        @Override
        public void proceed() {
            PermissionCheckerDelegate target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions( PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA );
        }

        /**
         * Declining the rationale is reported the same way as an ordinary denial.
         */
        @Override
        public void cancel() {
            PermissionCheckerDelegate target = weakTarget.get();
            if (target == null) return;
            target.onCameraDenied();
        }
    }

    /**
     * Static and shared by every target, so only one scan can be pending at a time. A new
     * startScanWithPermissionCheck call overwrites the previous one.
     */
    private static GrantableRequest PENDING_STARTSCAN;
    private static final int REQUEST_STARTSCAN = 1;
    private static final String[] PERMISSION_STARTSCAN = {"android.permission.CAMERA"};

    /**
     * Unlike the camera path, the pending request is stored before either branch, so a directly
     * requested permission can still be granted through it when the result comes back.
     */
    static void startScanWithPermissionCheck(@NonNull PermissionCheckerDelegate target, @NonNull BaseDelegate baseDelegate) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTSCAN)) {
            target.startScan(baseDelegate);
        } else {
            PENDING_STARTSCAN = new PermissionCheckerDelegateStartScanPermissionRequest(target,baseDelegate);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCAN)) {
                target.onCameraRationale(PENDING_STARTSCAN);
            } else {
                target.requestPermissions(PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
            }
        }
    }

    /**
     * Adds grant(), which runs the scan with the BaseDelegate captured at request time. That
     * argument is held strongly, and only the target is held weakly.
     */
    private static final class PermissionCheckerDelegateStartScanPermissionRequest implements GrantableRequest {
        private final WeakReference<PermissionCheckerDelegate> weakTarget;
        private final BaseDelegate baseDelegate;

        private PermissionCheckerDelegateStartScanPermissionRequest(@NonNull PermissionCheckerDelegate target,@NonNull BaseDelegate baseDelegate) {
            this.weakTarget = new WeakReference<>(target);
            this.baseDelegate = baseDelegate;
        }

        @Override
        public void proceed() {
            PermissionCheckerDelegate target = this.weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_STARTSCAN, REQUEST_STARTSCAN);
        }

        @Override
        public void cancel() {
            PermissionCheckerDelegate target = this.weakTarget.get();
            if (target == null) return;
            target.onCameraDenied();
        }

        /**
         * Reached from onRequestPermissionsResult when every requested permission was granted.
         */
        @Override
        public void grant() {
            PermissionCheckerDelegate target = this.weakTarget.get();
            if (target == null) return;
            target.startScan(this.baseDelegate);
        }
    }
}
