/*
 * Robolectric tests of the main screen after launch. They check the update prompt built from the
 * stub server's version record, the switch through all five bottom tabs, and leaving by pressing
 * back twice. The AppDriver rule provides the launched app and the server data, which a test edits
 * before launchToTabs so that the app reads the edited record.
 */
package com.calnolor.framework.core.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.R;
import com.calnolor.framework.core.dialog.UpdateDialog;
import com.calnolor.stategridtopnews.TopNewsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.stub.AppDriver;

/** The five tabs, the new-version prompt and leaving by pressing back twice. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * The prompt can still be missing when the tabs first appear, so the method waits until a
     * shown UpdateDialog exists before it picks the first one.
     */
    private static UpdateDialog updatePrompt() {
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
        return (UpdateDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog)
                .findFirst().get();
    }

    private JSONObject serverVersion() {
        // The forced-update test puts values into the returned object and expects the app to be
        // served them, so this must give the server's own record.
        return app.server.data.getJSONObject("core").getJSONObject("appVersion");
    }

    @Test
    public void optionalUpdateThenFiveTabsThenBackTwiceLeaves() {
        TopNewsActivity activity = app.launchToTabs();
        UpdateDialog prompt = updatePrompt();
        assertEquals("当前版本号：1.0.4", ((TextView) prompt.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("版本号：1.0.5", ((TextView) prompt.findViewById(R.id.txt_build)).getText().toString());
        assertEquals(serverVersion().getString("updateDesc"),
                ((TextView) prompt.findViewById(R.id.txt_update_content)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.lay_download).getVisibility());
        // For an optional update, cancel has to dismiss the prompt. The forced case checks the
        // opposite by hiding the cancel button.
        prompt.findViewById(R.id.lay_cancel).performClick();
        assertFalse(prompt.isShowing());

        BusinessBottomDelegate tabs = app.tabs(activity);
        ViewGroup bar = activity.findViewById(R.id.bottom_bar);
        int selected = activity.getResources().getColor(com.calnolor.framework.core.business.R.color.tab_selected_color_red);
        // The order 1, 2, 3, 4, 0 ends back on the first tab, so every tab is checked once as
        // selected and several times as unselected.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            AppDriver.tab(activity, tab);
            // Exactly the chosen position must be visible and show the selected colour. Each bar
            // item's title is its second child, so a change in the item layout breaks this lookup.
            for (int i = 0; i < 5; i++) {
                assertEquals(i == tab, tabs.getItemDelegates().get(i).isSupportVisible());
                TextView title = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
                assertEquals(i == tab, title.getCurrentTextColor() == selected);
            }
        }

        // The first back press only shows the toast and keeps the activity open. The second press
        // finishes it.
        activity.onBackPressed();
        assertEquals("双击退出" + activity.getString(R.string.app_name), AppDriver.toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBePutOffAndDownloadOpensTheBrowser() {
        // These edits come before launch, so the app's version check sees a newer build and this
        // update type.
        serverVersion().put("versionCode", "12");
        serverVersion().put("versionName", "1.1.0");
        serverVersion().put("updateType", "2");
        serverVersion().put("address", "https://downloads.example.com/news-1.1.0.apk");
        TopNewsActivity activity = app.launchToTabs();
        UpdateDialog prompt = updatePrompt();
        assertEquals("版本号：1.1.0", ((TextView) prompt.findViewById(R.id.txt_build)).getText().toString());
        // With the cancel button gone, the only way out of the forced prompt is to download.
        assertEquals(View.GONE, prompt.findViewById(R.id.lay_cancel).getVisibility());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.lay_download).getVisibility());
        // Download opens the record's address in a VIEW intent and closes the prompt.
        prompt.findViewById(R.id.lay_download).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://downloads.example.com/news-1.1.0.apk", browser.getDataString());
        assertFalse(prompt.isShowing());
    }
}
