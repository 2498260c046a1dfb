/*
 * Two Robolectric tests drive column subscription against the stub server. The signed-in test goes
 * from the my-columns grid, through its "+" cell, to the paged subscribe screen, follows a column,
 * opens that column's article list and unfollows there. After each change it checks the my-columns
 * grid again. The signed-out test checks that subscribing sends the user to login and writes
 * nothing, then opens a region from the region grid with its banner. Server state is checked in
 * mine.relations through follows(), and subscribe pages are found by their "bundleId" fragment
 * argument.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.SubscribeBean;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.stub.AppDriver;

/** Column subscriptions: my columns, the subscribe screen, a column's list, a region's list. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void subscribeScreenAddsAColumnToMyColumnsAndTheColumnListCancelsIt() {
        TopNewsActivity top = app.launchToTabs();
        app.login("13800000001");
        // The logo on the top screen opens NewSubscribeActivity, the my-columns screen.
        top.findViewById(R.id.lay_logo).performClick();
        NewSubscribeActivity manage = AppDriver.next(top, NewSubscribeActivity.class);
        final GridView mine = manage.findViewById(R.id.column_gridview);
        // With no columns yet, the grid holds only the "+" cell, so the count is 1.
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 1);
        // getView builds the cell from the adapter; clicking its add icon starts
        // SubscribeActivity.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.icon_add).performClick();
        AppDriver.waitFor(() -> true);

        SubscribeActivity subscribe = AppDriver.next(manage, SubscribeActivity.class);
        final ViewPager pager = subscribe.findViewById(R.id.view_pager);
        // The pager has three pages, one fragment per node, created once the adapter arrives.
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // The node "3501" page lists three columns. The first one starts unfollowed ("0").
        final ListView list = page(subscribe, "3501").getView().findViewById(R.id.list_view);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("0", ((SubscribeBean) list.getAdapter().getItem(0)).getIsFollowed());
        list.getAdapter().getView(0, null, list).findViewById(R.id.choose_button).performClick();
        // Choosing the column flips its flag to "1" and adds a relation with toUserId "35011" for
        // user 10001.
        AppDriver.waitFor(() -> "1".equals(((SubscribeBean) list.getAdapter().getItem(0)).getIsFollowed()));
        assertEquals("订阅成功", AppDriver.toast());
        assertTrue(follows("35011"));
        // my columns reloaded on the change: the column, then the "+" cell
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 2);
        View cell = mine.getAdapter().getView(0, null, mine);
        assertEquals("国网动态", ((TextView) cell.findViewById(R.id.text_item)).getText().toString());

        // Tapping the column's name opens ColumnListAtivity, which shows it as subscribed.
        cell.findViewById(R.id.text_item).performClick();
        ColumnListAtivity column = AppDriver.next(manage, ColumnListAtivity.class);
        final TextView follow = column.findViewById(R.id.follow);
        final RecyclerView articles = column.findViewById(R.id.rv_news_list);
        // Five articles on the first page, seven after scrolling to the end.
        AppDriver.waitFor(() -> rows(articles) == 5);
        assertEquals("已订阅", follow.getText().toString());
        AppDriver.scrollToEnd(articles);
        AppDriver.waitFor(() -> rows(articles) == 7);
        // Tapping follow again cancels the subscription. The label and the server's relation both
        // go, and the grid shrinks back to one cell.
        follow.performClick();
        AppDriver.waitFor(() -> "订阅".equals(follow.getText().toString()));
        assertEquals("取消成功", AppDriver.toast());
        assertFalse(follows("35011"));
        // and my columns drop it
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 1);
    }

    @Test
    public void loggedOutSubscribeGoesToLoginAndARegionOpensWithItsBanner() {
        // Signed out this time.
        TopNewsActivity top = app.launchToTabs();
        top.findViewById(R.id.lay_logo).performClick();
        NewSubscribeActivity manage = AppDriver.next(top, NewSubscribeActivity.class);
        final GridView mine = manage.findViewById(R.id.column_gridview);
        AppDriver.waitFor(() -> mine.getAdapter().getCount() == 1);
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.icon_add).performClick();
        AppDriver.waitFor(() -> true);
        SubscribeActivity subscribe = AppDriver.next(manage, SubscribeActivity.class);
        final ViewPager pager = subscribe.findViewById(R.id.view_pager);
        AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        final ListView list = page(subscribe, "3502").getView().findViewById(R.id.list_view);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 1 of the "3502" page: choosing it only toasts and starts LoginActivity, and no
        // relation for "35022" is written.
        list.getAdapter().getView(1, null, list).findViewById(R.id.choose_button).performClick();
        assertEquals("请登录后操作", AppDriver.toast());
        AppDriver.next(subscribe, LoginActivity.class);
        assertFalse(follows("35022"));
        // The subscribe screen is finished before the test goes back to the region grid on the
        // manage screen.
        subscribe.finish();

        final GridView regions = manage.findViewById(R.id.diqu_gridview);
        // Four regions, and the first one's screen is titled 北京.
        AppDriver.waitFor(() -> regions.getAdapter().getCount() == 4);
        regions.getAdapter().getView(0, null, regions).findViewById(R.id.text_item).performClick();
        DiquListDetailAtivity region = AppDriver.next(manage, DiquListDetailAtivity.class);
        assertEquals("北京", ((TextView) region.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView articles = region.findViewById(R.id.rv_news_list);
        final ViewPager banner = region.findViewById(R.id.news_banner);
        // Two articles for the region, and the banner gets its adapter.
        AppDriver.waitFor(() -> rows(articles) == 2 && banner.getAdapter() != null);
        // the page showing and the next one: the region's two posters
        assertEquals(new HashSet<>(Arrays.asList("北京今夏电网迎峰度夏准备就绪", "北京新增充电桩五千个")),
                bannerTitles(banner));
    }

    /**
     * True if mine.relations has an entry linking user 10001 to the node with toType "3".
     */
    private boolean follows(String nodeId) {
        for (Object o : app.server.data.getJSONObject("mine").getJSONArray("relations")) {
            JSONObject r = (JSONObject) o;
            if ("10001".equals(r.getString("userId")) && "3".equals(r.getString("toType")) && nodeId.equals(r.getString("toUserId"))) {
                return true;
            }
        }
        return false;
    }

    private static int rows(RecyclerView list) {
        // This count comes from the adapter's data items, not from getItemCount.
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount();
    }

    /**
     * Only the pager's attached children are read, so the set holds the showing page and its
     * neighbour, in no order.
     */
    private static Set<String> bannerTitles(ViewPager banner) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            titles.add(((TextView) banner.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first fragment whose "bundleId" argument matches, and fails the test if none
     * does.
     */
    private static Fragment page(SubscribeActivity activity, String nodeId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && nodeId.equals(f.getArguments().getString("bundleId"))) {
                return f;
            }
        }
        throw new AssertionError("no page " + nodeId);
    }
}
