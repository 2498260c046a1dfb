/*
 * Stand-in for the Aliyun live-push SDK's AlivcVideoEncodeGopEnum (com.alivc.live.pusher): the
 * key-frame interval in seconds.
 */
package com.alivc.live.pusher;

public enum AlivcVideoEncodeGopEnum {
    GOP_ONE
}
