/*
 * Robolectric test of the in-app web page opened from a push. A push with share type "0" loads the
 * pushed URL, shows the push title and a share button. Tapping share starts ShareActivity with the
 * page address and push text, and the stub server records a share log for the content id. A push
 * with share type "1" gets no share button. A shareable push without a URL opens nothing when the
 * sheet's answer comes back.
 */
package com.calnolor.framework.core.business.main.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.umeng.push.PushHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.stub.AppDriver;

/** The in-app web page: a pushed page loads, and shares (with the share logged) when it is shareable. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void pushedPageLoadsAndSharesWhenShareableWithTheShareLogged() {
        TopNewsActivity top = app.launchToTabs();
        // The PushData arguments are, in order: title, text, content id, push type, URL, share
        // image and share type, the same order PushMessageService uses.
        PushHelper.openPushPager(top, new PushHelper.PushData("迎峰度夏保供电", "一线电力人坚守岗位", "C9001", "6",
                "https://www.example.com/h5/summer", "http://www.example.com/share.png", "0"));
        WebBrowserActivity page = AppDriver.next(top, WebBrowserActivity.class);
        assertEquals("https://www.example.com/h5/summer", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("迎峰度夏保供电", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        View share = page.findViewById(R.id.lay_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent sheet = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
        // The share sheet receives the loaded page address as shareURL and the push text, not the
        // title, as text.
        assertEquals("https://www.example.com/h5/summer", sheet.getStringExtra("shareURL"));
        assertEquals("一线电力人坚守岗位", sheet.getStringExtra("text"));
        // The share log reaches the server only after the page reports it, so the lookup is polled
        // until a record appears.
        AppDriver.waitFor(() -> shareLog("C9001") != null);
        assertEquals("", shareLog("C9001").getString("n_id"));

        // a pushed page that is not for sharing has no share button
        PushHelper.openPushPager(top, new PushHelper.PushData("停电检修通知", "今晚检修", "C9002", "6",
                "https://www.example.com/h5/notice", "", "1"));
        WebBrowserActivity plain = AppDriver.next(top, WebBrowserActivity.class);
        assertEquals("https://www.example.com/h5/notice", shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, plain.findViewById(R.id.lay_share).getVisibility());

        // a shareable push without an address: the QR share asked for from the sheet opens nothing
        PushHelper.openPushPager(top, new PushHelper.PushData("安全用电", "", "C9003", "6", null, "", "0"));
        WebBrowserActivity bare = AppDriver.next(top, WebBrowserActivity.class);
        bare.findViewById(R.id.lay_share).performClick();
        // The share sheet's result is fed back with code 3 and no data. With no address there is
        // nothing to open, so no further activity may start.
        shadowOf(bare).receiveResult(shadowOf(bare).getNextStartedActivity(), 3, null);
        assertEquals(null, shadowOf(bare).getNextStartedActivity());
    }

    /** The usage log's share record (ca 4) of a content id, or null. */
    private JSONObject shareLog(String contId) {
        // The logs are read while holding the data object's monitor, so the reading is not
        // interleaved with code that holds the same lock.
        synchronized (app.server.data) {
            for (Object o : app.server.data.getJSONObject("index").getJSONArray("logs")) {
                JSONObject r = (JSONObject) o;
                if ("4".equals(r.getString("ca")) && contId.equals(r.getString("contId"))) {
                    return r;
                }
            }
        }
        // Returning null means no matching record yet, which the polling above takes as "keep
        // waiting".
        return null;
    }
}
