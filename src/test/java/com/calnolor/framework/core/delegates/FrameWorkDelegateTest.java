/*
 * Exercises the fragment base class through a minimal ProxyActivity host. The activity installs
 * the delegate returned by setRootDelegate into delegate_container; the delegate inflates the
 * layout from setLayout and then calls onBindView. Activity results for the crop request reach
 * whatever callback is registered under CallbackType.ON_CROP in the shared CallbackManager. The
 * last two tests check FrameWorkPreference, the AccountManager login check and FrameWorkCore JSON
 * parsing, and FrameWorkCore.init runs before every test so each one starts with the Robolectric
 * application passed to the core.
 */
package com.calnolor.framework.core.delegates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.activities.ProxyActivity;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.app.IUserChecker;
import com.calnolor.framework.core.util.callback.CallbackManager;
import com.calnolor.framework.core.util.callback.CallbackType;
import com.calnolor.framework.core.util.callback.IGlobalCallback;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.yalantis.ucrop.UCrop;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ProxyActivity + FrameWorkDelegate base: root loading, layout binding, crop callback, stored state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameWorkDelegateTest {

    /**
     * Root delegate with a real layout resource; bindCount shows onBindView ran exactly once for
     * one attach, and bar shows the $ lookup found a view in the inflated root.
     */
    public static class BottomLikeDelegate extends FrameWorkDelegate {
        LinearLayoutCompat bar;
        int bindCount = 0;

        @Override
        public Object setLayout() {
            return R.layout.delegate_bottom;
        }

        @Override
        public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
            bindCount++;
            bar = $(R.id.bottom_bar);
        }

        /**
         * Runnables handed to post are dropped rather than run, so nothing the base class posts
         * executes during these tests.
         */
        @Override
        public void post(Runnable runnable) {
        }
    }

    /**
     * Host whose only customisation is the root delegate; container handling comes from
     * ProxyActivity.
     */
    public static class HostActivity extends ProxyActivity {
        @Override
        public FrameWorkDelegate setRootDelegate() {
            return new BottomLikeDelegate();
        }
    }

    @Before
    public void init() {
        FrameWorkCore.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Fragment transactions commit on the main looper, so it is idled before the container lookup,
     * which could otherwise still return null.
     */
    private static BottomLikeDelegate root(HostActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (BottomLikeDelegate) activity.getSupportFragmentManager().findFragmentById(R.id.delegate_container);
    }

    @Test
    public void proxyActivityLoadsRootDelegateIntoItsContainer() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BottomLikeDelegate delegate = root(activity);
        assertNotNull(delegate);
        assertEquals(1, delegate.bindCount);
        assertNotNull(delegate.bar);
        // mActivity, getProxyActivity and mRootView are tied here to the host activity and to the
        // view the fragment manager holds.
        assertSame(activity, delegate.mActivity);
        assertSame(activity, delegate.getProxyActivity());
        assertSame(delegate.mRootView, delegate.getView());
        assertTrue(delegate.isSupportVisible());
    }

    @Test
    public void cropResultReachesOnCropCallback() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BottomLikeDelegate delegate = root(activity);
        final AtomicReference<Uri> got = new AtomicReference<>();
        // The callback stays registered in the CallbackManager singleton after this test; it only
        // writes to this test's local reference.
        CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
            @Override
            public void executeCallback(@Nullable Uri args) {
                got.set(args);
            }
        });
        Uri out = Uri.parse("file:///data/crop/IMG_1.jpg");
        // REQUEST_CROP with RESULT_OK and the output uri extra is the case forwarded to ON_CROP
        // with that uri.
        delegate.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertEquals(out, got.get());

        got.set(null);
        // The same request code with RESULT_CANCELED must not reach the callback, so the reference
        // stays null.
        delegate.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_CANCELED, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        assertNull(got.get());
    }

    @Test
    public void preferencesAndAccount() {
        // callers call .length() on stored values: a missing key reads "", not null
        assertEquals("", FrameWorkPreference.getCustomAppProfile("deviceId"));

        final AtomicReference<String> seen = new AtomicReference<>();
        IUserChecker checker = new IUserChecker() {
            @Override
            public void onSignIn() {
                seen.set("in");
            }

            @Override
            public void onNotSignIn() {
                seen.set("out");
            }
        };
        // With no stored login flag the checker gets onNotSignIn; after setLoginStatus(true) the
        // same checker gets onSignIn, so the flag is read again on every check.
        AccountManager.checkAccount(checker);
        assertEquals("out", seen.get());
        AccountManager.setLoginStatus(true);
        AccountManager.checkAccount(checker);
        assertEquals("in", seen.get());
    }

    @Test
    public void jsonParseFailureGivesNull() {
        // Malformed JSON gives null instead of throwing; valid JSON fills the public field of a
        // plain class by its name.
        assertNull(FrameWorkCore.getJsonObject("{not json", Bundle.class));
        assertEquals("a", FrameWorkCore.getJsonObject("{\"name\":\"a\"}", Named.class).name);
    }

    /**
     * Public field and default constructor, the shape the JSON parser fills.
     */
    public static class Named {
        public String name;
    }
}
