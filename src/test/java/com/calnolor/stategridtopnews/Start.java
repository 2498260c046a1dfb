/*
 * Runs the whole app once with native graphics: PortalServer serves the portal API, the launcher
 * activity named in the manifest is built from its launch intent, the consent dialog is accepted,
 * and the test waits until the top fragment is BusinessBottomDelegate. It then draws the decor
 * view into a PNG and prints the non-empty texts of visible views found by a depth-first walk of
 * the view tree. The server is stopped at the end of a normal run.
 */
package com.calnolor.stategridtopnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.diaolog.UserProtocolFragment;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import portal.stub.AppDriver;
import portal.stub.PortalServer;

/**
 * The start command (README): the stand-in server, then the app's launcher activity from the manifest,
 * through consent and splash to the tabs; writes target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        PortalServer server = PortalServer.start(PortalServer.PORT);
        // The step service is bound before the activity is built, the same order the other launch
        // tests use.
        AppDriver.bindStepService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launch intent, so a change of launcher activity is
        // followed, while the cast still requires it to be TopNewsActivity.
        TopNewsActivity activity = (TopNewsActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UserProtocolFragment.class.getSimpleName());
        // The consent dialog is found by the tag equal to UserProtocolFragment's simple name; its
        // confirm button lets the launch go on.
        consent.getDialog().findViewById(R.id.tv_push_advise_certain).performClick();
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() instanceof BusinessBottomDelegate);
        // A further second of wall time and one more waitFor give content loaded after the tabs
        // appear time to arrive before the screenshot.
        Thread.sleep(1000);
        AppDriver.waitFor(() -> true);
        View root = activity.getWindow().getDecorView().getRootView();
        // ARGB_8888 bitmap at the decor view's size; in native graphics mode drawing into it
        // produces real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen texts:" + texts + "\nScreenshot: target/start.png");
        server.stop();
    }

    /**
     * A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden or
     * gone containers are left out.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
