/*
 * Feeds push payloads, shaped as the push SDK delivers them, straight into the app's
 * PushMessageService and checks which activity it starts, read from Robolectric's queue of started
 * activities. The extra's pushType picks the screen (1 news, 2 video, 4 live, 6 web page) and
 * contId, url and other fields become intent extras; an unmapped type or a message without extra
 * starts nothing. With TopNewsActivity open the detail screen starts at once; after it was
 * destroyed the service starts TopNewsActivity with FLAG_ACTIVITY_NEW_TASK, and the article opens
 * only once that launch reaches the tabs.
 */
package com.umeng.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.electric.network.App;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.stategridtopnews.TopNewsActivity;

import org.android.agoo.common.AgooConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import portal.stub.AppDriver;

/** A push message handed to the push service opens the screen its type names, now or after a cold start. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /** Hands a message, as the push SDK delivers it, to the app's push service. */
    private static void push(String title, String text, JSONObject extra) {
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("text", text);
        body.put("ticker", title);
        body.put("after_open", "go_custom");
        JSONObject message = new JSONObject();
        message.put("msg_id", "uu" + System.nanoTime());
        message.put("display_type", "notification");
        message.put("body", body);
        if (extra != null) {
            message.put("extra", extra);
        }
        // A new service is built for each message, and the whole message goes as JSON text in the
        // MESSAGE_BODY extra that onMessage reads.
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        service.onMessage(service, new Intent().putExtra(AgooConstants.MESSAGE_BODY, message.toJSONString()));
        AppDriver.waitFor(() -> true);
    }

    private static JSONObject extra(String pushType, String contId) {
        JSONObject extra = new JSONObject();
        extra.put("pushType", pushType);
        extra.put("contId", contId);
        return extra;
    }

    /**
     * Started activities queue up on the application shadow and are taken one at a time by
     * getNextStartedActivity.
     */
    private static ShadowApplication device() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The screen the push started: its class, and the extras it was given. */
    private static Intent opened(Class<?> screen) {
        // Takes the oldest queued start, so calls must follow the order in which the pushes were
        // sent.
        Intent intent = device().getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The title is read only after the comment area becomes visible, which the test treats as the
     * article content having loaded.
     */
    private static String title(NewsDetailActivity detail) {
        TextView title = detail.findViewById(R.id.txt_content_title);
        View comments = detail.findViewById(R.id.lay_remark);
        AppDriver.waitFor(() -> comments.getVisibility() == View.VISIBLE);
        return title.getText().toString();
    }

    @Test
    public void messagesOpenTheirScreensWhileTheAppRuns() {
        TopNewsActivity top = app.launchToTabs();
        // Drains the starts made during the launch so the first opened call sees the push's own
        // activity.
        while (device().getNextStartedActivity() != null) {
            // what the start opened is not this test's
        }
        push("年中工作会议召开", "点击查看详情", extra("1", "N1001"));
        Intent news = opened(NewsDetailActivity.class);
        // A news push carries a relative portal url built from contId; the detail activity built
        // from that intent loads it from the server and shows the article title.
        assertEquals("/portal/resources/v1/content.jsp?contId=N1001", news.getStringExtra("url"));
        assertEquals("国家电网召开年中工作会议", title(Robolectric.buildActivity(NewsDetailActivity.class, news).setup().get()));

        push("带电作业班的一天", "视频", extra("2", "DB1001"));
        Intent video = opened(VideoDetailActivity.class);
        assertEquals("DB1001", video.getStringExtra("contId"));
        assertEquals("/portal/resources/v1/DBVideo.jsp?contId=DB1001", video.getStringExtra("url"));

        push("迎峰度夏保供电现场直播", "正在直播", extra("4", "ZB3001"));
        assertEquals("ZB3001", opened(LiveDetailActivity.class).getStringExtra("contId"));

        // Type 6 also takes url and shareType from the extra, and the message title and text
        // become the title and share text, with pushShare set.
        JSONObject page = extra("6", "H5001");
        page.put("url", "https://www.example.com/activity/2024.html");
        page.put("shareType", "1");
        push("节电有礼", "参与活动赢好礼", page);
        Intent web = opened(WebBrowserActivity.class);
        assertEquals("https://www.example.com/activity/2024.html", web.getStringExtra("url"));
        assertEquals("节电有礼", web.getStringExtra("title"));
        assertEquals("参与活动赢好礼", web.getStringExtra("shareText"));
        assertTrue(web.getBooleanExtra("pushShare", false));

        // Both pushes are checked together after the second: neither starts anything, and App
        // still tracks the same main activity.
        push("未知消息", "无法打开", extra("9", "X1")); // a type the app does not know opens nothing
        push("没有参数", "无法打开", null);
        assertNull(device().getNextStartedActivity());
        assertTrue(App.getTopNewsActivity() == top);
    }

    @Test
    public void coldStartOpensThePushedArticleAfterTheLaunch() {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        // the app was left earlier: its main screen is closed
        Robolectric.buildActivity(TopNewsActivity.class).setup().pause().stop().destroy();
        assertNull(App.getTopNewsActivity());
        while (device().getNextStartedActivity() != null) {
            // not this test's
        }
        push("迎峰度夏", "经营区最大负荷创新高", extra("1", "N1002"));
        Intent launch = opened(TopNewsActivity.class);
        // The start comes from a service, so it carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AppDriver.bindStepService();
        // Built from the intent the push started, so whatever the push put in it reaches the
        // launch.
        TopNewsActivity top = Robolectric.buildActivity(TopNewsActivity.class, launch).setup().get();
        AppDriver.waitFor(() -> top.findViewById(R.id.txt_time) != null);
        // Skipping the splash reaches the tabs, and only then does the pushed article open.
        top.findViewById(R.id.txt_time).performClick();
        AppDriver.waitFor(() -> top.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate);
        Intent news = opened(NewsDetailActivity.class);
        assertEquals("N1002", news.getStringExtra("contId"));
        assertEquals("迎峰度夏：经营区最大负荷创新高", title(Robolectric.buildActivity(NewsDetailActivity.class, news).setup().get()));
    }
}
