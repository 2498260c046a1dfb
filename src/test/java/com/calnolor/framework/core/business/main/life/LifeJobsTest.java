/*
 * Exercises the app's life tab through the AppDriver rule and its stub portal server, checking
 * both what the screens show and what the server has stored. Each test launches to the tabs and
 * calls openLife, which stores the life tab's TabLayout in the tabs field; every later
 * tabs.getTabAt call depends on that call coming first. Pages come from the LifeAdapter by index
 * (0 services, 1 sports, 2 photos), and each asynchronous load is awaited through rows or an
 * adapter count. todaysSteps and likes read app.server.data directly to confirm what the app sent.
 */
package com.calnolor.framework.core.business.main.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.HorizontalListView;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.life.adapter.LifeAdapter;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import portal.stub.AppDriver;

/** The life tab: services and power-cut notices, sports with the step ranking, photos, "more" lists. */
@RunWith(RobolectricTestRunner.class)
public class LifeJobsTest {
    /**
     * The rule gives each test a launched app and a stub server; the helpers below read that
     * server's data store.
     */
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void serviceTilesOpenAWebServiceAndThePowerCutNoticesPageByPage() {
        TopNewsActivity top = app.launchToTabs();
        LifeAdapter pages = openLife(top);
        ServerFragment services = (ServerFragment) pages.getItem(0);
        // The service tiles sit in a list whose id is rv_video_list; four tiles arrive once the
        // services request returns.
        final RecyclerView tiles = services.getView().findViewById(R.id.rv_video_list);
        AppDriver.waitFor(() -> rows(tiles) == 4);

        // the fee service's address comes without a scheme
        AppDriver.row(tiles, 1).performClick();
        Intent web = shadowOf(top).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/electric/fee", web.getStringExtra("url"));
        assertEquals("电费查询", web.getStringExtra("title"));

        AppDriver.row(tiles, 0).performClick();
        PowerCutNotificationActivity notices = AppDriver.next(top, PowerCutNotificationActivity.class);
        assertEquals("停电公告", ((TextView) notices.findViewById(R.id.txt_title)).getText().toString());
        final RecyclerView list = notices.findViewById(R.id.recycler_view);
        // The first page holds five notices; scrolling to the end fetches the next page, and a
        // total of seven shows that it added two.
        AppDriver.waitFor(() -> rows(list) == 5);
        AppDriver.scrollToEnd(list);
        AppDriver.waitFor(() -> rows(list) == 7);
        TextView last = AppDriver.row(list, 6).findViewById(R.id.txt_title);
        assertEquals("7月9日锦江区计划停电公告", last.getText().toString());
    }

    @Test
    public void sportsPageReportsTodaysStepsAndTheRankingTakesLikes() {
        // the phone's step counter: a total since boot, counted from its first value
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The step counter is registered before launch so the app can find and listen to it.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        TopNewsActivity top = app.launchToTabs();
        // Logging in as 13800000001 makes the uploaded steps belong to user 10001, the id that the
        // wait below looks up.
        app.login("13800000001");
        // Two readings since boot, 1000 and then 5321, make 5321 − 1000 = 4321 steps for today,
        // the figure the server record and the ranking row must show.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5321}).build());

        LifeAdapter pages = openLife(top);
        tabs.getTabAt(1).select();
        PeFragment sports = (PeFragment) pages.getItem(1);
        final HorizontalListView strip = sports.getView().findViewById(R.id.hor_listview);
        // Both conditions are needed: the strip fills from the page's own request, while the
        // server record appears only once the app has uploaded the step count.
        AppDriver.waitFor(() -> strip.getAdapter().getCount() == 3 && todaysSteps("10001") == 4321);
        assertEquals(2, ((LinearLayout) sports.getView().findViewById(R.id.line_ball)).getChildCount());
        assertEquals(3, ((ListView) sports.getView().findViewById(R.id.ygfc_listview)).getAdapter().getCount());
        // Titles are compared as a set because the banner's children are the showing poster and
        // its neighbours, in no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("公司第五届职工运动会开幕", "职工健步走活动启动")),
                bannerTitles(sports.getView().findViewById(R.id.post_viewpage)));

        // the strip's first entry is the step ranking: my row first, then everyone's
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.image).performClick();
        StepListMoreActivity ranking = AppDriver.next(top, StepListMoreActivity.class);
        final RecyclerView list = ranking.findViewById(R.id.rv_news_list);
        // Four rows are the logged-in user's own row followed by the three ranked entries.
        AppDriver.waitFor(() -> rows(list) == 4);
        View mine = AppDriver.row(list, 0);
        assertEquals("第3名", ((TextView) mine.findViewById(R.id.num_text)).getText().toString());
        assertEquals("4321", ((TextView) mine.findViewById(R.id.steps)).getText().toString());
        final View first = AppDriver.row(list, 1);
        assertEquals("12680", ((TextView) first.findViewById(R.id.steps)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.zan_number)).getText().toString());
        // Liking is a toggle: the first tap raises 2 to 3 and adds one admire record of type 7 for
        // STEP-10002, and the second tap lowers it to 2 and removes that record.
        first.findViewById(R.id.zan_imag).performClick();
        AppDriver.waitFor(() -> "3".equals(((TextView) first.findViewById(R.id.zan_number)).getText().toString()));
        assertEquals(1, likes("7", "STEP-10002"));
        first.findViewById(R.id.zan_imag).performClick();
        AppDriver.waitFor(() -> "2".equals(((TextView) first.findViewById(R.id.zan_number)).getText().toString()));
        assertEquals(0, likes("7", "STEP-10002"));
    }

    @Test
    public void loggedOutRankingHasNoOwnRowAndPhotosPageAndOpenTheirMoreLists() {
        TopNewsActivity top = app.launchToTabs();
        LifeAdapter pages = openLife(top);
        tabs.getTabAt(2).select();
        PhotoFragment photos = (PhotoFragment) pages.getItem(2);
        final ListView latest = photos.getView().findViewById(R.id.ygfc_listview);
        final RecyclerView works = photos.getView().findViewById(R.id.rv_video_list);
        // The works list pages on scroll: five, then six after the end is reached, while the
        // latest-photo list stays at three.
        AppDriver.waitFor(() -> latest.getAdapter().getCount() == 3 && rows(works) == 5);
        AppDriver.scrollToEnd(works);
        AppDriver.waitFor(() -> rows(works) == 6);
        assertEquals(3, latest.getAdapter().getCount());
        // back up to the header's "more"
        AppDriver.row(works, 0).findViewById(R.id.more_news).performClick();
        NewsListMoreAtivity more = AppDriver.next(top, NewsListMoreAtivity.class);
        assertEquals("摄影", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView all = more.findViewById(R.id.rv_news_list);
        AppDriver.waitFor(() -> rows(all) == 3);
        tabs.getTabAt(1).select();
        PeFragment sports = (PeFragment) pages.getItem(1);
        final HorizontalListView strip = sports.getView().findViewById(R.id.hor_listview);
        AppDriver.waitFor(() -> strip.getAdapter().getCount() == 3);
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.image).performClick();
        StepListMoreActivity ranking = AppDriver.next(top, StepListMoreActivity.class);
        final RecyclerView steps = ranking.findViewById(R.id.rv_news_list);
        // When logged out, three rows mean no own row, and the first row hides its rank text.
        AppDriver.waitFor(() -> rows(steps) == 3);
        assertEquals(View.GONE, AppDriver.row(steps, 0).findViewById(R.id.num_text).getVisibility());
        // a section's "more" opens its whole list
        strip.getAdapter().getView(1, null, strip).findViewById(R.id.image).performClick();
        NewsListMoreAtivity basketball = AppDriver.next(top, NewsListMoreAtivity.class);
        assertEquals("篮球", ((TextView) basketball.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView games = basketball.findViewById(R.id.rv_news_list);
        AppDriver.waitFor(() -> rows(games) == 3);

    }

    /**
     * Set by openLife and reused by the tests to switch the life channels.
     */
    private TabLayout tabs;

    /** Taps the life tab and waits for its channels: 服务, 文体, 摄影, 健康. */
    private LifeAdapter openLife(TopNewsActivity top) {
        // Bottom tab 2 is the life tab; its view is taken from delegate 2 to match.
        AppDriver.tab(top, 2);
        View life = app.tabs(top).getItemDelegates().get(2).getView();
        tabs = life.findViewById(R.id.lay_tab);
        // The four channels load asynchronously, so the tab count is awaited before any tab is
        // read.
        AppDriver.waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("文体", tabs.getTabAt(1).getText().toString());
        return (LifeAdapter) ((ViewPager) life.findViewById(R.id.view_pager)).getAdapter();
    }

    /**
     * Finds the step record for the user dated today, using the ISO yyyy-MM-dd form that
     * LocalDate.toString gives; it returns -1 when there is none, which keeps the caller's wait
     * going.
     */
    private int todaysSteps(String userId) {
        for (Object o : app.server.data.getJSONObject("life").getJSONArray("steps")) {
            JSONObject r = (JSONObject) o;
            if (userId.equals(r.getString("userId")) && LocalDate.now().toString().equals(r.getString("date"))) {
                return r.getIntValue("stepNum");
            }
        }
        return -1;
    }

    /**
     * Counts the admire records that match both type and typeId; zero means the like was taken
     * back or never stored.
     */
    private int likes(String type, String typeId) {
        int n = 0;
        for (Object o : app.server.data.getJSONObject("index").getJSONArray("admires")) {
            JSONObject a = (JSONObject) o;
            if (type.equals(a.getString("type")) && typeId.equals(a.getString("typeId"))) {
                n++;
            }
        }
        return n;
    }

    /** The titles on the poster pages the banner holds: the one showing and its neighbours. */
    private static Set<String> bannerTitles(ViewPager banner) {
        // The set drops repeated titles, since neighbouring poster pages can carry the same
        // poster.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            titles.add(((TextView) banner.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Counts only the data items held by the BaseRecyclerAdapter, so header and footer views do
     * not change the numbers the tests await.
     */
    private static int rows(RecyclerView list) {
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount();
    }
}
