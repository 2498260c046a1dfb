/*
 * Checks the launch flow of TopNewsActivity against the portal data held by the AppDriver rule's
 * server. The first start shows LauncherFirstDelegate with the consent dialog; accepting sets
 * isFirstInstall to false and shows the LauncherDelegate splash, the next start shows the
 * LauncherScrollDelegate guide pages, and once those are finished later starts show the splash.
 * Tests pick the launcher by presetting isFirstInstall and HAS_FIRST_LAUNCHER_APP, and read
 * results from FrameWorkPreference and from app.server.data, the JSON the server keeps. Each start
 * binds the step service before the activity is built.
 */
package com.calnolor.stategridtopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.diaolog.UserProtocolFragment;
import com.calnolor.framework.core.business.launcher.LauncherDelegate;
import com.calnolor.framework.core.business.launcher.LauncherFirstDelegate;
import com.calnolor.framework.core.business.launcher.LauncherScrollDelegate;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.main.mine.about.PrivateActivity;
import com.calnolor.framework.core.business.main.mine.about.UserNoticeActivity;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import portal.stub.AppDriver;

/** Launch jobs: consent on the first start, the guide pages, the splash; device id and login state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopNewsActivityStartTest {
    /**
     * The rule supplies the server and the login helper; its server data is where the tests read
     * registered devices and chosen channels.
     */
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * Builds and sets up a new TopNewsActivity on every call; calling it again within one test
     * acts as the next launch, seeing the preferences the earlier one stored.
     */
    private static TopNewsActivity start() {
        AppDriver.bindStepService();
        TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        AppDriver.waitFor(() -> true);
        return activity;
    }

    private static void setPhoneId(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /**
     * The container holds whichever launcher or tabs delegate is current.
     */
    private static Fragment root(TopNewsActivity activity) {
        AppDriver.waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(com.calnolor.framework.core.R.id.delegate_container);
    }

    /**
     * Looked up by the tag equal to UserProtocolFragment's simple name.
     */
    private static DialogFragment consent(TopNewsActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UserProtocolFragment.class.getSimpleName());
    }

    @Before
    public void phone() {
        setPhoneId("5f3a9c2e71d04b68");
    }

    /** The device id the server gave this phone (the app must have stored it). */
    private String serverDeviceId() {
        return app.server.data.getJSONObject("core").getJSONObject("devices")
                .getString(Utils.getPhoneId(RuntimeEnvironment.getApplication()));
    }

    private static void waitForTabs(TopNewsActivity activity) {
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate);
    }

    @Test
    public void firstStartConsentLinksOpenAndRefusingClosesTheApp() {
        TopNewsActivity activity = start();
        assertTrue(root(activity) instanceof LauncherFirstDelegate);
        TextView content = consent(activity).getDialog().findViewById(R.id.tv_push_advise_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans gives no ordering, so the links are sorted by start offset before they are
        // matched to the privacy text and the agreement text; the second link's text contains a
        // line break.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《用户使用\n协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Each link starts an activity that AppDriver.next returns as the given class; the consent
        // host must stay open while the links are followed.
        links[0].onClick(content);
        PrivateActivity privacy = AppDriver.next(activity, PrivateActivity.class);
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        links[1].onClick(content);
        AppDriver.next(activity, UserNoticeActivity.class);
        assertFalse(activity.isFinishing());

        // Cancel finishes the activity and leaves isFirstInstall true, so the consent would show
        // again on the next start.
        consent(activity).getDialog().findViewById(R.id.tv_push_advise_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(FrameWorkPreference.getAppInstallFlag("isFirstInstall"));
    }

    @Test
    public void consentThenSplashThenTabsThenGuidePagesNextTime() {
        TopNewsActivity activity = start();
        consent(activity).getDialog().findViewById(R.id.tv_push_advise_certain).performClick();
        // Accepting flips the install flag and replaces the container's fragment with the splash.
        assertFalse(FrameWorkPreference.getAppInstallFlag("isFirstInstall"));
        assertTrue(root(activity) instanceof LauncherDelegate);
        // Both ids are read again on each poll, so the wait ends only when the id the server
        // issued for this phone has been stored locally.
        AppDriver.waitFor(() -> serverDeviceId() != null
                && serverDeviceId().equals(FrameWorkPreference.getCustomAppProfile("deviceId")));
        // txt_time is the splash countdown label; clicking it skips straight to the tabs.
        activity.findViewById(R.id.txt_time).performClick();
        waitForTabs(activity);

        // A second start reads the stored flags: consent given but guide not yet seen, so the
        // guide pages come first.
        assertTrue(root(start()) instanceof LauncherScrollDelegate);
    }

    @Test
    public void guidePagesSendTheChosenChannelsThenSplashNextTime() {
        // Consent already given, so this start goes to the guide pages.
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        TopNewsActivity activity = start();
        assertTrue(root(activity) instanceof LauncherScrollDelegate);
        // The stored deviceId reads as an empty string until registration finishes, so length()
        // can be polled from the start.
        AppDriver.waitFor(() -> FrameWorkPreference.getCustomAppProfile("deviceId").length() > 0);
        String deviceId = FrameWorkPreference.getCustomAppProfile("deviceId");
        ViewPager pager = activity.findViewById(R.id.viewpage);
        assertEquals(4, pager.getAdapter().getCount());
        // The channel buttons are on the last of the four pages.
        pager.setCurrentItem(3);
        // Clicks leave dw, ny and fw chosen in that order, and the expected list holds three codes
        // in that order, without the dropped kj.
        for (int id : new int[]{R.id.dw, R.id.kj, R.id.ny, R.id.fw, R.id.kj}) {
            activity.findViewById(id).performClick(); // kj twice: chosen, then dropped again
        }
        activity.findViewById(R.id.begin).performClick();
        waitForTabs(activity);
        // The preferences object is read once and containsKey is polled on it, so the server must
        // update that same JSONObject in place.
        JSONObject preferences = app.server.data.getJSONObject("core").getJSONObject("preferences");
        AppDriver.waitFor(() -> preferences.containsKey(deviceId));
        assertEquals(Arrays.asList("101001", "101009", "101003"), preferences.getJSONArray(deviceId));

        // After the guide pages have been completed, the next start goes to the splash.
        assertTrue(root(start()) instanceof LauncherDelegate);
    }

    @Test
    public void laterStartShowsServerImageFetchesLoginStateAndKeepsDeviceId() {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        // Both flags set: the start goes straight to the splash, which loads its advert image from
        // the server.
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        AccountManager.setLoginStatus(true); // left from an earlier session the server has forgotten
        TopNewsActivity activity = start();
        ImageView image = activity.findViewById(R.id.ad_image);
        // Polls the centre pixel of the advert until it matches the expected colour; colour
        // returns 0 until a bitmap is shown.
        AppDriver.waitFor(() -> colour(image.getDrawable()) == 0xff1e6fd9); // node 417's image
        // The start asks the server for the login state and replaces the stored true with false.
        AppDriver.waitFor(() -> !AccountManager.getLoginStatus());
        String deviceId = serverDeviceId();
        assertEquals(deviceId, FrameWorkPreference.getCustomAppProfile("deviceId"));

        // Signs the number in on the server side, then clears the local flag so the next start has
        // to fetch true from the server.
        app.login("13800000002");
        AccountManager.setLoginStatus(false);
        setPhoneId("0a1b2c3d4e5f6071"); // a stored id is kept, not asked for again
        start();
        AppDriver.waitFor(AccountManager::getLoginStatus);
        assertEquals(deviceId, FrameWorkPreference.getCustomAppProfile("deviceId"));
        // One device entry shows the second start neither registered the new ANDROID_ID nor
        // replaced the stored id.
        assertEquals(1, app.server.data.getJSONObject("core").getJSONObject("devices").size());
    }

    /** The countdown ends in the tabs by itself, once, even when its ticks pile up (a busy start). */
    @Test
    public void splashCountsDownToTabsOnlyOnce() throws InterruptedException {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        AppDriver.bindStepService();
        // Only create and start: the window is not visible, so the countdown cannot reach the tabs
        // before resume.
        ActivityController<TopNewsActivity> controller = Robolectric.buildActivity(TopNewsActivity.class).create().start();
        TextView skip = controller.get().findViewById(R.id.txt_time);
        Thread.sleep(5500); // the window is not shown yet: the ticks wait for the skip label to attach
        // Resuming and showing the window lets the waiting ticks run together; the label must end
        // at zero and exactly one BusinessBottomDelegate may exist, so the piled-up ticks open the
        // tabs only once.
        TopNewsActivity activity = controller.resume().visible().get();
        waitForTabs(activity);
        assertEquals("跳过\n0s", skip.getText().toString());
        long tabs = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BusinessBottomDelegate).count();
        assertEquals(1, tabs);
    }

    /** The colour in the middle of a bitmap drawable (real pixels: native graphics). */
    private static int colour(Drawable d) {
        // Returns 0 when there is no bitmap drawable or no bitmap yet, which never equals the
        // opaque colour waited for.
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
