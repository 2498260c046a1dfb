package com.calnolor.player.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calnolor.player.source.Video;
import com.calnolor.player.util.WDTVideoUtils;
import com.wdtvideolibrary.R;

/**
 * A video player on Android's VideoView: the cover picture with a start button until playback
 * starts, a tap on the picture pauses, the start button resumes, and a corner button takes the
 * player to full screen (over the whole window, turned to landscape when the screen handles the
 * turn itself) and back. Only one player plays at a time (WDTVideoUtils).
 */
public class WDTVideoView extends FrameLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    protected final VideoView videoView;
    private final ImageView thumb;
    private final ImageView startButton;
    private final TextView titleView;
    private final TextView cornerButton;
    private Video video;
    private int state = STATE_IDLE;
    /** Last known playback position, kept while playing so playback can go on after a move. */
    private int position;
    private boolean fullScreen;
    /**
     * Saved on entering full screen so exitFullScreen can put the view back in the same slot with
     * the same size.
     */
    private ViewGroup smallParent;
    private int smallIndex;
    private ViewGroup.LayoutParams smallParams;
    private int smallOrientation;
    private String shareURL;
    private String shareImageURL;
    private String shareTitle;
    private String shareText;

    private final Runnable positionKeeper = new Runnable() {
        @Override
        public void run() {
            // Stops by itself once the state leaves playing.
            if (state == STATE_PLAYING) {
                position = videoView.getCurrentPosition();
                postDelayed(this, 500);
            }
        }
    };

    public WDTVideoView(Context context) {
        this(context, null);
    }

    public WDTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setPadding(dp(12), dp(8), dp(12), dp(8));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        // Half-transparent black behind the icon.
        startButton.setBackgroundColor(0x80000000);
        startButton.setContentDescription(context.getString(R.string.wdt_play));
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));
        cornerButton = new TextView(context);
        cornerButton.setTextColor(Color.WHITE);
        cornerButton.setBackgroundColor(0x80000000);
        cornerButton.setPadding(dp(10), dp(6), dp(10), dp(6));
        cornerButton.setText(R.string.wdt_full_screen);
        addView(cornerButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        cornerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCornerButton();
            }
        });
        // A tap anywhere outside the buttons pauses. pause() ignores taps unless playing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the cover comes back and the position returns to 0.
                reset();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), R.string.wdt_play_error, Toast.LENGTH_SHORT).show();
                reset();
                // Returning true marks the error handled, so onCompletion does not also run.
                return true;
            }
        });
    }

    public void setUp(Video video, String title) {
        // Stops any earlier video and zeroes the position before the new one is taken.
        reset();
        this.video = video;
        titleView.setText(title);
    }

    public void setUp(String url, String title) {
        // Only title and url are set; size and cover stay null.
        Video v = new Video();
        v.setTitle(title);
        v.setVideoUrl(url);
        setUp(v, title);
    }

    public ImageView getThumb() {
        return thumb;
    }

    protected Video getVideo() {
        return video;
    }

    /** The view that starts playback (the play button over the cover). */
    protected ImageView startView() {
        return startButton;
    }

    public void saveShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void saveShareImageURL(String shareImageURL) {
        this.shareImageURL = shareImageURL;
    }

    public void saveSharetitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void saveSharetext(String shareText) {
        this.shareText = shareText;
    }

    /** The last step of a start tap, once any mobile-data question has been answered. */
    public void finalClickStart() {
        start();
    }

    /** Starts playback, or resumes it after a pause. */
    public void start() {
        // Without a url a tap does nothing.
        if (video == null || TextUtils.isEmpty(video.getVideoUrl())) {
            return;
        }
        // Pauses any other player before this one starts.
        WDTVideoUtils.setCurrentVideoPlayer(this);
        if (state == STATE_IDLE) {
            // The source is only set from idle. A paused player resumes in place. The seek
            // restores a position kept across reset, e.g. after moveTo or startAt.
            videoView.setVideoURI(Uri.parse(video.getVideoUrl()));
            if (position > 0) {
                videoView.seekTo(position);
            }
        }
        videoView.start();
        state = STATE_PLAYING;
        thumb.setVisibility(GONE);
        startButton.setVisibility(GONE);
        // Removed first so repeated starts never run two keepers.
        removeCallbacks(positionKeeper);
        post(positionKeeper);
    }

    /** Starts playback at the given position (milliseconds). */
    protected void startAt(int positionMs) {
        // Only used when starting from idle. A paused player resumes where it stopped and ignores
        // this value.
        position = positionMs;
        start();
    }

    public void pause() {
        // Idle or already paused does nothing, and the saved position is kept.
        if (state != STATE_PLAYING) {
            return;
        }
        // Saved before pausing so a move or resume continues from here.
        position = videoView.getCurrentPosition();
        videoView.pause();
        state = STATE_PAUSED;
        startButton.setVisibility(VISIBLE);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Playback position in milliseconds, as last seen. */
    protected int getPosition() {
        return position;
    }

    /** Stops playback and shows the cover and start button again. */
    public void reset() {
        removeCallbacks(positionKeeper);
        // Releases the media player, so the next start() sets the source again.
        videoView.stopPlayback();
        state = STATE_IDLE;
        position = 0;
        thumb.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }

    /** True while the player is in its own place: not full screen and not a floating window. */
    public boolean isNormal() {
        return !fullScreen;
    }

    /** Back key: leaves full screen. Returns true when it did something. */
    public boolean handleBack() {
        if (fullScreen) {
            exitFullScreen();
            return true;
        }
        return false;
    }

    protected void onCornerButton() {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    protected void setCornerButtonText(int resId) {
        cornerButton.setText(resId);
    }

    public void enterFullScreen() {
        Activity activity = WDTVideoUtils.activityOf(getContext());
        // Does nothing if already full screen, if there is no Activity, or if there is no
        // ViewGroup parent.
        if (fullScreen || activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        // Read before moveTo, which resets the state.
        boolean playing = state == STATE_PLAYING;
        smallParent = (ViewGroup) getParent();
        smallIndex = smallParent.indexOfChild(this);
        smallParams = getLayoutParams();
        smallOrientation = activity.getRequestedOrientation();
        fullScreen = true;
        // Index -1 adds the view last, so it draws over the whole content.
        moveTo((ViewGroup) activity.findViewById(android.R.id.content),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), -1, playing);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Turned only when the Activity handles orientation changes itself. Otherwise the turn
        // would rebuild the Activity and drop this moved view.
        if (handlesOrientation(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        cornerButton.setText(R.string.wdt_exit_full_screen);
    }

    public void exitFullScreen() {
        Activity activity = WDTVideoUtils.activityOf(getContext());
        if (!fullScreen || activity == null) {
            return;
        }
        // Still marked full screen while moving, so the move is not taken for leaving the screen.
        moveTo(smallParent, smallParams, smallIndex, state == STATE_PLAYING);
        fullScreen = false;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (handlesOrientation(activity)) {
            activity.setRequestedOrientation(smallOrientation);
        }
        cornerButton.setText(R.string.wdt_full_screen);
    }

    /**
     * Moves the player to another parent. Leaving the window ends the VideoView's surface and with
     * it the playback, so playback goes on from the position it had.
     */
    private void moveTo(ViewGroup parent, ViewGroup.LayoutParams params, int index, boolean playing) {
        // Read before removal, because detaching ends the playback.
        if (state != STATE_IDLE) {
            position = videoView.getCurrentPosition();
        }
        ((ViewGroup) getParent()).removeView(this);
        parent.addView(this, index, params);
        if (state != STATE_IDLE) {
            int at = position;
            // reset() zeroes the position, so it is put back right after.
            reset();
            position = at;
            // A paused player stays idle at the saved position with the cover shown. The next
            // start() seeks there.
            if (playing) {
                start();
            }
        }
    }

    /** True when the screen takes orientation changes itself, so turning it keeps this view. */
    private static boolean handlesOrientation(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            // configChanges is a bit mask; the orientation bit alone decides.
            return (info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected int dp(float value) {
        // Truncates rather than rounds, e.g. 56 dp at density 2.75 gives 154 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
