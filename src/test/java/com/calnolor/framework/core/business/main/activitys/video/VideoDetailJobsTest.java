/*
 * Robolectric tests drive a video's detail screen, opened as the first 点播 video from the 视频 tab
 * while signed in. They check playback after the mobile-data prompt, paged comments, commenting
 * and replying, like, favourite and share. The stub server's comments and favourites are checked
 * in app.server.data. A third test strips a field from the video's data to show the screen still
 * opens.
 */
package com.calnolor.framework.core.business.main.activitys.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.main.videos.VideosJobsTest;
import com.calnolor.player.video.WDTVideoView;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.stub.AppDriver;

/** A video's page: playing, its comments in pages, commenting and replying, like, favourite, share. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobsTest {
    /**
     * The rule supplies the app, login and the stub server whose data the tests read and change.
     */
    @Rule
    public AppDriver app = new AppDriver();

    /** Signs in, then opens the first video of the 点播 channel from the 视频 tab. */
    private VideoDetailActivity openFirstVideo() {
        // Sign-in comes before opening, so the like, favourite and comment actions act as that
        // user.
        TopNewsActivity activity = app.launchToTabs();
        app.login("13800000001");
        // Channel index 2 of the videos pager is the 点播 list; its first row opens
        // VideoDetailActivity.
        RecyclerView videos = VideosJobsTest.list(VideosJobsTest.openVideosTab(app, activity), 2);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.line_layout).performClick();
        final VideoDetailActivity detail = AppDriver.next(activity, VideoDetailActivity.class);
        // The title arriving shows the video's data has loaded; every test starts from this point.
        AppDriver.waitFor(() -> "带电作业班的一天".equals(text(detail, R.id.title)));
        return detail;
    }

    private static String text(VideoDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Writes into the comment dialog the last tap opened and sends it. */
    private static void send(String words) {
        // Uses whatever dialog was shown last, so it must follow the tap that opened the comment
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.calnolor.framework.core.R.id.edt_detail_content)).setText(words);
        dialog.findViewById(com.calnolor.framework.core.R.id.img_detail_sure).performClick();
    }

    /**
     * Returns the first server comment with this desc, or null.
     */
    private JSONObject comment(String desc) {
        for (Object o : app.server.data.getJSONObject("index").getJSONArray("comments")) {
            if (desc.equals(((JSONObject) o).getString("desc"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void playCommentsInPagesCommentAndReply() {
        final VideoDetailActivity detail = openFirstVideo();
        // Robolectric's network is mobile data: the player asks first, "continue" plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after "continue" lets playback start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((WDTVideoView) detail.findViewById(R.id.nice_video_player)).isPlaying());

        // 13 comments: the first page of 10, the rest when the list is scrolled to its end.
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.list);
        final VideoDetailAdapter adapter = (VideoDetailAdapter) list.getAdapter();
        // The first page holds 10 comments, while the counter already shows all 13.
        AppDriver.waitFor(() -> adapter.getAdapterItemCount() == 10);
        assertEquals("13", text(detail, R.id.comment));
        // A long scroll reaches the end. Each poll below idles 100 ms so the scroll can run and
        // page two brings 10 + 3 = 13.
        list.smoothScrollBy(0, 50000);
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return adapter.getAdapterItemCount() == 13;
        });

        // A blank comment is refused before it is sent; a real one is listed first.
        detail.findViewById(R.id.detail_edittext).performClick();
        // Spaces alone are refused before anything is sent.
        send("   ");
        assertEquals("输入内容为空", AppDriver.toast());
        detail.findViewById(R.id.detail_edittext).performClick();
        send("向一线电力工人致敬");
        // The counter goes from 13 to 14 and the list reloads to its first page of 10.
        AppDriver.waitFor(() -> "14".equals(text(detail, R.id.comment)) && adapter.getAdapterItemCount() == 10);
        // The server now holds 14 comments for DB1001.
        assertEquals(14, count(app.server.data.getJSONObject("index").getJSONArray("comments"), "DB1001"));
        // The list is scrolled and idled so the holder at position 1 is bound before it is looked
        // up.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        assertEquals("向一线电力工人致敬", ((TextView) first.itemView.findViewById(R.id.txt_content)).getText().toString());

        // A reply to it, shown under it once the list has reloaded.
        first.itemView.findViewById(R.id.txt_reply).performClick();
        send("同感");
        // The wait reads this same server object's children array on each poll.
        final JSONObject mine = comment("向一线电力工人致敬");
        AppDriver.waitFor(() -> mine.getJSONArray("children").size() == 1);
        // The reply is checked through the nested reply list inside row 1.
        AppDriver.waitFor(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            RecyclerView replies = (RecyclerView) row.itemView.findViewById(R.id.list);
            return replies.getAdapter() != null && replies.getAdapter().getItemCount() >= 1;
        });
    }

    @Test
    public void likeFavouriteAndShare() {
        final VideoDetailActivity detail = openFirstVideo();
        // Likes go from 36 to 37 on one tap.
        assertEquals("36", text(detail, R.id.zan));
        detail.findViewById(R.id.zan).performClick();
        AppDriver.waitFor(() -> "37".equals(text(detail, R.id.zan)));

        // Favourite, then take it back: the server's list of the user's favourites follows.
        final JSONArray favorites = app.server.data.getJSONObject("mine").getJSONArray("favorites");
        // The favourites list grows by one, with DB1001 at index 0, then returns to its earlier
        // size when the favourite is taken back.
        final int before = favorites.size();
        detail.findViewById(R.id.collection).performClick();
        AppDriver.waitFor(() -> "已收藏".equals(AppDriver.toast()));
        assertEquals(before + 1, favorites.size());
        assertEquals("DB1001", favorites.getJSONObject(0).getString("typeId"));
        detail.findViewById(R.id.collection).performClick();
        AppDriver.waitFor(() -> "取消收藏".equals(AppDriver.toast()));
        assertEquals(before, favorites.size());

        // Share: the share panel, and from it the QR picture.
        detail.findViewById(R.id.share).performClick();
        // Sharing starts ShareActivity with the video's share address and title.
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://www.example.com/video/DB1001", share.getStringExtra("shareURL"));
        assertEquals("带电作业班的一天", share.getStringExtra("title"));
        // Returning RESULTCODE_QR makes the screen start ShareQRImageActivity. Its address differs
        // from the share one only in the scheme.
        shadowOf(detail).receiveResult(share, ShareActivity.RESULTCODE_QR, null);
        Intent qr = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareQRImageActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("http://www.example.com/video/DB1001", qr.getStringExtra("shareURL"));
    }

    @Test
    public void aVideoWithoutItsStatisticsTimeStillOpens() {
        // Without statistics_time the screen still opens and shows the same 36 likes.
        app.server.data.getJSONObject("video").getJSONArray("videos").getJSONObject(0).remove("statistics_time");
        assertEquals("36", text(openFirstVideo(), R.id.zan));
    }

    /**
     * Counts the comments whose contId matches.
     */
    private static int count(JSONArray comments, String contId) {
        int n = 0;
        for (Object o : comments) {
            if (contId.equals(((JSONObject) o).getString("contId"))) {
                n++;
            }
        }
        return n;
    }
}
