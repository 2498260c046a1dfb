package com.calnolor.framework.core.business.main.index.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.calnolor.framework.core.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page loads its data once, when it is first shown; later visibility changes do not reload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LazyFragmentTest {

    /**
     * Counts loadData calls. Any layout that inflates will do for the view.
     */
    public static class CountingFragment extends LazyFragment {
        int loads;

        @Override
        protected int getLayoutId() {
            return R.layout.refresh_footer;
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void loadData() {
            loads++;
        }
    }

    @Test
    public void loadsOnceWhenFirstVisible() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CountingFragment page = new CountingFragment();
        // As a ViewPager does for a page that is not the current one.
        page.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The view exists but the page is hidden, so no load yet.
        assertEquals(0, page.loads);

        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);

        // Swiping away and back, and the pages' own setUserVisibleHint(true) after each load.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        // A second true in a row must not reload either.
        page.setUserVisibleHint(true);
        assertEquals(1, page.loads);
    }

    @Test
    public void pageOutsideAPagerLoadsWhenItsViewExists() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CountingFragment page = new CountingFragment();
        // No hint was set; a Fragment's visible hint defaults to true, so the page loads once its
        // view exists.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, page.loads);
    }
}
