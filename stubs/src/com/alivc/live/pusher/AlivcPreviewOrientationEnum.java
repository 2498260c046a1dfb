/*
 * Stand-in for the Aliyun live-push SDK's AlivcPreviewOrientationEnum (com.alivc.live.pusher): how
 * the camera picture is turned for the preview and the stream.
 */
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_PORTRAIT,
    ORIENTATION_LANDSCAPE_HOME_RIGHT
}
