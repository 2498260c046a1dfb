/*
 * Process-wide single holder for the camera's output Uri: takePhoto stores it before launching the
 * camera so the result handler can read it back afterwards.
 */
package com.calnolor.framework.core.ui.camera;

import android.net.Uri;

/**
 * <p>描述：保存拍照输出的 Uri（相机返回结果中不带路径）</p>
 */
public final class CameraImageBean {

    private Uri mPath = null;

    private static final CameraImageBean INSTANCE = new CameraImageBean();

    private CameraImageBean() {
    }

    public static CameraImageBean getInstance() {
        return INSTANCE;
    }

    public Uri getPath() {
        return mPath;
    }

    public void setPath(Uri path) {
        this.mPath = path;
    }
}
