/*
 * Stand-in for the Aliyun live-push SDK's AlivcResolutionEnum (com.alivc.live.pusher): the push
 * resolution.
 */
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_540P
}
