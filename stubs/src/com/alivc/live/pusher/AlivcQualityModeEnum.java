/*
 * Stand-in for the Aliyun live-push SDK's AlivcQualityModeEnum (com.alivc.live.pusher): what the
 * encoder favours when the bandwidth drops.
 */
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_RESOLUTION_FIRST
}
