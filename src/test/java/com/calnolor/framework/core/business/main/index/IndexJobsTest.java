package com.calnolor.framework.core.business.main.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.city.ProvinceActivity;
import com.calnolor.framework.core.business.main.activitys.subscribe.NewSubscribeActivity;
import com.calnolor.framework.core.business.main.mine.attention.AttentionActivity;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portal.stub.AppDriver;
import portal.stub.PortalServer;

/** The home tab: its channels and their lists, the city picker and channel management. */
@RunWith(RobolectricTestRunner.class)
public class IndexJobsTest {
    /**
     * Set up per test; the server it starts is reached as app.server, which some steps stop and
     * replace.
     */
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Set by home(); each later home() call points them at the newly launched activity's views.
     */
    private TabLayout tabs;
    private ViewPager pager;

    @Test
    public void homeTabShowsEachChannelInItsLayoutAndPagesThroughIt() throws Exception {
        TopNewsActivity top = home();
        // The seven channels in the order the server lists them on a first start.
        assertEquals(Arrays.asList("推荐", "要闻", "辽宁", "地方", "专题", "视频", "关注"), titles());

        // 推荐: the posters in a banner above the article rows
        RecyclerView recommend = list(0, 5);
        // The banner lives on the 推荐 page, so list(0, 5) has to have selected and filled that page
        // first.
        ViewPager banner = page(0).getView().findViewById(R.id.news_banner);
        // Either poster may be child 0 of the banner, so the check is only that it is one of the
        // two.
        AppDriver.waitFor(() -> banner.getChildCount() > 0);
        assertTrue(Arrays.asList("国家电网召开年中工作会议", "迎峰度夏：经营区最大负荷创新高")
                .contains(((TextView) banner.getChildAt(0).findViewById(R.id.news_title)).getText().toString()));
        // Row 0 is the banner, so the first article is row 1.
        assertEquals("国家电网召开年中工作会议", title(AppDriver.row(recommend, 1)));

        // 要闻: rows five a page; pulling up brings the rest (also once a failed pull is done),
        // pulling down starts over
        RecyclerView news = list(1, 5);
        // With the server down, the first pull-up fails.
        app.server.stop();
        AppDriver.scrollToEnd(news);
        // Waits one second of wall clock so the failed request is over before the server returns.
        long failed = System.currentTimeMillis() + 1000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > failed);
        // Restarted on the same fixed port, so the address the app already uses still reaches it.
        app.server = PortalServer.start(PortalServer.PORT);
        AppDriver.row(news, 0);
        AppDriver.scrollToEnd(news);
        // 6 = the first page of five plus one from the second; the failed pull added none.
        AppDriver.waitFor(() -> rows(news) == 6);
        assertEquals("国网推出电动汽车充电新举措", title(AppDriver.row(news, 5)));
        // A pull-down only refreshes from the top of the list, hence going to the first row before
        // it.
        AppDriver.row(news, 0);
        pullDown((XRefreshView) news.getParent());
        // The refresh drops the second page and leaves the first five.
        AppDriver.waitFor(() -> rows(news) == 5);

        // 地方: the node tabs, each with its own first page
        RecyclerView local = list(3, 5);
        // Row 0 of the 地方 list is the strip of node tabs; articles start at row 1.
        AdapterView<?> nodes = AppDriver.row(local, 0).findViewById(R.id.horizontal_listView);
        assertEquals(3, nodes.getAdapter().getCount());
        // Picking the second node replaces the list with that node's first page, here one article.
        nodes.performItemClick(nodes.getChildAt(1), 1, 1);
        assertEquals(1, rows(local));
        assertEquals("上海：迎峰度夏保电启动", title(AppDriver.row(local, 1)));

        // 专题: topic cards; 视频: video rows
        RecyclerView topics = list(4, 2);
        assertEquals("专题", ((TextView) AppDriver.row(topics, 0).findViewById(R.id.tip)).getText().toString());
        select(5);
        // The video page uses rv_video_list, not rv_news_list, so list() cannot open it.
        RecyclerView videos = page(5).getView().findViewById(R.id.rv_video_list);
        AppDriver.waitFor(() -> rows(videos) > 1);

        // 关注 with no followed accounts: the empty hint leads to the accounts
        View empty = emptyHint(6);
        assertEquals("当前关注媒体号为空", ((TextView) empty.findViewById(R.id.txt_hint)).getText().toString());
        empty.findViewById(R.id.lay_click).performClick();
        AppDriver.next(top, AttentionActivity.class);
    }

    @Test
    public void cityPickedForTheLocalChannelRenamesItsTabAndRefillsIt() {
        TopNewsActivity top = home();
        // Tab 2 is named after the current city; here 辽宁, with three items.
        RecyclerView local = list(2, 3);
        assertEquals("辽宁：沈阳电网迎峰度夏准备就绪", title(AppDriver.row(local, 1)));
        TextView change = page(2).getView().findViewById(R.id.change_province);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();

        ProvinceActivity cities = AppDriver.next(top, ProvinceActivity.class);
        assertEquals("辽宁", ((TextView) cities.findViewById(R.id.btn_current_city)).getText().toString());
        RecyclerView list = cities.findViewById(R.id.recycler_view);
        // Four cities come from the server.
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Picking a city closes the picker at once.
        AppDriver.row(list, 0).performClick();
        assertTrue(cities.isFinishing());

        AppDriver.backTo(top);
        assertEquals("北京", tabs.getTabAt(2).getText().toString());
        // Same list view as before: the page is refilled, not rebuilt.
        AppDriver.waitFor(() -> rows(local) == 2);
        assertEquals("北京今夏电网迎峰度夏准备就绪", title(AppDriver.row(local, 1)));
        // the picker, opened again, names the city just picked
        change.performClick();
        assertEquals("北京", ((TextView) AppDriver.next(top, ProvinceActivity.class).findViewById(R.id.btn_current_city)).getText().toString());
        // the other channels kept theirs, and the next start keeps the city
        assertEquals(Arrays.asList("推荐", "要闻", "北京", "地方", "专题", "视频", "关注"), titles());
        // A new launch: tabs and pager now follow the new activity, while local and change still
        // belong to the old one.
        home();
        assertEquals("北京", tabs.getTabAt(2).getText().toString());
        // Row 2 of the refilled 北京 list, in the new launch.
        assertEquals("北京新增充电桩五千个", title(AppDriver.row(list(2, 2), 2)));
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void channelsReorderedRemovedAndAddedReachTheServerAndTheTabs() {
        TopNewsActivity top = home();
        // The logo opens channel management.
        top.findViewById(R.id.lay_logo).performClick();
        NewSubscribeActivity manage = AppDriver.next(top, NewSubscribeActivity.class);
        GridView mine = manage.findViewById(R.id.channel_gridview);
        GridView more = manage.findViewById(R.id.other_gridview);
        AppDriver.waitFor(() -> mine.getCount() == 7 && more.getCount() == 1);

        // the first three stay put: dropping 要闻 elsewhere changes nothing
        drag(mine, 1, 5);
        assertEquals(Arrays.asList("推荐", "要闻", "辽宁", "地方", "专题", "视频", "关注"), names(mine));
        // 关注 goes from index 6 to index 3, and the cells from 地方 on shift one place right.
        drag(mine, 6, 3);
        assertEquals(Arrays.asList("推荐", "要闻", "辽宁", "关注", "地方", "专题", "视频"), names(mine));
        // each change is saved as it is made (requests may overtake each other, so one at a time)
        AppDriver.waitFor(() -> order() != null && order().size() == 7 && "3516".equals(order().getString(3)));
        // while editing a tap takes 视频 and 专题 out, and 科普 is added from the further channels
        manage.findViewById(R.id.txt_edit).performClick();
        // After the reorder, index 6 is 视频; each removal waits for the shorter saved order before
        // the next tap.
        mine.performItemClick(mine.getChildAt(6), 6, 6);
        AppDriver.waitFor(() -> order().size() == 6);
        mine.performItemClick(mine.getChildAt(5), 5, 5);
        AppDriver.waitFor(() -> order().size() == 5);
        // 科普 is the only further channel, at index 0.
        more.performItemClick(more.getChildAt(0), 0, 0);
        assertEquals(Arrays.asList("推荐", "要闻", "辽宁", "关注", "地方", "科普"), names(mine));
        // Removed channels join the further ones in the order they were removed.
        assertEquals(Arrays.asList("视频", "专题"), names(more));
        AppDriver.waitFor(() -> order() != null
                && Arrays.asList("3510", "3511", "369", "3516", "3512", "3517").equals(order().toJavaList(String.class)));

        manage.findViewById(R.id.lay_back).performClick();
        AppDriver.backTo(top);
        // the tabs follow, the removed ones gone; a channel added comes with the next channel list
        assertEquals(Arrays.asList("推荐", "要闻", "辽宁", "关注", "地方"), titles());
        select(3);
        // Tab 3 is now 关注, and its page is still built for node 3516.
        assertEquals("3516", page(3).getArguments().getString("nodeId"));
        assertEquals("当前关注媒体号为空", ((TextView) emptyHint(3).findViewById(R.id.txt_hint)).getText().toString());

        home();
        assertEquals(Arrays.asList("推荐", "要闻", "辽宁", "关注", "地方", "科普"), titles());
        // On the new launch 科普 is tab 5, with three articles.
        assertEquals("科普｜家里跳闸了怎么办", title(AppDriver.row(list(5, 3), 0)));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app on the home tab and waits for the channel tabs. */
    private TopNewsActivity home() {
        TopNewsActivity top = app.launchToTabs();
        // Delegate 0 is the home tab's view.
        View index = app.tabs(top).getItemDelegates().get(0).getView();
        tabs = index.findViewById(R.id.lay_tab);
        pager = index.findViewById(R.id.view_pager);
        // Only waits for some tab to exist; callers check the full list with titles().
        AppDriver.waitFor(() -> tabs.getTabCount() > 0);
        return top;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private void select(int tab) {
        tabs.getTabAt(tab).select();
        AppDriver.waitFor(() -> true);
    }

    private Fragment page(int tab) {
        // Relies on getItem handing back the fragment already in the pager; a new one would have
        // no view.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    /** Opens the channel's tab and waits for its list to hold the given number of items. */
    private RecyclerView list(int tab, int items) {
        select(tab);
        RecyclerView list = page(tab).getView().findViewById(R.id.rv_news_list);
        AppDriver.waitFor(() -> rows(list) == items);
        return list;
    }

    /** Opens a channel's tab whose list is empty and returns the hint shown instead. */
    private View emptyHint(int tab) {
        select(tab);
        RecyclerView list = page(tab).getView().findViewById(R.id.rv_news_list);
        // the hint above the (hidden) footer
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2);
        return AppDriver.row(list, 0);
    }

    private static int rows(RecyclerView list) {
        // The adapter's own items only, without the footer XRefreshView adds; getItemCount
        // includes it.
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txt_content_small)).getText().toString();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are JSON objects; a missing name reads as "".
            names.add(((JSONObject) grid.getItemAtPosition(i)).optString("name"));
        }
        return names;
    }

    /** The channel order the server keeps for this device. */
    private JSONArray order() {
        // The server's threads write data while the test reads it, so reads hold the same lock.
        synchronized (app.server.data) {
            // Null until an order has been saved for this device's id, hence the null checks in
            // the waits.
            return app.server.data.getJSONObject("life").getJSONObject("nodeOrders")
                    .getJSONArray(FrameWorkPreference.getCustomAppProfile("deviceId"));
        }
    }

    /** A finger pulling the list down past its header and letting go. */
    private static void pullDown(XRefreshView view) {
        // One finger, ten moves of 60 px, 10 ms apart: from y = 10 down to y = 610, then lifted
        // there at t + 120.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
    }

    /** A long press on one cell of the grid and the finger lifted over another. */
    private static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // Coordinates are cell centres relative to the grid, as the grid's own touch handling
        // expects.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // Lets the tap and long-press timeouts pass on the main looper, plus 50 ms, so the long
        // press fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        // No move events in between; the drop cell is taken from where the finger lifts.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        AppDriver.waitFor(() -> true);
    }
}
