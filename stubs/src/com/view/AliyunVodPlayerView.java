/*
 * Stand-in for the Aliyun player demo's AliyunVodPlayerView (com.view), the view that plays the
 * live FLV stream. It decodes nothing: it shows a black picture with the stream's title and,
 * when a source is set with auto-play on (or on onResume after a stop), reports it prepared on the
 * main thread with the 960x540 frame of the 540P streams this app pushes, as the SDK would once
 * the first frame is in.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

public class AliyunVodPlayerView extends FrameLayout {
    private static final int FRAME_WIDTH = 960;
    private static final int FRAME_HEIGHT = 540;

    private final TextView titleView;
    private boolean autoPlay;
    private boolean playing;
    private AliyunLocalSource source;
    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private int videoWidth;
    private int videoHeight;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setLocalSource(AliyunLocalSource source) {
        stop();
        this.source = source;
        titleView.setText(source.getTitle());
        if (autoPlay) {
            prepare();
        }
    }

    /** Width of the decoded frame; 0 until prepared. */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Starts the current source again after a stop. */
    public void onResume() {
        if (source != null && !playing) {
            prepare();
        }
    }

    public void stop() {
        playing = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void onDestroy() {
        stop();
        source = null;
        preparedListener = null;
    }

    private void prepare() {
        if (source.getSource() == null || source.getSource().isEmpty()) {
            return;
        }
        playing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                // The frame size is fixed here; the SDK reports the stream's real frame size.
                videoWidth = FRAME_WIDTH;
                videoHeight = FRAME_HEIGHT;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }
}
