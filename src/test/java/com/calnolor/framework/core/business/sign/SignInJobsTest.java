/*
 * Tests the daily sign-in from the Mine tab with a sign-in streak seeded in the server data. While
 * logged out, the sign row only opens the login screen. After login, the row opens the sign-in
 * page, which signs in and shows the point total. Back on Mine, the row shows the signed state,
 * and a further tap only shows a notice. The final total is checked both on screen and in the
 * server's first user record.
 */
package com.calnolor.framework.core.business.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.stub.AppDriver;

/** The daily sign-in from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    @Test
    public void dailySignInShowsTheScoreAndTheMineTabThenShowsSigned() {
        // signed in yesterday for the third day running: today is the fourth, worth 4 points
        JSONObject streak = new JSONObject();
        // With yesterday's date and a streak of 3, today's sign-in continues the streak instead of
        // starting a new one.
        streak.put("last", LocalDate.now().minusDays(1).toString());
        streak.put("streak", 3);
        app.server.data.getJSONObject("mine").getJSONObject("signDays").put("10001", streak);

        TopNewsActivity activity = app.launchToTabs();
        AppDriver.tab(activity, 4);
        activity.findViewById(R.id.lay_sign_status).performClick(); // not logged in yet: the login screen
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After login, the status text turns to the unsigned label once the account state has
        // loaded.
        app.login("13800000001");
        TextView status = activity.findViewById(R.id.txt_sign_status);
        AppDriver.waitFor(() -> status.getText().toString().equals("签到"));
        activity.findViewById(R.id.lay_sign_status).performClick();
        // The sign-in page is a fragment pushed on top, and opening it is what performs the
        // sign-in.
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() instanceof SignInDelegate);
        SignInDelegate sign = (SignInDelegate) activity.getSupportDelegate().getTopFragment();
        TextView tip = sign.getView().findViewById(R.id.txt_sign_tip);
        AppDriver.waitFor(() -> tip.getText().toString().equals("签到成功"));
        // With the 4 points this streak earns today, 124 is the account's point total after
        // signing.
        assertEquals("124", ((TextView) sign.getView().findViewById(R.id.txt_sign_num)).getText().toString());

        sign.getView().findViewById(R.id.lay_back).performClick();
        AppDriver.waitFor(() -> !(activity.getSupportDelegate().getTopFragment() instanceof SignInDelegate));
        // On return, the Mine tab shows the signed label, and AccountManager reports the signed
        // state as well.
        assertEquals("已签到", status.getText().toString());
        assertTrue(AccountManager.getSignState());

        activity.findViewById(R.id.lay_sign_status).performClick(); // signed already: only a notice
        AppDriver.waitFor(() -> true);
        assertEquals("已签", AppDriver.toast());
        assertFalse(activity.getSupportDelegate().getTopFragment() instanceof SignInDelegate);
        // The server still holds 124 for the first user in core.users after the repeated tap.
        assertEquals(124, app.server.data.getJSONObject("core").getJSONArray("users").getJSONObject(0).getIntValue("pointSum"));
    }
}
