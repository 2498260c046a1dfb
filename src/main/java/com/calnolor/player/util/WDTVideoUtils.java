package com.calnolor.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.calnolor.player.audio.WDTAudioView;
import com.calnolor.player.video.WDTVideoView;
import com.wdtvideolibrary.R;

import java.lang.ref.WeakReference;

/**
 * Entry points of the player library for the screens: the one player (and the one audio player)
 * playing at a time, back-key and pause handling for a screen, and the mobile-data prompts with the
 * user's answers kept in the library's preferences.
 */
public class WDTVideoUtils {
    private static final String PREFS = "wdt_video_player";
    /** The user agreed to play over mobile data; cleared when the app exits. */
    private static final String KEY_MOBILE_DIALOG = "mobile_show_dialog";
    /** The user agreed to play list videos over mobile data, so list cards start directly. */
    private static final String KEY_SMALL_VIDEO = "small_video_show";

    /**
     * Weak references, so these statics do not keep a view, and its Activity, alive after the
     * screen is gone.
     */
    private static WeakReference<WDTVideoView> currentVideo = new WeakReference<>(null);
    private static WeakReference<WDTAudioView> currentAudio = new WeakReference<>(null);

    public interface CertainClickCallBack {
        void certainClick();
    }

    /** Makes player the one that plays, pausing the one that played before. */
    public static void setCurrentVideoPlayer(WDTVideoView player) {
        WDTVideoView old = currentVideo.get();
        // Setting the same player again does not pause it.
        if (old != null && old != player) {
            old.pause();
        }
        currentVideo = new WeakReference<>(player);
    }

    public static void setCurrentAudioPlayer(WDTAudioView player) {
        WDTAudioView old = currentAudio.get();
        if (old != null && old != player) {
            old.pause();
        }
        currentAudio = new WeakReference<>(player);
    }

    /**
     * Lets the playing player of this screen take the back key: full screen is left, a small
     * floating window is closed. Returns true when the player used the key.
     */
    public static boolean backPress(Context context) {
        WDTVideoView player = currentVideo.get();
        // Only a player on the same Activity may take the key, so a player left on an earlier
        // screen cannot capture back presses on this one.
        return player != null && sameActivity(player.getContext(), context) && player.handleBack();
    }

    /** Pauses the video playing on this screen, if any; a null screen pauses nothing. */
    public static void pauseVideoPlayer(Context context) {
        WDTVideoView player = currentVideo.get();
        // A null context matches no Activity.
        if (context != null && player != null && sameActivity(player.getContext(), context)) {
            player.pause();
        }
    }

    public static void pauseAudioPlayer(Context context) {
        WDTAudioView player = currentAudio.get();
        if (context != null && player != null && sameActivity(player.getContext(), context)) {
            player.pause();
        }
    }

    public static boolean getMobileShowDialogStatus(Context context) {
        // Defaults to false, so the prompt is shown until the user agrees.
        return prefs(context).getBoolean(KEY_MOBILE_DIALOG, false);
    }

    public static void saveMobileShowDialogStatus(Context context, boolean agreed) {
        prefs(context).edit().putBoolean(KEY_MOBILE_DIALOG, agreed).apply();
    }

    public static boolean getSmallVideoShowStatus(Context context) {
        return prefs(context).getBoolean(KEY_SMALL_VIDEO, false);
    }

    public static void saveSmallVideoShowStatus(Context context, boolean agreed) {
        prefs(context).edit().putBoolean(KEY_SMALL_VIDEO, agreed).apply();
    }

    /** True when the active connection is a mobile-data one. */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no network at all.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Asks whether to play over mobile data; "continue" runs callBack. */
    public static void showNotWifiDialog(Context context, String videoSize, final CertainClickCallBack callBack) {
        // Empty or "0" gives the generic message. Otherwise the size is inserted, e.g. "12.5M".
        String message = TextUtils.isEmpty(videoSize) || "0".equals(videoSize)
                ? context.getString(R.string.wdt_not_wifi_message)
                : context.getString(R.string.wdt_not_wifi_size_message, videoSize);
        // The cancel button has no listener; it only closes the dialog and callBack is not run.
        new AlertDialog.Builder(context)
                .setTitle(R.string.wdt_not_wifi_title)
                .setMessage(message)
                .setPositiveButton(R.string.wdt_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.certainClick();
                    }
                })
                .setNegativeButton(R.string.wdt_cancel, null)
                .show();
    }

    /** The Activity a view's or caller's context belongs to, or null. */
    public static Activity activityOf(Context context) {
        // Unwraps wrappers, e.g. a themed context from an inflater, down to the Activity. An
        // application context ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean sameActivity(Context a, Context b) {
        Activity activity = activityOf(a);
        // Two contexts without an Activity do not count as the same screen.
        return activity != null && activity == activityOf(b);
    }

    private static SharedPreferences prefs(Context context) {
        // The library's own file, separate from the app's default one, so clearAllPrefer leaves
        // these answers in place.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
