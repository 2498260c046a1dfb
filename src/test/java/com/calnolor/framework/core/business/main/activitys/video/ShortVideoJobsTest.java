package com.calnolor.framework.core.business.main.activitys.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.videos.VideosJobsTest;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.stub.AppDriver;

/** A short video (秒拍): recorded from the 秒拍 channel's publish button, then published with a title. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /** Waits for the push address the screen asked the server for to reach the screen. */
    private static void awaitPushAddress(Activity screen) {
        AppDriver.waitFor(() -> {
            // Reads the private field tempPlaySrc by reflection, so renaming that field breaks
            // this wait.
            Field f = screen.getClass().getDeclaredField("tempPlaySrc");
            f.setAccessible(true);
            Object src = f.get(screen);
            // null or "" both mean the address has not arrived yet.
            return src != null && !"".equals(src);
        });
    }

    /**
     * The recording clock is a java.util.Timer ticking every 100 ms on its own thread: this takes
     * the running tick off that timer and ticks it as many times here.
     */
    private static void tick(ShortVideoRecordActivity record, int times) throws Exception {
        Field f = ShortVideoRecordActivity.class.getDeclaredField("mTimerTask");
        f.setAccessible(true);
        TimerTask task = (TimerTask) f.get(record);
        // Cancelling first stops the Timer's own thread from also ticking, so the count is exact.
        // At 100 ms a tick, 120 runs are 12 s, 50 are 5 s and 600 are 60 s.
        task.cancel();
        for (int i = 0; i < times; i++) {
            task.run();
        }
    }

    /**
     * Depth-first search of the view tree for a TextView showing exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recordThenPublishWithTitle() throws Exception {
        TopNewsActivity activity = app.launchToTabs();
        ViewPager pager = VideosJobsTest.openVideosTab(app, activity);
        RecyclerView list = VideosJobsTest.list(pager, 1);
        // The record button and the refresh view sit in the channel's page, two levels above its
        // list.
        View channel = (View) list.getParent().getParent();

        // Signed out, the publish button asks to sign in first.
        channel.findViewById(R.id.video_recordBtn).performClick();
        // Signed out, the publish button only starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        app.login("13800000002");

        channel.findViewById(R.id.video_recordBtn).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("竖屏秒拍", ((TextView) choice.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native)).getText().toString());
        choice.findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native).performClick();
        final ShortVideoRecordActivity record = AppDriver.next(activity, ShortVideoRecordActivity.class);
        awaitPushAddress(record);

        // Nothing recorded yet: nothing to publish.
        record.findViewById(R.id.stop_btn).performClick();
        assertEquals("录制视频才能上传", ShadowToast.getTextOfLatestToast());
        // Drains every started intent. The only one expected is the permission request, which has
        // no component.
        for (Intent started; (started = shadowOf(record).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null); // the permission request only
        }

        // Twelve seconds of recording, then publish.
        record.findViewById(R.id.start_btn).performClick();
        assertEquals("拍摄中", ((TextView) record.findViewById(R.id.start_text)).getText().toString());
        tick(record, 120);
        // A second tap on start ends the take. Stop then checks its length.
        record.findViewById(R.id.start_btn).performClick();
        record.findViewById(R.id.stop_btn).performClick();
        final ShortVideoPublishActivity publish = AppDriver.next(record, ShortVideoPublishActivity.class);
        // 120 ticks of 100 ms give 12 s.
        assertEquals(12, publish.getIntent().getIntExtra("duration", 0));

        // A title is needed; with one the video is published and both screens close.
        publish.findViewById(R.id.publish).performClick();
        // An empty title is refused on the device with no request.
        assertEquals("请填写描述", ShadowToast.getTextOfLatestToast());
        // one of spaces only the server refuses, and the screen can be used again
        ((EditText) publish.findViewById(R.id.title_edit)).setText("   ");
        // Spaces only pass the device check, and the server's refusal must close the progress
        // dialog so the screen can publish again.
        publish.findViewById(R.id.publish).performClick();
        AppDriver.waitFor(() -> "请填写标题".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) publish.findViewById(R.id.title_edit)).setText("巡线路上的日出");
        publish.findViewById(R.id.publish).performClick();
        AppDriver.waitFor(() -> publish.isFinishing() && record.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The 秒拍 channel, refreshed, lists it first.
        JSONObject published = app.server.data.getJSONObject("video").getJSONArray("videos").getJSONObject(0);
        assertEquals("巡线路上的日出", published.getString("name"));
        assertEquals("秒拍", published.getString("videoType"));
        ((XRefreshView) channel.findViewById(R.id.xrefreshview)).startRefresh();
        AppDriver.waitFor(() -> {
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return first != null && shows(first.itemView, "巡线路上的日出");
        });
    }

    @Test
    public void recordingMustLastTenToSixtySeconds() throws Exception {
        app.launchToTabs();
        app.login("13800000003");
        final ShortVideoRecordActivity record = Robolectric.buildActivity(ShortVideoRecordActivity.class,
                new Intent().putExtra("isVertical", true)).setup().get();
        // Built directly with isVertical, the screen asks for permissions on setup. That request
        // has no component.
        assertTrue(shadowOf(record).getNextStartedActivity().getComponent() == null); // the permission request
        awaitPushAddress(record);

        // Five seconds are too few.
        record.findViewById(R.id.start_btn).performClick();
        tick(record, 50);
        record.findViewById(R.id.start_btn).performClick();
        record.findViewById(R.id.stop_btn).performClick();
        assertEquals("请录制10~60秒内的视频", ShadowToast.getTextOfLatestToast());
        // A take shorter than 10 s starts nothing.
        assertTrue(shadowOf(record).getNextStartedActivity() == null);

        // At sixty seconds the recording stops and goes to publishing by itself.
        record.findViewById(R.id.start_btn).performClick();
        // With no stop tap, reaching 600 ticks (60 s) ends the take and opens publishing.
        tick(record, 600);
        ShortVideoPublishActivity publish = AppDriver.next(record, ShortVideoPublishActivity.class);
        assertEquals(60, publish.getIntent().getIntExtra("duration", 0));
        // The defaults differ, so the check fails if both timestamps are missing: 0 >= 1 is false.
        assertTrue(publish.getIntent().getLongExtra("endTimestamp", 0) >= publish.getIntent().getLongExtra("startTimestamp", 1));
    }
}
