package portal.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.main.life.step.service.StepService;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test rule for job tests: starts the stand-in server (fresh state) around each test and drives the
 * app as a user would: from TopNewsActivity's start to the tabs, logging in through LoginActivity.
 */
public class AppDriver extends ExternalResource {
    /**
     * Null until before() runs; login reads codes from it, so use the driver only as a running
     * rule.
     */
    public PortalServer server;

    @Override
    protected void before() throws Throwable {
        // Started before and stopped after every test, so no server state carries from one test to
        // the next.
        server = PortalServer.start(PortalServer.PORT);
    }

    @Override
    protected void after() {
        server.stop();
        com.umeng.socialize.UMShareAPI.reset();
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads); a
     * condition that throws (a row not laid out yet) counts as not yet. It then runs it a little longer,
     * so that an answer the server has already acted on (the condition often reads its state) is
     * handled by the app too.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // 30 s from the first check; a step that never happens fails here and does not hang the
        // run.
        long deadline = System.currentTimeMillis() + 30000;
        // Zero means the condition has not been seen true yet.
        long settled = 0;
        while (true) {
            // Reset each round, so the timeout's cause is only the last round's exception, or null
            // if the condition simply returned false.
            Exception last = null;
            try {
                if (condition.call()) {
                    if (settled == 0) {
                        // The first true opens a 150 ms grace period. The loop ends only on a true
                        // result after it, about 8 rounds of 20 ms later.
                        settled = System.currentTimeMillis() + 150;
                    } else if (System.currentTimeMillis() > settled) {
                        break;
                    }
                }
            } catch (Exception e) {
                last = e;
            }
            // Checked after the condition, so a condition that still throws at the deadline is
            // reported as the cause.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting", last);
            }
            // Runs what was posted to the main thread, such as callbacks of answers that arrived
            // on network threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the server and network threads time to move on between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle, so tasks posted during the final sleep are handled before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A later start (consent given, guide seen): the splash, skipped, then the tabs. */
    public TopNewsActivity launchToTabs() {
        // Both flags are set before the activity is built, so the start skips the first-run pages.
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        // Must come before the activity is built, since the tabs it reaches bind the service.
        bindStepService();
        final TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        // Waits for the splash's countdown view, which is clicked below to skip it.
        waitFor(() -> activity.findViewById(com.calnolor.framework.core.business.R.id.txt_time) != null);
        if (!(activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate)) {
            // a slow first start may already have counted down to the tabs (the splash is hidden)
            activity.findViewById(com.calnolor.framework.core.business.R.id.txt_time).performClick();
        }
        waitFor(() -> activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate);
        return activity;
    }

    /** The home tab binds the step counter; Robolectric hands out its binder only when told. */
    public static void bindStepService() {
        StepService stepService = Robolectric.setupService(StepService.class);
        // Without this registration, the app's bindService call for StepService receives no
        // binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StepService.class),
                stepService.onBind(new Intent()));
    }

    public BusinessBottomDelegate tabs(TopNewsActivity activity) {
        return (BusinessBottomDelegate) activity.getSupportDelegate().getTopFragment();
    }

    /** Taps the bottom tab at index (0 home, 1 video, 2 life, 3 referral, 4 mine). */
    public static void tab(TopNewsActivity activity, int index) {
        ((android.view.ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(index).performClick();
        // Always true, so this only runs the main looper through the 150 ms grace period and lets
        // the tab switch settle.
        waitFor(() -> true);
    }

    /** Scrolls the list down to its last row as a finger would, and lets the scroll settle. */
    public static void scrollToEnd(android.support.v7.widget.RecyclerView list) {
        // An empty adapter gives position -1.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Advances 60 frames of 16 ms, about 960 ms of looper time, for the smooth-scroll
        // animation to finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** The row the list shows at adapter position, scrolled into view. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Fails after 30 s if the position is outside the adapter.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Back on this screen once the one it opened has closed: it is paused and resumed. */
    public static void backTo(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pause then resume, so whatever the screen reloads in onResume runs as on a real return.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        waitFor(() -> true);
    }

    /** The text of the last toast, also of utilcode's ToastUtils (a toast with its own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // The shadow's text is used when there is no toast, when the text is non-empty, or when
        // the toast has no view of its own.
        if (t == null || (text != null && !text.isEmpty()) || t.getView() == null) {
            return text;
        }
        android.view.View v = t.getView().findViewById(android.R.id.message);
        // Falls back to the shadow's text, possibly null or empty, when the custom view has no
        // TextView message.
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : text;
    }

    /** Installs a client app (com.tencent.mm, com.tencent.mobileqq, com.sina.weibo) on the device. */
    public static void installApp(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Only the package name is set, enough for the package manager to report the app as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The activity the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the started queue, so a second call returns the one started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // Builds a new instance from the intent, because Robolectric does not start it by itself.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in by SMS code through LoginActivity, reading the code the server "sent". */
    public void login(String mobile) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_name)).setText(mobile);
        // Asking for a code first shows a tip dialog. The code is sent only after its confirm
        // button is clicked below.
        login.findViewById(R.id.txt_auth_code).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.lay_sure).performClick();
        // Waits until the server has recorded a code for this number, then reads that code again
        // to type it in.
        waitFor(() -> MineEndpoints.sentCode(server, mobile) != null);
        ((EditText) login.findViewById(R.id.edt_pass)).setText(MineEndpoints.sentCode(server, mobile));
        login.findViewById(R.id.rtv_login).performClick();
        // Needs both conditions: logged in, and the login screen closed.
        waitFor(() -> AccountManager.getLoginStatus() && login.isFinishing());
    }

    /** Logs in, then shows the 我的 tab, which takes the user's profile (name, avatar, isSpeech). */
    public void loginOnMineTab(TopNewsActivity activity, String mobile) {
        login(mobile);
        // Index 4 is the mine tab, which asks for the profile.
        tab(activity, 4);
        // A stored isSpeech value shows that the profile answer has been handled.
        waitFor(() -> !FrameWorkPreference.getCustomAppProfile("isSpeech").isEmpty());
    }
}
