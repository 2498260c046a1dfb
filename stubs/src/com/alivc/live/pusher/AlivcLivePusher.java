/*
 * Stand-in for the Aliyun live-push SDK's AlivcLivePusher (com.alivc.live.pusher), the camera
 * pusher. It opens no camera and sends no stream: it keeps the pusher's state (initialised,
 * previewing, pushing, paused) with the SDK's rules (a call in the wrong state throws
 * IllegalStateException, a bad URL IllegalArgumentException) and fires the info and network
 * callbacks the SDK fires for each step, on the main thread as the SDK does.
 */
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class AlivcLivePusher {
    private enum State { IDLE, INITIALIZED, PREVIEWED, PUSHED, PAUSED }

    private final Handler main = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private AlivcLivePushConfig config;
    private String pushUrl;
    private int cameraId;
    private boolean flashOn;
    private boolean beautyOn = true;
    private long audioBytes;
    private AlivcLivePushError lastError = AlivcLivePushError.ALIVC_COMMON_RETURN_SUCCESS;
    private AlivcLivePushInfoListener infoListener;
    /**
     * Stored but never called in this stub, while the SDK calls it with its SDK and system errors.
     */
    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushNetworkListener networkListener;
    private AlivcLivePushBGMListener bgmListener;

    public void init(Context context, AlivcLivePushConfig config) {
        check(state == State.IDLE, "init");
        this.config = config;
        cameraId = config.getCameraType().getCameraId();
        state = State.INITIALIZED;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        infoListener = listener;
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        errorListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        networkListener = listener;
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener listener) {
        bgmListener = listener;
    }

    public void startPreview(SurfaceView surfaceView) {
        check(state == State.INITIALIZED, "startPreview");
        state = State.PREVIEWED;
        fire(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPreviewStarted(AlivcLivePusher.this);
                    infoListener.onFirstFramePreviewed(AlivcLivePusher.this);
                }
            }
        });
    }

    public void stopPreview() {
        check(state == State.PREVIEWED, "stopPreview");
        state = State.INITIALIZED;
        fire(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPreviewStoped(AlivcLivePusher.this);
                }
            }
        });
    }

    /** Pushing needs an initialised pusher; without a preview the stream carries no picture. */
    public void startPush(String url) {
        check(state == State.INITIALIZED || state == State.PREVIEWED, "startPush");
        if (url == null || !url.matches("^(rtmp|artc)://.+")) {
            lastError = new AlivcLivePushError(-1, "invalid push url: " + url);
            throw new IllegalArgumentException("url is invalid: " + url);
        }
        pushUrl = url;
        state = State.PUSHED;
        fire(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushStarted(AlivcLivePusher.this);
                    infoListener.onFirstAVFramePushed(AlivcLivePusher.this);
                }
            }
        });
    }

    /** The SDK's spelling. Same as startPush, with the state change reported later. */
    public void startPushAysnc(final String url) {
        // Runs the synchronous path here, so the state is already PUSHED when this returns,
        // whereas the SDK's async variant returns before the push has started.
        startPush(url);
    }

    public void stopPush() {
        check(state == State.PUSHED || state == State.PAUSED, "stopPush");
        state = State.PREVIEWED;
        fire(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushStoped(AlivcLivePusher.this);
                }
            }
        });
    }

    public void pause() {
        if (state != State.PUSHED) {
            return;
        }
        state = State.PAUSED;
        fire(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushPauesed(AlivcLivePusher.this);
                }
            }
        });
    }

    public void resume() {
        if (state != State.PAUSED) {
            return;
        }
        state = State.PUSHED;
        fire(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onPushResumed(AlivcLivePusher.this);
                }
            }
        });
    }

    /** Reconnects the current push; a null URL keeps the one in use. */
    public void reconnectPushAsync(String url) {
        check(state == State.PUSHED || state == State.PAUSED, "reconnectPushAsync");
        if (url != null) {
            pushUrl = url;
        }
        fire(new Runnable() {
            @Override
            public void run() {
                if (networkListener != null) {
                    networkListener.onReconnectStart(AlivcLivePusher.this);
                    // Always reports the reconnect as succeeding at once; the SDK really
                    // reconnects and can report onReconnectFail instead.
                    networkListener.onReconnectSucceed(AlivcLivePusher.this);
                }
            }
        });
    }

    public void destroy() {
        state = State.IDLE;
        main.removeCallbacksAndMessages(null);
        infoListener = null;
        errorListener = null;
        networkListener = null;
        bgmListener = null;
    }

    public boolean isPushing() {
        return state == State.PUSHED || state == State.PAUSED;
    }

    public boolean isNetworkPushing() {
        check(state != State.IDLE, "isNetworkPushing");
        return state == State.PUSHED;
    }

    public AlivcLivePushError getLastError() {
        return lastError;
    }

    /** Only the back camera has a flash. */
    public void setFlash(boolean on) {
        check(state != State.IDLE, "setFlash");
        flashOn = on && cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();
    }

    public void switchCamera() {
        check(state != State.IDLE, "switchCamera");
        cameraId = cameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId()
                ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId()
                : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();
        flashOn = false;
    }

    public void setBeautyOn(boolean on) {
        check(state != State.IDLE, "setBeautyOn");
        beautyOn = on;
    }

    /** Takes PCM audio for an externally fed stream; only counted while pushing. */
    public void inputStreamAudioData(byte[] data, int size, int sampleRate, int channels, long ptsUs) {
        if (state == State.PUSHED) {
            // Only counts the bytes; the SDK encodes this audio and sends it in the stream.
            audioBytes += size;
        }
    }

    private void check(boolean ok, String call) {
        if (!ok) {
            throw new IllegalStateException(call + " called in state " + state);
        }
    }

    private void fire(Runnable callback) {
        main.post(callback);
    }
}
