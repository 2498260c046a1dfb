/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePushConfig (com.alivc.live.pusher): the settings
 * of one push, handed from the publish screen to the pushing screen in an Intent, so it is
 * Serializable as the SDK's is. Only the settings the app sets or reads are kept.
 */
package com.alivc.live.pusher;

import android.content.Intent;

import java.io.Serializable;

public class AlivcLivePushConfig implements Serializable {
    /** Result of the screen-capture permission request; the app clears it (null) before a push. */
    private static Intent mediaProjectionPermissionResultData;

    private String networkPoorPushImage;
    private String pausePushImage;
    private AlivcPreviewOrientationEnum previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
    private AlivcResolutionEnum resolution = AlivcResolutionEnum.RESOLUTION_540P;
    private AlivcQualityModeEnum qualityMode = AlivcQualityModeEnum.QM_RESOLUTION_FIRST;
    private boolean enableAutoResolution;
    private int audioBitRate = 64000;
    private AlivcVideoEncodeGopEnum videoEncodeGop = AlivcVideoEncodeGopEnum.GOP_ONE;
    private int connectRetryCount = 5;
    private int connectRetryInterval = 1000;
    private AlivcLivePushCameraTypeEnum cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    private boolean externMainStream;

    public static void setMediaProjectionPermissionResultData(Intent data) {
        mediaProjectionPermissionResultData = data;
    }

    public void setNetworkPoorPushImage(String path) {
        networkPoorPushImage = path;
    }

    public void setPausePushImage(String path) {
        pausePushImage = path;
    }

    public void setPreviewOrientation(AlivcPreviewOrientationEnum orientation) {
        previewOrientation = orientation;
    }

    public AlivcPreviewOrientationEnum getPreviewOrientation() {
        return previewOrientation;
    }

    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
        this.qualityMode = qualityMode;
    }

    public AlivcQualityModeEnum getQualityMode() {
        return qualityMode;
    }

    public void setEnableAutoResolution(boolean enable) {
        enableAutoResolution = enable;
    }

    public void setAudioBitRate(int bitRate) {
        audioBitRate = bitRate;
    }

    public void setVideoEncodeGop(AlivcVideoEncodeGopEnum gop) {
        videoEncodeGop = gop;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public void setConnectRetryInterval(int intervalMs) {
        connectRetryInterval = intervalMs;
    }

    public void setCameraType(AlivcLivePushCameraTypeEnum cameraType) {
        this.cameraType = cameraType;
    }

    public AlivcLivePushCameraTypeEnum getCameraType() {
        return cameraType;
    }

    /** True when the main stream is fed from outside (mixing); this app never sets it. */
    public boolean isExternMainStream() {
        // This stub has no setter, so it always returns false; the SDK's config has a setter that
        // turns it on.
        return externMainStream;
    }
}
