/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePushBGMListener (com.alivc.live.pusher): the
 * background-music callbacks. The stand-in plays no music, so none of them fires.
 */
package com.alivc.live.pusher;

public interface AlivcLivePushBGMListener {
    void onStarted();

    void onStoped();

    void onPaused();

    void onResumed();

    void onProgress(long progress, long duration);

    void onDownloadTimeout();

    void onOpenFailed();

    void onCompleted();
}
