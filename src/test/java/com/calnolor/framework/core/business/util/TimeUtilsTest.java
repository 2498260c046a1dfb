/*
 * Checks TimeUtils' text conversions under Robolectric. A millisecond stamp becomes a compact
 * year-month-day key or a patterned date, a count of seconds becomes a clock-style duration, and a
 * past time becomes a relative label chosen by how far it lies behind the current clock. The
 * relative cases build their inputs from one System.currentTimeMillis reading, so each expected
 * label depends on the test running soon after that reading.
 */
package com.calnolor.framework.core.business.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time texts the lists show and the day form count reports send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {

    @Test
    public void reportDayAndDurations() {
        // GregorianCalendar months are zero-based, so 0 is January; the stamp is built in the JVM
        // default time zone, and the day-only assertions read it back there.
        long t = new GregorianCalendar(2024, 0, 31, 15, 30).getTimeInMillis();
        assertEquals("20240131", TimeUtils.times(String.valueOf(t)));
        assertEquals("", TimeUtils.times(""));
        assertEquals("2024-01-31", TimeUtils.stampToDate(String.valueOf(t), "yyyy-MM-dd"));
        // 75 seconds is 1 minute 15 seconds, shown as two-digit minutes and seconds; 3665 is 1
        // hour, 1 minute and 5 seconds, where an hour field is added in front and is not
        // zero-padded.
        assertEquals("01:15", TimeUtils.formatSecondsTime(75));
        assertEquals("1:01:05", TimeUtils.formatSecondsTime(3665));
    }

    @Test
    public void relativeTimes() {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        long now = System.currentTimeMillis();
        // Each input lies 10 seconds past its boundary (10 s, 5 min + 10 s, 3 h + 10 s, 2 days +
        // 10 s), so a short delay between reading the clock and formatting cannot move the label
        // into the next unit.
        assertEquals("刚刚", TimeUtils.timeToLogic(format.format(new Date(now - 10 * 1000L)), pattern));
        assertEquals("5分钟前", TimeUtils.timestampToLogic(now - (5 * 60 + 10) * 1000L));
        assertEquals("3小时前", TimeUtils.timestampToLogic(now - (3 * 3600 + 10) * 1000L));
        assertEquals("2天前", TimeUtils.timestampToLogic(now - (2 * 86400 + 10) * 1000L));
        // An old time falls back to the date part of the pattern, and a string the pattern cannot
        // parse comes back unchanged.
        assertEquals("2020-05-01", TimeUtils.timeToLogic("2020-05-01 08:00:00", pattern));
        assertEquals("昨日", TimeUtils.timeToLogic("昨日", pattern));
    }
}
