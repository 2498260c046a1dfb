/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePushErrorListener (com.alivc.live.pusher).
 */
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
