/*
 * A horizontal row holding a play/pause icon, a name that takes the spare width and a time label,
 * all driving one MediaPlayer. setUp stores the address and releases any earlier player. The first
 * play creates the player and prepares it asynchronously, and playWanted decides whether it starts
 * once ready, so a pause during preparation keeps it silent. While audio plays, a ticker refreshes
 * the time label every 500 ms. An error, detaching from the window or a new setUp releases the
 * player, and the next tap prepares it again.
 */
package com.calnolor.player.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.player.util.WDTVideoUtils;
import com.wdtvideolibrary.R;

import java.io.IOException;
import java.util.Locale;

/**
 * An audio bar on Android's MediaPlayer: a play/pause button, the name and "elapsed / total".
 * The audio is loaded on the first tap; only one audio player plays at a time (WDTVideoUtils).
 */
public class WDTAudioView extends LinearLayout {
    private final ImageView playButton;
    private final TextView nameView;
    private final TextView timeView;
    /**
     * Null until the first play and again after release; prepared is true only from onPrepared
     * until release.
     */
    private MediaPlayer player;
    private MediaPlayer.OnCompletionListener completionListener;
    private String url;
    private int durationMs;
    private boolean prepared;
    /**
     * The user's latest play or pause choice, read by onPrepared to decide whether to start.
     */
    private boolean playWanted;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops rescheduling itself once playback is paused or over.
            if (player != null && player.isPlaying()) {
                showTime(player.getCurrentPosition());
                postDelayed(this, 500);
            }
        }
    };

    public WDTAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setContentDescription(context.getString(R.string.wdt_play));
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        // Zero width with weight 1 lets the name fill the space between the button and the time
        // label.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // During preparation isPlaying is false, so a tap goes to play, which returns
                // early because the player already exists.
                if (player != null && player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    /**
     * Sets the audio to play; onCompletion (may be null) runs when it has played to the end. The
     * duration (milliseconds) is shown until the audio itself says how long it is.
     */
    public void setUp(String url, MediaPlayer.OnCompletionListener onCompletion, String name, int durationMs) {
        // Releasing first keeps a player prepared for the old address from being reused.
        release();
        this.url = url;
        this.completionListener = onCompletion;
        this.durationMs = durationMs;
        nameView.setText(name);
        // For example, durationMs 65000 shows "00:00 / 01:05".
        showTime(0);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // Clearing playWanted also covers a pause during preparation: onPrepared then does not
        // start.
        playWanted = false;
        removeCallbacks(ticker);
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private void play() {
        if (url == null || url.isEmpty()) {
            return;
        }
        playWanted = true;
        // Pauses any other audio view that was playing.
        WDTVideoUtils.setCurrentAudioPlayer(this);
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        // Prepared means the player only needs to resume.
        if (prepared) {
            player.start();
            post(ticker);
            return;
        }
        // A player that exists but is not prepared is still preparing; playWanted is already set,
        // so onPrepared will start it.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A non-positive duration, as for some streams, keeps the value given to setUp.
                if (mp.getDuration() > 0) {
                    durationMs = mp.getDuration();
                }
                if (playWanted) {
                    mp.start();
                    post(ticker);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The label returns to zero and the icon to play, ready for the next tap to start
                // again.
                removeCallbacks(ticker);
                playButton.setImageResource(android.R.drawable.ic_media_play);
                showTime(0);
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), R.string.wdt_play_error, Toast.LENGTH_SHORT).show();
                release();
                // Returning true marks the error handled, so the completion listener is not called
                // afterwards.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getContext(), R.string.wdt_play_error, Toast.LENGTH_SHORT).show();
            release();
        }
    }

    private void release() {
        removeCallbacks(ticker);
        if (player != null) {
            player.release();
            // Clearing the reference makes the next play build and prepare a new player.
            player = null;
        }
        prepared = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops and frees the audio.
        release();
    }

    private void showTime(int positionMs) {
        timeView.setText(String.format(Locale.US, "%s / %s", clock(positionMs), clock(durationMs)));
    }

    private static String clock(int ms) {
        // Negative values show as zero; minutes are not capped, so 3725000 ms gives s = 3725 and
        // "62:05".
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
