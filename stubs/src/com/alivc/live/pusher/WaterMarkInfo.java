/*
 * Stand-in for the Aliyun live-push SDK's WaterMarkInfo (com.alivc.live.pusher): one watermark
 * image and where it sits on the picture (coordinates are fractions of the frame).
 */
package com.alivc.live.pusher;

public class WaterMarkInfo {
    public String mWaterMarkPath;
    public float mWaterMarkCoordY = 0.1f;
}
