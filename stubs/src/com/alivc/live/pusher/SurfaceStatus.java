/*
 * Stand-in for the Aliyun live-push SDK's SurfaceStatus (com.alivc.live.pusher): the state of the
 * preview surface as the pushing screen tracks it.
 */
package com.alivc.live.pusher;

public enum SurfaceStatus {
    UNINITED,
    CREATED
}
