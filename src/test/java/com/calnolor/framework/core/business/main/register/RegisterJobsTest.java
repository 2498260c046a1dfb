/*
 * Walks the register and forgot-password links of the login screen through the UI, then reads back
 * the server data: sent codes under mine.smsCodes keyed by mobile, and accounts under core.users.
 * Every form tap goes through tap(), which sleeps past the screens' 500 ms double-tap guard. A
 * code request waits until the server holds the code and the button has gone disabled for its
 * countdown. Asking for a second code on the same screen first needs countdownEnds, which advances
 * the main looper's clock past the minute. Local checks answer at once with a toast, while server
 * errors are awaited.
 */
package com.calnolor.framework.core.business.main.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.forget.ForgetActivity;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.stategridtopnews.TopNewsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.stub.AppDriver;

/** Registering an account and resetting a forgotten password, both reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * This toast appears when the length is right but only one kind of character is used, as with
     * 12345678 below.
     */
    private static final String PASSWORD_RULE = "密码由数字、字母、特殊字符（@ -!.)两种或两种以上组成";

    /** Start, the Mine tab, its login entry, then the link with the given id on the login screen. */
    private <T extends Activity> T fromLogin(int link, Class<T> type) {
        // Tab index 4 is the Mine tab, whose login row starts LoginActivity. Each AppDriver.next
        // call yields the screen of the given type started from the one before it.
        TopNewsActivity activity = app.launchToTabs();
        AppDriver.tab(activity, 4);
        activity.findViewById(R.id.lay_login).performClick();
        LoginActivity login = AppDriver.next(activity, LoginActivity.class);
        login.findViewById(link).performClick();
        return AppDriver.next(login, type);
    }

    /** A tap as a user makes it: these screens drop a tap within 500 ms (wall clock) of the last one. */
    private static void tap(Activity screen, int id) {
        // The sleep is in real time, not looper time, because the guard measures the wall clock.
        // 510 ms clears the 500 ms window.
        pause();
        screen.findViewById(id).performClick();
    }

    private static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test rather than letting a tap land inside the guard
            // window.
            throw new AssertionError(e);
        }
        AppDriver.waitFor(() -> true);
    }

    /** The minute of the code countdown goes by; the code button is offered again. */
    private static void countdownEnds(Activity screen) {
        // idleFor moves the paused main looper's clock on 61 s and runs every delayed message due
        // by then. That is one second past the minute countdown, so the button is re-enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TextView button = screen.findViewById(R.id.txt_auth_code);
        assertTrue(button.isEnabled());
        assertEquals("重新获取验证码", button.getText().toString());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String sentCode(String mobile) {
        // The read holds the lock on the shared data object because the code arrives while the
        // test is polling for it.
        synchronized (app.server.data) {
            // Returns null until the server has stored a code for this mobile.
            return app.server.data.getJSONObject("mine").getJSONObject("smsCodes").getString(mobile);
        }
    }

    private String requestCode(Activity screen, String mobile) {
        type(screen, R.id.edt_name, mobile);
        tap(screen, R.id.txt_auth_code);
        // Two waits are needed: the code reaches the server first, and the button is disabled only
        // once the response is back on the screen.
        AppDriver.waitFor(() -> sentCode(mobile) != null);
        TextView button = screen.findViewById(R.id.txt_auth_code);
        AppDriver.waitFor(() -> !button.isEnabled()); // the countdown runs once the server sent it
        return sentCode(mobile);
    }

    private JSONObject user(String mobile) {
        // Searches core.users linearly by mobile and returns null when no account has that number,
        // as after a refused registration.
        for (Object o : app.server.data.getJSONObject("core").getJSONArray("users")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static void waitForToast(String text) {
        AppDriver.waitFor(() -> text.equals(AppDriver.toast()));
    }

    @Test
    public void registerWithCodeAndPasswordThenLogIn() {
        RegisterActivity register = fromLogin(R.id.txt_quick_register, RegisterActivity.class);
        type(register, R.id.edt_register_pass, "abc12345");
        // The mobile field is still empty, so the number check fails first even though the
        // password is valid.
        tap(register, R.id.rtv_register);
        assertEquals("请输入正确的手机号！", AppDriver.toast());

        String code = requestCode(register, "13900000011");
        type(register, R.id.edt_auth_code, code);
        type(register, R.id.edt_register_pass, "abc123");
        tap(register, R.id.rtv_register);
        // abc123 has six characters, below the eight-character minimum.
        assertEquals("请填写8至22位数密码", AppDriver.toast());
        type(register, R.id.edt_register_pass, "12345678");
        tap(register, R.id.rtv_register);
        assertEquals(PASSWORD_RULE, AppDriver.toast());
        // Both rejected attempts stopped on the device, so no account was created for the number.
        assertNull(user("13900000011"));

        type(register, R.id.edt_register_pass, "abc12345");
        tap(register, R.id.rtv_register);
        AppDriver.waitFor(register::isFinishing);
        // getNextStartedActivity hands back the intent the register screen started when it
        // finished.
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // the login screen below, not a second one
        // The server stored the password exactly as typed.
        assertEquals("abc12345", user("13900000011").getString("password"));

        pause(); // the login screen's code button has the same double-tap guard
        app.login("13900000011");
        // After login, the signed user id is the new mobile, which shows the new account works for
        // logging in.
        assertEquals("13900000011", AccountManager.getSignUserId());
    }

    @Test
    public void registerShowsTheServerErrors() {
        RegisterActivity register = fromLogin(R.id.txt_quick_register, RegisterActivity.class);
        type(register, R.id.edt_register_pass, "abc12345");
        // 13800000001 already has an account, so the server refuses the registration after the
        // round trip.
        type(register, R.id.edt_auth_code, requestCode(register, "13800000001"));
        tap(register, R.id.rtv_register);
        waitForToast("用户已存在");

        // Requesting a second code on this screen needs the button enabled again.
        countdownEnds(register);
        String code = requestCode(register, "13900000012");
        // Picks a six-digit code that differs from the one sent, so the server answers with a
        // wrong-code error whatever code it generated.
        type(register, R.id.edt_auth_code, code.equals("000000") ? "111111" : "000000");
        tap(register, R.id.rtv_register);
        waitForToast("短信验证码错误");
        // The error keeps the screen open and creates no account.
        assertFalse(register.isFinishing());
        assertNull(user("13900000012"));
    }

    @Test
    public void forgottenPasswordIsResetWithACode() {
        ForgetActivity forget = fromLogin(R.id.txt_forget_pass, ForgetActivity.class);
        type(forget, R.id.edt_auth_code, requestCode(forget, "13900000013"));
        type(forget, R.id.edt_new_pass, "newpass#2024");
        tap(forget, R.id.rtv_submit);
        // 13900000013 has no account, so the server refuses the reset.
        waitForToast("该手机号未注册");

        countdownEnds(forget);
        String code = requestCode(forget, "13800000002");
        type(forget, R.id.edt_auth_code, code);
        type(forget, R.id.edt_new_pass, "abcdefgh");
        tap(forget, R.id.rtv_submit);
        // abcdefgh is all letters, so the check fails on the device and the toast is asserted
        // without waiting.
        assertEquals("密码为8-22位，不能全为数字或全为字母", AppDriver.toast());
        type(forget, R.id.edt_new_pass, "newpass#2024");
        tap(forget, R.id.rtv_submit);
        AppDriver.waitFor(forget::isFinishing);
        // On success the screen finishes and shows this toast, and the server holds the new
        // password.
        assertEquals("密码已重置，请重新登录", AppDriver.toast());
        assertEquals("newpass#2024", user("13800000002").getString("password"));
    }
}
