/*
 * Drives the recommended tab of the main screen through the AppDriver rule and checks two flows in
 * one test. The newspaper page loads its front page into a WebView, and a shared article's title
 * is split at a line break into a title and a text. The accounts page lists four rows, and each
 * row opens a browser screen at that account's address. Pages fill from the server asynchronously,
 * so each step waits on a view state before it asserts.
 */
package com.calnolor.framework.core.business.main.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.referral.adapter.ReferralAdapter;
import com.calnolor.framework.core.business.main.referral.fragment.NewsPaperFragment;
import com.calnolor.framework.core.business.main.referral.fragment.WeMediaFragment;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.stub.AppDriver;

/** The recommended tab: newspapers as web pages, and the we-media accounts, each opening its page. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void newspapersShowTheirPageAndAWeMediaAccountOpensItsPage() {
        // The fourth tab, index 3, is selected, and the delegate at the same index holds the view
        // that the rest of the test searches.
        TopNewsActivity top = app.launchToTabs();
        AppDriver.tab(top, 3);
        View referral = app.tabs(top).getItemDelegates().get(3).getView();
        final TabLayout tabs = referral.findViewById(R.id.lay_tab);
        // The page waits for three tabs to exist, but asserts only the titles of the first two.
        AppDriver.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("国家电网报", tabs.getTabAt(0).getText().toString());
        assertEquals("电力自媒体", tabs.getTabAt(1).getText().toString());
        ReferralAdapter pages = (ReferralAdapter) ((ViewPager) referral.findViewById(R.id.view_pager)).getAdapter();
        final WebView paper = ((NewsPaperFragment) pages.getItem(0)).getView().findViewById(R.id.web_view);
        // The shadow's getLastLoadedUrl gives the last URL passed to loadUrl, so this waits until
        // the fragment has loaded the paper's front page.
        AppDriver.waitFor(() -> "http://www.example.com/epaper/sgcc/index.html".equals(shadowOf(paper).getLastLoadedUrl()));
        // an article page inside it ("headline<br/>summary" as its title): the share icon shares it
        WebView article = new WebView(top) {
            // Only getUrl and getTitle are overridden, and the title callback below is handed this
            // view and its title as the current page.
            @Override
            public String getUrl() {
                return "http://www.example.com/epaper/sgcc/content_1001.html";
            }

            @Override
            public String getTitle() {
                return "特高压工程投运<br/>年输送清洁电力超千亿千瓦时";
            }
        };
        // Calling the fragment's registered chrome client directly fires the title callback that a
        // page load would, and that callback makes the share icon visible.
        shadowOf(paper).getWebChromeClient().onReceivedTitle(article, article.getTitle());
        View share = ((NewsPaperFragment) pages.getItem(0)).getView().findViewById(R.id.img_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent shared = AppDriver.next(top, ShareActivity.class).getIntent();
        assertEquals("http://www.example.com/epaper/sgcc/content_1001.html", shared.getStringExtra("shareURL"));
        // The title is split at <br/>: the part before it becomes the title extra and the part
        // after it the text extra.
        assertEquals("特高压工程投运", shared.getStringExtra("title"));
        assertEquals("年输送清洁电力超千亿千瓦时", shared.getStringExtra("text"));

        tabs.getTabAt(1).select();
        final RecyclerView accounts = ((WeMediaFragment) pages.getItem(1)).getView().findViewById(R.id.recycler_view);
        // The accounts list fills from the server, so the test waits for its four rows before
        // tapping.
        AppDriver.waitFor(() -> accounts.getAdapter().getItemCount() == 4);
        // this account's address comes without a scheme
        AppDriver.row(accounts, 0).performClick();
        WebBrowserActivity account = AppDriver.next(top, WebBrowserActivity.class);
        assertEquals("http://www.example.com/media/toutiao", shadowOf((WebView) account.findViewById(R.id.webview)).getLastLoadedUrl());
        AppDriver.row(accounts, 1).performClick();
        account = AppDriver.next(top, WebBrowserActivity.class);
        assertEquals("http://www.example.com/media/kepu", shadowOf((WebView) account.findViewById(R.id.webview)).getLastLoadedUrl());
        // The share bar of the browser screen is hidden for an account page, unlike the newspaper
        // article, which offers a share icon.
        assertEquals(View.GONE, account.findViewById(R.id.lay_share).getVisibility());
    }
}
