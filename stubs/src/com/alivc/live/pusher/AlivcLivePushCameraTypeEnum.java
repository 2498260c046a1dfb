/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePushCameraTypeEnum (com.alivc.live.pusher): the
 * camera to push from, with the Android camera id it maps to.
 */
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK(0),
    CAMERA_TYPE_FRONT(1);

    private final int cameraId;

    AlivcLivePushCameraTypeEnum(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
