/*
 * Checks logging in from the Mine tab by SMS code and by WeChat, against the stub portal server.
 * openLogin reaches the login screen from bottom tab 4; type, tap and waitForToast stand in for
 * the user; sentCode reads the code the server stored for a mobile. requestCode chains these
 * steps: it types the number, taps, confirms the masked-number dialog and waits for the stored
 * code. After every test, UMShareAPI is reset, because the WeChat test registers an account on it.
 */
package com.calnolor.framework.core.business.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portal.stub.AppDriver;
import portal.stub.PortalServer;

/** Login by SMS code and by a WeChat account (with binding a phone the first time), from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The rule supplies the launched app and app.server, whose data store holds sent codes and
     * linked social accounts.
     */
    @Rule
    public AppDriver app = new AppDriver();

    @After
    public void uninstallClients() {
        // Resets the UMShareAPI state that weChatLoginBindsAPhoneFirstThenSignsInDirectly sets up
        // with registerAccount.
        UMShareAPI.reset();
    }

    static LoginActivity openLogin(TopNewsActivity activity) {
        // Tab 4 is Mine; its login row opens LoginActivity, which is returned once it has started.
        AppDriver.tab(activity, 4);
        activity.findViewById(R.id.lay_login).performClick();
        return AppDriver.next(activity, LoginActivity.class);
    }

    /** Lets more than the 500 ms (wall clock) the code and register buttons take for a double tap go by. */
    static void pause() {
        try {
            // Ten milliseconds over the window, so the next tap is not taken for a double tap.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // Wrapping the interruption lets callers fail the test without declaring a checked
            // exception.
            throw new AssertionError(e);
        }
        AppDriver.waitFor(() -> true);
    }

    /** A tap as a user makes it, not right after the one before. */
    static void tap(android.app.Activity screen, int id) {
        pause();
        screen.findViewById(id).performClick();
    }

    String sentCode(String mobile) {
        // Read under the data store's lock, because the server fills it while it handles requests;
        // the result is null until a code has been sent to this mobile.
        synchronized (app.server.data) {
            return app.server.data.getJSONObject("mine").getJSONObject("smsCodes").getString(mobile);
        }
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        AppDriver.waitFor(() -> text.equals(AppDriver.toast()));
    }

    /** Asks for a code with the phone in edt_name and confirms the dialog; the code the server sent. */
    String requestCode(LoginActivity login, String mobile) {
        type(login, R.id.edt_name, mobile);
        tap(login, R.id.txt_auth_code);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The dialog masks the middle of the number: 13800000003 shows as 138****0003 (first three
        // digits, four stars, digits from index 7 on).
        assertEquals("我们将发送验证码短信到这个号码：" + mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) tip.findViewById(R.id.txt_tip_content)).getText().toString());
        tip.findViewById(R.id.lay_sure).performClick();
        AppDriver.waitFor(() -> sentCode(mobile) != null);
        return sentCode(mobile);
    }

    @Test
    public void smsCodeLoginFromMineTab() {
        TopNewsActivity activity = app.launchToTabs();
        LoginActivity login = openLogin(activity);
        // With no phone typed, the tap shows a toast and opens no dialog.
        tap(login, R.id.txt_auth_code);
        assertEquals("手机号码不能为空！", AppDriver.toast());

        String code = requestCode(login, "13800000003");
        TextView codeButton = login.findViewById(R.id.txt_auth_code);
        assertFalse(codeButton.isEnabled());
        // Once a code is sent, the button stays disabled and shows a countdown of seconds.
        assertTrue(codeButton.getText().toString().matches("\\d+s 后再次获取"));

        // Picks whichever of 000000 or 111111 differs from the real code, so this attempt is
        // always wrong.
        type(login, R.id.edt_pass, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.rtv_login).performClick();
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getLoginStatus());

        type(login, R.id.edt_pass, code);
        login.findViewById(R.id.rtv_login).performClick();
        // A successful login finishes the screen, records the mobile as the signed-in user id, and
        // fills in the Mine tab name from the server.
        AppDriver.waitFor(login::isFinishing);
        assertTrue(AccountManager.getLoginStatus());
        assertEquals("13800000003", AccountManager.getSignUserId());
        TextView name = activity.findViewById(R.id.txt_user_name);
        AppDriver.waitFor(() -> name.getText().toString().equals("巡线员老王"));
    }

    @Test
    public void codeAndLoginErrorsAreShown() throws Exception {
        TopNewsActivity activity = app.launchToTabs();
        LoginActivity login = openLogin(activity);
        TextView codeButton = login.findViewById(R.id.txt_auth_code);

        type(login, R.id.edt_name, "1380000000"); // one digit short: refused here, no countdown
        tap(login, R.id.txt_auth_code);
        // The dialog still opens, but confirming it checks the length locally, so the button stays
        // enabled with no countdown.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_sure).performClick();
        assertEquals("请输入正确的手机号！", AppDriver.toast());
        assertTrue(codeButton.isEnabled());

        type(login, R.id.edt_name, "23800000000"); // not a mobile number: the server refuses it
        tap(login, R.id.txt_auth_code);
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_sure).performClick();
        waitForToast("手机号码错误");

        String code = requestCode(login, "13900000000"); // no account with this number
        type(login, R.id.edt_pass, code);
        login.findViewById(R.id.rtv_login).performClick();
        // The code is valid, but this number has no account, so the login is refused.
        waitForToast("该手机号未注册，请先注册");
        assertFalse(AccountManager.getLoginStatus());

        app.server.stop(); // no network: the login fails, and can be tried again
        login.findViewById(R.id.rtv_login).performClick();
        waitForToast("未知错误，请稍后重试");
        // The login button is enabled again after the failure, so the user can retry.
        assertTrue(login.findViewById(R.id.rtv_login).isEnabled());
        // Started again on the same port and stored back in app.server, so the rule goes on to
        // work with the running server.
        app.server = PortalServer.start(PortalServer.PORT);
    }

    @Test
    public void weChatLoginBindsAPhoneFirstThenSignsInDirectly() {
        // Marks WeChat as installed; QQ is not, which gives the toast below.
        AppDriver.installApp("com.tencent.mm");
        // The WeChat id and nickname that the login returns; the nickname appears in the binding
        // tip.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, "wx-o7f3e2a1", "小李爱电网");
        TopNewsActivity activity = app.launchToTabs();
        LoginActivity login = openLogin(activity);
        login.findViewById(R.id.img_qq).performClick();
        assertEquals("请先安装QQ", AppDriver.toast());

        login.findViewById(R.id.img_wx).performClick();
        // A WeChat id with no linked user closes the login screen and opens phone binding.
        AppDriver.waitFor(login::isFinishing);
        BindingUserActivity bind = AppDriver.next(login, BindingUserActivity.class);
        assertEquals("首次使用微信账号“小李爱电网”登录，请绑定手机号",
                ((TextView) bind.findViewById(R.id.txt_bind_tip)).getText().toString());
        type(bind, R.id.edt_name, "13800000001");
        tap(bind, R.id.txt_auth_code);
        AppDriver.waitFor(() -> sentCode("13800000001") != null);
        type(bind, R.id.edt_auth_code, sentCode("13800000001"));
        tap(bind, R.id.rtv_bind);
        AppDriver.waitFor(bind::isFinishing);
        assertTrue(AccountManager.getLoginStatus());
        // Binding 13800000001 links the WeChat id to user 10001 on the server.
        assertEquals("10001", app.server.data.getJSONObject("mine").getJSONObject("socialAccounts").getString("wx-o7f3e2a1"));

        // Logs out with a different earlier user recorded, and clears the shown name, so the
        // checks below prove that the second login sets both again.
        AccountManager.setLoginStatus(false);
        AccountManager.setSignUserId("13800000003"); // who logged in on this phone before
        TextView name = activity.findViewById(R.id.txt_user_name);
        name.setText("");
        LoginActivity again = openLogin(activity);
        // The WeChat id is now linked, so the login goes straight through without binding and
        // signs in as the bound phone.
        again.findViewById(R.id.img_wx).performClick();
        AppDriver.waitFor(again::isFinishing);
        assertTrue(AccountManager.getLoginStatus());
        assertEquals("13800000001", AccountManager.getSignUserId());
        AppDriver.waitFor(() -> name.getText().toString().equals("电网小张"));
    }
}
