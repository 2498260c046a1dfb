package com.calnolor.framework.core.business.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats server times for display and for count reports. Timestamps are epoch milliseconds and
 * everything is shown in the device's time zone. The shared formats are not thread-safe, so use
 * them on the main thread only.
 */
public class TimeUtils {

    /** 2024-01-31 */
    public static final SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /** 01月31日 */
    public static final SimpleDateFormat DATE_FORMAT_MONTH_CHINESE = new SimpleDateFormat("MM月dd日", Locale.CHINA);

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * One day is 86 400 000 ms; the L keeps the multiplication in long.
     */
    private static final long DAY = 24 * HOUR;

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }

    public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
        return getTime(System.currentTimeMillis(), dateFormat);
    }

    /**
     * Epoch milliseconds as "yyyyMMdd", the day form count reports send; "" if the value is not a
     * number.
     */
    public static String times(String timeInMillis) {
        // Non-numeric text comes back unchanged; only null or empty gives "".
        return stampToDate(timeInMillis, "yyyyMMdd");
    }

    /**
     * Epoch milliseconds in the given pattern; a value that is not a number is returned as it is.
     */
    public static String stampToDate(String timeInMillis, String pattern) {
        // A digit string beyond long's range still passes isInteger and then makes parseLong throw
        // NumberFormatException.
        if (!Utils.isInteger(timeInMillis)) {
            return TextUtils.isEmpty(timeInMillis) ? "" : timeInMillis;
        }
        // A new format per call, unlike the shared ones, so this path holds no shared state.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(timeInMillis)));
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm"; a value that is not a number is returned as it is.
     */
    public static String timesformat(String timeInMillis) {
        return stampToDate(timeInMillis, "yyyy-MM-dd HH:mm");
    }

    /**
     * A time in the given pattern, shown relative to now (see timestampToLogic); text that does
     * not parse is returned as it is.
     */
    public static String timeToLogic(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // parse reads from the start and may stop early, so trailing text after a match is
            // ignored.
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            return timestampToLogic(date.getTime());
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 刚刚 under a minute, then "N分钟前", "N小时前", "N天前" up to a week, and the date
     * "yyyy-MM-dd" for anything older or in the future.
     */
    public static String timestampToLogic(long timeInMillis) {
        long diff = System.currentTimeMillis() - timeInMillis;
        // A negative diff means a time ahead of the device clock.
        if (diff < 0 || diff >= 7 * DAY) {
            return getTime(timeInMillis, DATE_FORMAT_DAY);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Whole units, rounded down: 150 000 ms gives 2分钟前 and 90 minutes gives 1小时前.
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return diff / DAY + "天前";
    }

    /**
     * A duration in seconds as "mm:ss", or "h:mm:ss" from one hour on: 75 gives "01:15".
     */
    public static String formatSecondsTime(long seconds) {
        // 3725 gives 1:02:05; hours are not padded.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }
}
