/*
 * Checks the video tab end to end. It covers three channels, a live list with an on-air badge, and
 * an on-demand list that pages from four rows to five. It also covers in-list playback on mobile
 * data, which the server logs, and a like that the server counts once even after a refresh.
 * openVideosTab and list wait for server data by polling, and scroll-driven loading is awaited
 * while advancing the main looper's clock in 100 ms steps. Counts of playback events are read back
 * from the server's index.logs.
 */
package com.calnolor.framework.core.business.main.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.main.videos.adapter.VideoRecyclerViewAdapter;
import com.calnolor.framework.core.business.main.videos.adapter.holder.VideoViewHolder;
import com.calnolor.player.video.WDTVideoViewCard;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.stub.AppDriver;

/** The 视频 tab: its channels, the lists of each, playing in the list and opening an item. */
@RunWith(RobolectricTestRunner.class)
public class VideosJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /** Taps the bottom tab 视频 and waits for its channels. */
    public static ViewPager openVideosTab(AppDriver app, TopNewsActivity activity) {
        // Bottom tab 1 is the video tab, and the delegate at the same index holds the view with
        // the channel pager.
        AppDriver.tab(activity, 1);
        View root = app.tabs(activity).getItemDelegates().get(1).getView();
        final ViewPager pager = (ViewPager) root.findViewById(R.id.view_pager);
        // The adapter is set only once the channels arrive, so it is checked for null before its
        // count.
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        return pager;
    }

    /** The list of the channel at this page, once it has rows. */
    public static RecyclerView list(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        // A one-element array lets the lambda hand back the view it found, since locals captured
        // by a lambda must be effectively final.
        final View[] rv = new View[1];
        AppDriver.waitFor(() -> {
            // The fragment and its view are looked up again on each poll, because the view is null
            // until the fragment has been built for its page.
            VideoFragment f = (VideoFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
            rv[0] = f.getView() == null ? null : f.getView().findViewById(R.id.rv_video_list);
            return rv[0] != null && ((RecyclerView) rv[0]).getAdapter().getItemCount() > 2;
        });
        return (RecyclerView) rv[0];
    }

    @Test
    public void channelsListsPlayAndOpen() {
        TopNewsActivity activity = app.launchToTabs();
        ViewPager pager = openVideosTab(app, activity);
        assertEquals("直播", pager.getAdapter().getPageTitle(0));
        // Only the first two of the three channel titles are checked.
        assertEquals("秒拍", pager.getAdapter().getPageTitle(1));

        // 直播: lives, the one on air first with its badge; a tap opens the live page.
        RecyclerView lives = list(pager, 0);
        VideoViewHolder live = (VideoViewHolder) lives.findViewHolderForAdapterPosition(0);
        assertEquals("直播中", ((TextView) live.itemView.findViewById(R.id.status)).getText().toString());
        live.itemView.findViewById(R.id.line_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), open.getComponent().getClassName());

        // 点播: the videos, a page of 4, the fifth when the list is scrolled to its end.
        RecyclerView videos = list(pager, 2);
        final VideoRecyclerViewAdapter adapter = (VideoRecyclerViewAdapter) videos.getAdapter();
        // getAdapterItemCount is the refresh adapter's data count, so 4 is one page of videos.
        assertEquals(4, adapter.getAdapterItemCount());
        // A 20000 px scroll reaches the end of a four-row list, which asks the server for the next
        // page.
        videos.smoothScrollBy(0, 20000);
        AppDriver.waitFor(() -> {
            // Each poll advances the main looper 100 ms so the smooth scroll and the load-more
            // callback can run until the fifth row arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return adapter.getAdapterItemCount() == 5;
        });
        // Scrolling back to the top and idling the looper leaves a bound view holder at position
        // 0.
        videos.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        // On mobile data the card offers "play with data"; it plays in the list, and is counted.
        final VideoViewHolder first = (VideoViewHolder) videos.findViewHolderForAdapterPosition(0);
        WDTVideoViewCard card = (WDTVideoViewCard) first.itemView.findViewById(R.id.nice_video_player);
        // The card shows its mobile-data start view instead of playing by itself, and a tap on it
        // starts playback in place.
        assertEquals(View.VISIBLE, card.getStartMobileView().getVisibility());
        card.getStartMobileView().performClick();
        assertTrue(card.isPlaying());
        // Playback is logged on the server with ca "1", and countLogs must find exactly one such
        // entry.
        AppDriver.waitFor(() -> countLogs("1") == 1);

        // A like counts once: the list, refreshed, can't tell, and the server refuses a second.
        final TextView likes = (TextView) first.itemView.findViewById(R.id.fabulous);
        // The first video starts at 36 likes, and the tap raises the count to 37 once the server
        // accepts it.
        assertEquals("36", likes.getText().toString());
        likes.performClick();
        AppDriver.waitFor(() -> "37".equals(likes.getText().toString()));
        ((XRefreshView) videos.getParent()).startRefresh();
        // The refresh brings back only the first page of four, so the wait ends once the fifth row
        // is gone.
        AppDriver.waitFor(() -> adapter.getAdapterItemCount() == 4);
        // The row is looked up again because the refresh rebinds the view holders.
        View row = videos.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.fabulous).performClick();
        AppDriver.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused like leaves the count at 37.
        assertEquals("37", ((TextView) row.findViewById(R.id.fabulous)).getText().toString());

        row.findViewById(R.id.line_layout).performClick();
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen receives the first video's content id as the contId extra.
        assertEquals("DB1001", open.getStringExtra("contId"));
    }

    private int countLogs(String ca) {
        // Counts the index.logs entries whose ca equals the given code. An entry without ca never
        // matches, since equals with null is false.
        int n = 0;
        for (Object o : app.server.data.getJSONObject("index").getJSONArray("logs")) {
            if (ca.equals(((JSONObject) o).getString("ca"))) {
                n++;
            }
        }
        return n;
    }
}

