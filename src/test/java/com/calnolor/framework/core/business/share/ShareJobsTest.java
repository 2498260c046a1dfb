/*
 * Tests two ways of sharing: the panel opened from an article, and the Settings sheet that shares
 * the app. Before each test only the WeChat client is installed and a WeChat account is registered
 * with the share API, and after each test the share API is reset. The article panel is a separate
 * activity that finishes with a result; returnResult hands that result to the article screen,
 * which then opens the QR picture or the font size dialog. Shares are verified through what the
 * share API recorded per platform and through the server's share log.
 */
package com.calnolor.framework.core.business.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.diaolog.ModifyFontSizeDialog;
import com.calnolor.framework.core.business.diaolog.ShareSettingDialog;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.main.mine.setting.SettingDelegate;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.stub.AppDriver;

/** The share panel of an article (platforms, QR picture, font size) and sharing the app from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Before
    public void weChatInstalled() {
        AppDriver.installApp("com.tencent.mm"); // QQ and Weibo are not
        // The WeChat platform gets an account here, and the tests below expect shares to it to
        // succeed.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, "wx-o7f3e2a1", "小李爱电网");
    }

    @After
    public void uninstallClients() {
        UMShareAPI.reset();
    }

    /** The first article of the home page's first channel, opened by a tap. */
    private NewsDetailActivity firstArticle(TopNewsActivity top) {
        // Delegate 0 is the home tab. Its channel tabs appear once channels load, and page 0 of
        // its pager holds the news list.
        View index = app.tabs(top).getItemDelegates().get(0).getView();
        TabLayout tabs = index.findViewById(R.id.lay_tab);
        AppDriver.waitFor(() -> tabs.getTabCount() > 0);
        ViewPager pager = index.findViewById(R.id.view_pager);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.rv_news_list);
        // The wait uses the refresh adapter's data count, so it ends only when real article rows
        // have arrived.
        AppDriver.waitFor(() -> ((BaseRecyclerAdapter<?>) list.getAdapter()).getAdapterItemCount() > 0);
        AppDriver.row(list, 1).performClick();
        NewsDetailActivity detail = AppDriver.next(top, NewsDetailActivity.class);
        View comments = detail.findViewById(R.id.lay_remark);
        AppDriver.waitFor(() -> comments.getVisibility() == View.VISIBLE); // the article has come
        return detail;
    }

    private static ShareActivity openPanel(NewsDetailActivity detail) {
        // The share bar of the article starts ShareActivity, and the panel started from the detail
        // screen is returned.
        detail.findViewById(R.id.lay_bottom_share).performClick();
        return AppDriver.next(detail, ShareActivity.class);
    }

    /** The panel closes with its result, which reaches the article. */
    private static void returnResult(ShareActivity panel, NewsDetailActivity detail) {
        // Every choice tested here finishes the panel, and its result code tells the article what
        // to do next.
        assertTrue(panel.isFinishing());
        // receiveResult finds the request code by the intent that started the panel, then calls
        // the article's onActivityResult with the panel's result code and no data.
        shadowOf(detail).receiveResult(panel.getIntent(), shadowOf(panel).getResultCode(), null);
        AppDriver.waitFor(() -> true);
    }

    private boolean shareLogged(String contId) {
        synchronized (app.server.data) {
            for (Object o : app.server.data.getJSONObject("index").getJSONArray("logs")) {
                // A share log entry has ca "4" and the content id, and both must match.
                if ("4".equals(((JSONObject) o).getString("ca")) && contId.equals(((JSONObject) o).getString("contId"))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void articleSharePanelSharesToInstalledClientsAndReturnsQrAndFontChoices() {
        TopNewsActivity top = app.launchToTabs();
        NewsDetailActivity detail = firstArticle(top);
        ShareActivity panel = openPanel(detail);
        // QQ is not installed, so its button only shows a toast and records no share.
        panel.findViewById(R.id.qqfriend).performClick();
        assertEquals("请先安装QQ", AppDriver.toast());
        panel.findViewById(R.id.wx).performClick();
        panel.findViewById(R.id.pyq).performClick();
        // A single success toast is awaited after both WeChat buttons are tapped.
        AppDriver.waitFor(() -> "分享成功".equals(AppDriver.toast()));
        for (SHARE_MEDIA platform : new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE}) {
            List<UMWeb> shared = UMShareAPI.sharedTo(platform);
            assertEquals(1, shared.size());
            // The shared link is the content page path carrying the article's contId, together
            // with the article's title.
            assertEquals("/portal/resources/v1/content.jsp?contId=N1001", shared.get(0).toUrl());
            assertEquals("国家电网召开年中工作会议", shared.get(0).getTitle());
        }
        assertTrue(UMShareAPI.sharedTo(SHARE_MEDIA.QQ).isEmpty());
        // The server logs the share under the article's id.
        AppDriver.waitFor(() -> shareLogged("N1001"));

        // The QR choice closes the panel, and the article then opens ShareQRImageActivity showing
        // its own title.
        panel.findViewById(R.id.qrShare).performClick();
        returnResult(panel, detail);
        ShareQRImageActivity qr = AppDriver.next(detail, ShareQRImageActivity.class);
        assertEquals("国家电网召开年中工作会议", ((TextView) qr.findViewById(R.id.txt_share_title)).getText().toString());

        // A new panel is opened because the previous one has finished.
        panel = openPanel(detail);
        panel.findViewById(R.id.fontsize).performClick();
        returnResult(panel, detail);
        // The font size choice makes the article show a ModifyFontSizeDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ModifyFontSizeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appIsSharedFromSettings() throws InterruptedException {
        TopNewsActivity top = app.launchToTabs();
        AppDriver.tab(top, 4);
        top.findViewById(R.id.lay_setting).performClick();
        // Settings is a fragment pushed onto the activity's support stack, so the test waits on
        // the top fragment.
        AppDriver.waitFor(() -> top.getSupportDelegate().getTopFragment() instanceof SettingDelegate);
        View settings = ((SettingDelegate) top.getSupportDelegate().getTopFragment()).getView();

        settings.findViewById(R.id.lay_recommend_to_friends).performClick();
        // The sheet opened by the tap is the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareSettingDialog);
        sheet.findViewById(R.id.lay_qq).performClick();
        assertEquals("请先安装QQ", AppDriver.toast());
        // The refused QQ tap still closes the sheet.
        assertTrue(!sheet.isShowing());

        // A second sheet is opened because the first one has closed.
        settings.findViewById(R.id.lay_recommend_to_friends).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        Thread.sleep(300); // what to share comes from the server as the sheet opens
        AppDriver.waitFor(() -> true);
        again.findViewById(R.id.lay_wx).performClick();
        AppDriver.waitFor(() -> "分享成功".equals(AppDriver.toast()));
        // The expected link, title and description come from the server's app share data rather
        // than being fixed in the test.
        JSONObject appShare = app.server.data.getJSONObject("mine").getJSONObject("appShare");
        // Only WeChat took a share in this test, since the QQ tap recorded nothing, so the first
        // WeChat entry is the app share.
        UMWeb shared = UMShareAPI.sharedTo(SHARE_MEDIA.WEIXIN).get(0);
        assertEquals(appShare.getString("shareURL"), shared.toUrl());
        assertEquals(appShare.getString("shareTitle"), shared.getTitle());
        assertEquals(appShare.getString("shareDesc"), shared.getDescription());
        assertTrue(!again.isShowing());
    }
}
