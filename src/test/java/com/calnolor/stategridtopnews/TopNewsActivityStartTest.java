package com.calnolor.stategridtopnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import com.calnolor.electric.network.App;
import com.calnolor.framework.core.R;
import com.calnolor.framework.core.business.diaolog.UserProtocolFragment;
import com.calnolor.framework.core.business.launcher.LauncherDelegate;
import com.calnolor.framework.core.business.launcher.LauncherFirstDelegate;
import com.calnolor.framework.core.business.launcher.LauncherScrollDelegate;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.main.index.IndexDelegate;
import com.calnolor.framework.core.business.main.life.step.service.StepService;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: App, TopNewsActivity and its choice of launcher, then the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class TopNewsActivityStartTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment root(TopNewsActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.delegate_container);
    }

    @Test
    public void firstInstallAsksForConsentThenShowsSplash() {
        TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        assertSame(activity, App.getTopNewsActivity());
        assertTrue(root(activity) instanceof LauncherFirstDelegate);

        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UserProtocolFragment.class.getSimpleName());
        assertNotNull(consent);
        consent.getDialog().findViewById(com.calnolor.framework.core.business.R.id.tv_push_advise_certain).performClick();
        idle();
        assertFalse(FrameWorkPreference.getAppInstallFlag("isFirstInstall"));
        assertTrue(root(activity) instanceof LauncherDelegate);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void secondStartShowsGuidePages() {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        assertTrue(root(activity) instanceof LauncherScrollDelegate);
        assertTrue(FrameWorkPreference.getAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name()));
    }

    @Test
    public void laterStartsShowSplashAndSkipOpensTabs() {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        // the home tab binds the step counter; Robolectric hands out its binder only when told
        StepService stepService = Robolectric.setupService(StepService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StepService.class),
                stepService.onBind(new Intent()));
        TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        LauncherDelegate splash = (LauncherDelegate) root(activity);
        splash.getView().findViewById(com.calnolor.framework.core.business.R.id.txt_time).performClick();
        idle();

        BusinessBottomDelegate tabs = (BusinessBottomDelegate) activity.getSupportDelegate().getTopFragment();
        assertNotNull(tabs);
        assertTrue(splash.isHidden());
        LinearLayoutCompat bar = tabs.getView().findViewById(R.id.bottom_bar);
        assertEquals(5, bar.getChildCount());
        IndexDelegate index = (IndexDelegate) tabs.getItemDelegates().get(0);
        assertTrue(index.isSupportVisible());
        assertFalse(tabs.getItemDelegates().get(4).isSupportVisible());

        // a tab tap shows its page and hides the shown one
        bar.getChildAt(4).performClick();
        idle();
        assertTrue(tabs.getItemDelegates().get(4).isSupportVisible());
        assertFalse(index.isSupportVisible());
        assertEquals(View.VISIBLE, tabs.getItemDelegates().get(4).getView().getVisibility());
    }

    @Test
    public void splashCountdownOpensTabsByItself() throws InterruptedException {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        StepService stepService = Robolectric.setupService(StepService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StepService.class),
                stepService.onBind(new Intent()));
        TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        assertTrue(root(activity) instanceof LauncherDelegate);
        long deadline = System.currentTimeMillis() + 10000;
        while (!(activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate)
                && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate);
    }
}
