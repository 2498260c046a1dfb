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
    public PortalServer server;

    @Override
    protected void before() throws Throwable {
        server = PortalServer.start(PortalServer.PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A later start (consent given, guide seen): the splash, skipped, then the tabs. */
    public TopNewsActivity launchToTabs() {
        FrameWorkPreference.setAppInstallFlag("isFirstInstall", false);
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
        bindStepService();
        final TopNewsActivity activity = Robolectric.buildActivity(TopNewsActivity.class).setup().get();
        waitFor(() -> activity.findViewById(com.calnolor.framework.core.business.R.id.txt_time) != null);
        activity.findViewById(com.calnolor.framework.core.business.R.id.txt_time).performClick();
        waitFor(() -> activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate);
        return activity;
    }

    /** The home tab binds the step counter; Robolectric hands out its binder only when told. */
    public static void bindStepService() {
        StepService stepService = Robolectric.setupService(StepService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StepService.class),
                stepService.onBind(new Intent()));
    }

    public BusinessBottomDelegate tabs(TopNewsActivity activity) {
        return (BusinessBottomDelegate) activity.getSupportDelegate().getTopFragment();
    }

    /** The activity the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in by SMS code through LoginActivity, reading the code the server "sent". */
    public void login(String mobile) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_name)).setText(mobile);
        login.findViewById(R.id.txt_auth_code).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.lay_sure).performClick();
        waitFor(() -> MineEndpoints.sentCode(server, mobile) != null);
        ((EditText) login.findViewById(R.id.edt_pass)).setText(MineEndpoints.sentCode(server, mobile));
        login.findViewById(R.id.rtv_login).performClick();
        waitFor(() -> AccountManager.getLoginStatus() && login.isFinishing());
    }
}
