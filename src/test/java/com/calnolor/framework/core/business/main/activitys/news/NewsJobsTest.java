/*
 * Drives the news screens of the app end to end under Robolectric. Each test launches the tab
 * screen through the AppDriver rule and opens an article or topic from the home tab's channel
 * lists. It then taps views as a user would and checks both what the screens show and what the
 * server recorded. The helpers split into UI steps (homePager, pageList, openFromHome, opened,
 * comment, write, tap) and lookups into app.server.data (article, replies, comments, logged,
 * favourite). Because the app answers asynchronously, most checks go through AppDriver.waitFor
 * conditions rather than being asserted straight after a click.
 */
package com.calnolor.framework.core.business.main.activitys.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.news.htmlspanner.MyImageSpan;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.MoreZhuantiActivity;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.NewsSpecialActivity;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.stub.AppDriver;

/** An article (its body, links, comments, likes, favourites, font size, share) and the topics. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Owns the launched app and its server, and every server lookup below reads through this
     * field.
     */
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void articleShowsItsPicturesLinksAndCommentsAndTakesACommentAndReplies() {
        TopNewsActivity top = app.launchToTabs();
        app.loginOnMineTab(top, "13800000001");
        // Row 1 of channel tab 0 is article N1001, as the log check and the later server lookups
        // by that id confirm.
        NewsDetailActivity detail = openFromHome(top, 0, 1);
        assertEquals("国家电网召开年中工作会议", text(detail, R.id.txt_content_title));
        assertEquals("作者：张明", text(detail, R.id.txt_content_author_name));
        // Opening the article must already have logged action "1" against N1001.
        assertTrue(logged("1", "N1001"));

        // the body's picture, tapped, opens the gallery at it
        TextView body = detail.findViewById(R.id.txt_content);
        // The picture span exists only once the body has been rendered, so the test waits for
        // exactly one before tapping it.
        AppDriver.waitFor(() -> spans(body).length == 1);
        tap(body, spans(body)[0]);
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getBundleExtra("b").getStringArrayList("imglist").size());

        // linked items (an article and a topic) and articles of the same channel
        RecyclerView links = detail.findViewById(R.id.recycler_view_link);
        assertEquals(2, links.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recycler_view_recommend)).getAdapter().getItemCount());
        // Row 1 of the linked list is the topic, so tapping it must start NewsSpecialActivity.
        AppDriver.row(links, 1).performClick();
        assertNotNull(AppDriver.next(detail, NewsSpecialActivity.class));

        // two comments, the first with its two replies
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        // In the comments list the newest comment sits at row 1 and the oldest at the highest row.
        // With two comments, row 2 holds the one with two replies. After a third is written, the
        // new one is at row 1 and that comment moves to row 3.
        assertEquals(2, rows(comments));
        assertEquals("2", text(detail, R.id.txt_bottom_remark));
        assertEquals(2, rows(AppDriver.row(comments, 2).findViewById(R.id.list)));

        // an empty comment is not sent; a written one shows first
        comment(detail, R.id.edt_bottom_remark, -1, "  ");
        assertEquals(2, comments("N1001"));
        comment(detail, R.id.edt_bottom_remark, -1, "好文章");
        AppDriver.waitFor(() -> rows(comments) == 3);
        assertEquals("3", text(detail, R.id.txt_bottom_remark));
        assertEquals("好文章", ((TextView) AppDriver.row(comments, 1).findViewById(R.id.txt_content)).getText().toString());

        // a reply to the oldest comment, then one to a reply of it
        comment(detail, R.id.txt_reply, 3, "说得对");
        AppDriver.waitFor(() -> replies("c1").size() == 3);
        AppDriver.waitFor(() -> rows(AppDriver.row(comments, 3).findViewById(R.id.list)) == 3);
        RecyclerView replies = AppDriver.row(comments, 3).findViewById(R.id.list);
        // Row 0 of the reply list is reply r1, so answering it must store a fourth child with
        // parentId r1 and userId 10001, the id recorded for the user logged in above.
        AppDriver.row(replies, 0).findViewById(R.id.txt_reply).performClick();
        write(ShadowDialog.getLatestDialog(), "同感+1");
        AppDriver.waitFor(() -> replies("c1").size() == 4);
        JSONObject last = replies("c1").getJSONObject(3);
        assertEquals("r1", last.getString("parentId"));
        assertEquals("10001", last.getString("userId"));
        // a reply that itself starts with "@" is shown with the quoted reply linked
        AppDriver.row(AppDriver.row(comments, 3).findViewById(R.id.list), 0).findViewById(R.id.txt_reply).performClick();
        write(ShadowDialog.getLatestDialog(), "@光明使者 同意");
        AppDriver.waitFor(() -> rows(AppDriver.row(comments, 3).findViewById(R.id.list)) == 5);
    }

    @Test
    public void articleIsLikedOnceFavouritedAndBackAndChangesFontAndIsShared() {
        TopNewsActivity top = app.launchToTabs();
        // Here login goes through app.login rather than the mine tab, and the like count starts at
        // 12 on screen.
        app.login("13800000001");
        NewsDetailActivity detail = openFromHome(top, 0, 1);
        TextView like = detail.findViewById(R.id.txt_bottom_like);
        assertEquals("12", like.getText().toString());
        like.performClick();
        AppDriver.waitFor(() -> "13".equals(like.getText().toString()));
        // After a second tap the server's count for N1001 must still be 13, so the like is counted
        // only once.
        like.performClick();
        AppDriver.waitFor(() -> true);
        assertEquals(13, article("N1001").getIntValue("likes"));

        // favourited, and taken back on the article opened again (it asks whether it is one)
        detail.findViewById(R.id.txt_bottom_collect).performClick();
        // The favourite is checked on the server under user 10001. Opening the same row again
        // gives a new detail screen, and its collect tap removes the favourite, so that screen
        // must know the article is already one.
        AppDriver.waitFor(() -> favourite("N1001"));
        NewsDetailActivity again = openFromHome(top, 0, 1);
        again.findViewById(R.id.txt_bottom_collect).performClick();
        AppDriver.waitFor(() -> !favourite("N1001"));

        // the share sheet: its font entry brings the font sizes; the largest is taken at once
        TextView body = detail.findViewById(R.id.txt_content);
        // Text size is in pixels, and dividing by scaledDensity gives sp. For example, 32 px at a
        // scaledDensity of 2 is 16 sp, the starting size.
        assertEquals(16f, body.getTextSize() / density(), 0.01);
        detail.findViewById(R.id.lay_bottom_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("/portal/resources/v1/content.jsp?contId=N1001", share.getStringExtra("shareURL"));
        assertEquals("国家电网召开年中工作会议", share.getStringExtra("title"));
        // Handing back RESULTCODE_FONT as the share screen's result is what makes the article show
        // the font dialog.
        shadowOf(detail).receiveResult(share, ShareActivity.RESULTCODE_FONT, null);
        Dialog fonts = ShadowDialog.getLatestDialog();
        ((RadioGroup) fonts.findViewById(R.id.rg_font_size)).check(R.id.rb_font_size_4);
        // Checking rb_font_size_4 applies 20 sp at once, with no confirm tap.
        assertEquals(20f, body.getTextSize() / density(), 0.01);
        // and a later article opens in it
        NewsDetailActivity next = openFromHome(top, 0, 2);
        assertEquals(20f, ((TextView) next.findViewById(R.id.txt_content)).getTextSize() / density(), 0.01);

        // WeChat straight from the article counts a share
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        detail.findViewById(R.id.txt_wx).performClick();
        AppDriver.waitFor(() -> logged("4", "N1001"));
        // 微博 says it isn't installed, then shares the article
        detail.findViewById(R.id.txt_wb).performClick();
        // Without that app, the txt_wb tap only shows this toast. After installApp and
        // registerAccount, the same tap must record exactly one SINA share carrying the article's
        // content.jsp address.
        assertEquals("请先安装微博", ShadowToast.getTextOfLatestToast());
        AppDriver.installApp("com.sina.weibo");
        UMShareAPI.registerAccount(SHARE_MEDIA.SINA, "wb-5501", "电网观察");
        detail.findViewById(R.id.txt_wb).performClick();
        AppDriver.waitFor(() -> UMShareAPI.sharedTo(SHARE_MEDIA.SINA).size() == 1);
        assertEquals("/portal/resources/v1/content.jsp?contId=N1001", UMShareAPI.sharedTo(SHARE_MEDIA.SINA).get(0).toUrl());
    }

    @Test
    public void commentsComeTenAtATimeAndAGuestIsSentToLogInToWrite() {
        TopNewsActivity top = app.launchToTabs();
        // No login in this test. Row 2 of tab 0 is N1002, which has 12 comments on the server.
        NewsDetailActivity detail = openFromHome(top, 0, 2);
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        // Only the first 10 comments load, while the bar's count already shows all 12.
        assertEquals(10, rows(comments));
        assertEquals("12", text(detail, R.id.txt_bottom_remark));
        // Scrolling to the end loads the remaining two, and a second scroll finds no more, so the
        // count stays at 12.
        AppDriver.scrollToEnd(comments);
        AppDriver.waitFor(() -> rows(comments) == 12);
        AppDriver.scrollToEnd(comments);
        AppDriver.waitFor(() -> true);
        assertEquals(12, rows(comments));

        // As a guest, both writing and collecting lead to LoginActivity instead, and the server's
        // comment count is unchanged.
        comment(detail, R.id.edt_bottom_remark, -1, "游客评论");
        AppDriver.next(detail, LoginActivity.class);
        detail.findViewById(R.id.txt_bottom_collect).performClick();
        AppDriver.next(detail, LoginActivity.class);
        assertEquals(12, comments("N1002"));
        // a user whose profile says isSpeech "1" is refused
        app.loginOnMineTab(top, "13800000004");
        comment(detail, R.id.edt_bottom_remark, -1, "我来说两句");
        assertEquals("您已被禁言！", AppDriver.toast());
        assertEquals(12, comments("N1002"));

        // a related article with a video, and one with audio
        AppDriver.row(comments, 0);
        RecyclerView related = detail.findViewById(R.id.recycler_view_recommend);
        // Rows 1 and 2 of the related list open articles whose detail shows the video view and the
        // audio view respectively.
        AppDriver.row(related, 1).performClick();
        NewsDetailActivity video = opened(detail);
        assertEquals(View.VISIBLE, video.findViewById(R.id.wd_video_view).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.wd_audio_view).getVisibility());
        AppDriver.row(related, 2).performClick();
        NewsDetailActivity audio = opened(detail);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.wd_audio_view).getVisibility());
    }

    @Test
    public void topicShowsItsGroupsAndEachGroupsFullListPageByPage() {
        TopNewsActivity top = app.launchToTabs();
        // Channel tab 4 lists topic cards rather than articles, two of them.
        ViewPager pager = homePager(top, 4);
        RecyclerView cards = pageList(pager, 4);
        AppDriver.waitFor(() -> rows(cards) == 2);
        AppDriver.row(cards, 0).performClick();

        NewsSpecialActivity topic = AppDriver.next(top, NewsSpecialActivity.class);
        RecyclerView groups = topic.findViewById(R.id.rv_news_list);
        // The topic's groups arrive after the screen opens, so the wait covers both rows before
        // the title and description are checked. Row 1's heading is awaited separately.
        AppDriver.waitFor(() -> rows(groups) == 2);
        assertEquals("特高压：能源大动脉", text(topic, R.id.txt_title));
        assertEquals("回顾特高压工程建设历程，走近建设一线。", text(topic, R.id.shortDesc));
        AppDriver.waitFor(() -> "工程回顾".equals(
                ((TextView) AppDriver.row(groups, 1).findViewById(R.id.title_text)).getText().toString()));
        View group = AppDriver.row(groups, 1);
        // This group shows five of its articles, and the full list of seven comes from its
        // title_next button below.
        assertEquals(5, rows(group.findViewById(R.id.rv_news_list_item)));

        // sharing the topic counts it
        topic.findViewById(R.id.lay_share).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        // A topic share is logged as action "7" with an empty contId.
        AppDriver.waitFor(() -> logged("7", ""));

        group.findViewById(R.id.title_next).performClick();
        MoreZhuantiActivity more = AppDriver.next(topic, MoreZhuantiActivity.class);
        AppDriver.waitFor(() -> "工程回顾".equals(text(more, R.id.txt_title)));
        RecyclerView articles = more.findViewById(R.id.rv_news_list);
        // The more screen's first page holds five, a scroll brings two more, and a scroll past the
        // last page leaves it at seven.
        AppDriver.waitFor(() -> rows(articles) == 5);
        AppDriver.scrollToEnd(articles);
        AppDriver.waitFor(() -> rows(articles) == 7);
        // past the last page nothing more comes
        AppDriver.scrollToEnd(articles);
        AppDriver.waitFor(() -> true);
        assertEquals(7, rows(articles));
        // Row 7 is the last of the seven here, and opening it must show that article's title.
        AppDriver.row(articles, 7).performClick();
        NewsDetailActivity detail = opened(more);
        AppDriver.waitFor(() -> "迎峰度夏：经营区最大负荷创新高".equals(text(detail, R.id.txt_content_title)));
    }

    // ------------------------------------------------------------------ helpers

    /** The home tab's pager with the given channel tab selected. */
    private ViewPager homePager(TopNewsActivity top, int tab) {
        // Item delegate 0 of the tab screen is the home tab, whose view holds the channel
        // TabLayout and the pager.
        View index = app.tabs(top).getItemDelegates().get(0).getView();
        TabLayout tabs = index.findViewById(R.id.lay_tab);
        // Channel tabs appear after launch, and getTabAt returns null for a position past the
        // count, so the code waits for at least one tab before selecting.
        AppDriver.waitFor(() -> tabs.getTabCount() > 0);
        tabs.getTabAt(tab).select();
        AppDriver.waitFor(() -> true);
        return index.findViewById(R.id.view_pager);
    }

    private static RecyclerView pageList(ViewPager pager, int tab) {
        // The tab's fragment must already have a view, or getView() yields null and findViewById
        // throws.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_news_list);
    }

    /** Taps the article at the given row of a home channel and waits for its comments. */
    private NewsDetailActivity openFromHome(TopNewsActivity top, int tab, int row) {
        // The same index picks both the channel tab and the pager page, so the two must line up.
        RecyclerView list = pageList(homePager(top, tab), tab);
        AppDriver.waitFor(() -> rows(list) > 0);
        AppDriver.row(list, row).performClick();
        return opened(top);
    }

    private static NewsDetailActivity opened(android.app.Activity from) {
        NewsDetailActivity detail = AppDriver.next(from, NewsDetailActivity.class);
        // the comments' bar shows once they have come
        View bar = detail.findViewById(R.id.lay_remark);
        // lay_remark turning visible is taken as the sign that comments have loaded. Every detail
        // screen the tests read passes through this wait.
        AppDriver.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        return detail;
    }

    private static int rows(View list) {
        // getAdapterItemCount needs the list's adapter to be a BaseRecyclerAdapter; a
        // non-RecyclerView view or another adapter type throws ClassCastException.
        return ((BaseRecyclerAdapter<?>) ((RecyclerView) list).getAdapter()).getAdapterItemCount();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float density() {
        // scaledDensity includes the font scale, so a text size divided by it gives sp.
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
    }

    private static MyImageSpan[] spans(TextView body) {
        CharSequence text = body.getText();
        // A body that is still plain text has no spans, so an empty array comes back instead of a
        // failed cast, and the wait above keeps polling.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), MyImageSpan.class) : new MyImageSpan[0];
    }

    /** A finger tap on the picture in the body. */
    private static void tap(TextView body, MyImageSpan span) {
        // Aims just inside the picture. x is the left padding plus the horizontal position of the
        // span's first character plus 5 px. y is the top padding plus the middle of that line. For
        // example, padding 8, position 0 and a line from 0 to 100 give (13, 58).
        Layout layout = body.getLayout();
        int offset = ((Spanned) body.getText()).getSpanStart(span);
        int line = layout.getLineForOffset(offset);
        float x = body.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 5;
        float y = body.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, form a single tap.
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.waitFor(() -> true);
    }

    /** Opens the comment box (the bottom bar's, or a comment row's reply) and sends the text. */
    private static void comment(NewsDetailActivity detail, int button, int row, String text) {
        // A negative row means the bottom bar's own button. Otherwise the button is looked up
        // inside that row of the comments list, as with txt_reply on row 3.
        View from = row < 0 ? detail.findViewById(button)
                : AppDriver.row((RecyclerView) detail.findViewById(R.id.recycler_view), row).findViewById(button);
        from.performClick();
        // Relies on the click having shown a dialog, taken as the latest one.
        write(ShadowDialog.getLatestDialog(), text);
    }

    private static void write(Dialog box, String text) {
        ((EditText) box.findViewById(R.id.edt_detail_content)).setText(text);
        // The text is placed before img_detail_sure is tapped, and whether it is sent is left to
        // the app, as with the blank comment.
        box.findViewById(R.id.img_detail_sure).performClick();
        AppDriver.waitFor(() -> true);
    }

    private JSONObject article(String contId) {
        // Returns the article with that contId from index.articles, or null when none matches.
        for (Object o : app.server.data.getJSONObject("index").getJSONArray("articles")) {
            if (contId.equals(((JSONObject) o).getString("contId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONArray replies(String commentId) {
        // Walks the data under its lock and returns a shallow copy of the comment's children, so
        // the caller reads a fixed list. An unknown id gives an empty array with size 0.
        synchronized (app.server.data) {
            for (Object o : app.server.data.getJSONObject("index").getJSONArray("comments")) {
                if (commentId.equals(((JSONObject) o).getString("commentId"))) {
                    return (JSONArray) ((JSONObject) o).getJSONArray("children").clone();
                }
            }
        }
        return new JSONArray();
    }

    private int comments(String contId) {
        int n = 0;
        synchronized (app.server.data) {
            // Counts top-level entries in index.comments whose contId matches. Replies sit in a
            // comment's children and are not counted.
            for (Object o : app.server.data.getJSONObject("index").getJSONArray("comments")) {
                n += contId.equals(((JSONObject) o).getString("contId")) ? 1 : 0;
            }
        }
        return n;
    }

    /** Whether the server has counted an action (ca) on the item. */
    private boolean logged(String ca, String contId) {
        synchronized (app.server.data) {
            // True at the first entry in index.logs matching both action code and contId. The
            // topic share is checked with an empty contId.
            for (Object o : app.server.data.getJSONObject("index").getJSONArray("logs")) {
                JSONObject log = (JSONObject) o;
                if (ca.equals(log.getString("ca")) && contId.equals(log.getString("contId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean favourite(String contId) {
        synchronized (app.server.data) {
            // Looks in mine.favorites for user 10001 only, the id the first test's reply shows for
            // the account logged in as 13800000001.
            for (Object o : app.server.data.getJSONObject("mine").getJSONArray("favorites")) {
                JSONObject f = (JSONObject) o;
                if ("10001".equals(f.getString("userId")) && contId.equals(f.getString("typeId"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
