/*
 * Stand-in for the Aliyun VOD player SDK's IAliyunVodPlayer (com.aliyun.vodplayer.media); only the
 * "prepared" callback the app waits for.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {
    interface OnPreparedListener {
        void onPrepared();
    }
}
