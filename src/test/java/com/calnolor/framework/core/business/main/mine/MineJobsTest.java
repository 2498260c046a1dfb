/*
 * Drives the personal tab of the app end to end under Robolectric. Each test launches the app
 * through the AppDriver rule and may log in; it then taps views and checks three things: what the
 * screens show, what the server's JSON data holds, and what the local profile table holds. All
 * helpers share the activity field, so launchToTabs (directly or through startOnMineTab) must run
 * before mineTab, open, back or next. Fragment screens are reached through open, which waits for
 * the Fragmentation stack top to have the expected type, and separate activities through next or
 * the shadow's started-intent queue. Tests also change app.server.data directly to end sessions or
 * drop records mid-flow, then check how the screens react.
 */
package com.calnolor.framework.core.business.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.database.DatabaseManager;
import com.calnolor.framework.core.business.database.UserProfile;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.about.AboutOurDelegate;
import com.calnolor.framework.core.business.main.mine.about.UserKnowledgeDelegate;
import com.calnolor.framework.core.business.main.mine.attention.AttentionActivity;
import com.calnolor.framework.core.business.main.mine.attention.AttentionListFragment;
import com.calnolor.framework.core.business.main.mine.collection.MyCollectActivity;
import com.calnolor.framework.core.business.main.mine.collection.adapter.NewsCollectAdapter;
import com.calnolor.framework.core.business.main.mine.follow.MyFollowDelegate;
import com.calnolor.framework.core.business.main.mine.follow.fragment.AttentionUserFragment;
import com.calnolor.framework.core.business.main.mine.gold.GoldDescriptionDelegate;
import com.calnolor.framework.core.business.main.mine.gold.MyGoldDelegate;
import com.calnolor.framework.core.business.main.mine.gold.adapter.MyGoldAdapter;
import com.calnolor.framework.core.business.main.mine.history.HistoricalRecordDelegate;
import com.calnolor.framework.core.business.main.mine.message.NotifyDelegate;
import com.calnolor.framework.core.business.main.mine.message.PrivateMessgeDetailActivity;
import com.calnolor.framework.core.business.main.mine.message.fragment.MyMessageFragment;
import com.calnolor.framework.core.business.main.mine.message.fragment.SystemMessageFragment;
import com.calnolor.framework.core.business.main.mine.person.ModifyAddressDelegate;
import com.calnolor.framework.core.business.main.mine.person.ModifyEmailDelegate;
import com.calnolor.framework.core.business.main.mine.person.ModifyNickNameDelegate;
import com.calnolor.framework.core.business.main.mine.person.ModifyPasswordDelegate;
import com.calnolor.framework.core.business.main.mine.person.PersonInfoManagerDelegate;
import com.calnolor.framework.core.business.main.mine.personal.MyCommontAdapter;
import com.calnolor.framework.core.business.main.mine.personal.SendMessageActivity;
import com.calnolor.framework.core.business.main.mine.setting.SettingDelegate;
import com.calnolor.framework.core.business.sign.SignInDelegate;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import me.yokeyword.fragmentation.ISupportFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.stub.AppDriver;
import portal.stub.PortalServer;

/** The "我的" tab's jobs, run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * The rule holds the app under test and its server; every test reaches both through it, as
     * app.launchToTabs, app.login and app.server.data.
     */
    @Rule
    public AppDriver app = new AppDriver();

    /**
     * JUnit builds a new instance per test, so this starts null in each test and is set by
     * launchToTabs; open, back, next, mineTab and the toast-free assertions on the fragment stack
     * all read it.
     */
    private TopNewsActivity activity;

    /** Starts the app, logs in when mobile is given, and opens the "我的" tab. */
    private MineDelegate startOnMineTab(String mobile) {
        activity = app.launchToTabs();
        if (mobile != null) {
            app.login(mobile);
        }
        // The tab is opened only after the optional login, so its view is already the logged-in
        // one when the name is awaited below.
        MineDelegate mine = mineTab();
        if (mobile != null) {
            // A non-empty user name is the sign that the profile answer has been shown; logged out
            // there is no profile to wait for, so the wait is skipped.
            AppDriver.waitFor(() -> text(mine.getView(), R.id.txt_user_name).length() > 0);
        }
        return mine;
    }

    private MineDelegate mineTab() {
        // Index 4 selects the personal tab, and the same index picks its delegate from the tab
        // container on the next line, so both must change together if tabs are reordered.
        AppDriver.tab(activity, 4);
        final MineDelegate mine = (MineDelegate) app.tabs(activity).getItemDelegates().get(4);
        // The delegate is returned only once Fragmentation reports it visible, so callers do not
        // read views of a tab still being switched to.
        AppDriver.waitFor(() -> mine.isSupportVisible());
        return mine;
    }

    /** Taps a view of the given page and waits until the screen it opens is on top. */
    @SuppressWarnings("unchecked")
    private <T extends ISupportFragment> T open(View page, int id, Class<T> type) {
        // The click is synchronous; the screen it opens may appear later, hence the wait on the
        // stack top.
        page.findViewById(id).performClick();
        AppDriver.waitFor(() -> type.isInstance(activity.getSupportDelegate().getTopFragment()));
        // The top fragment is read again after the wait ended on the same isInstance check, which
        // is what makes the unchecked cast match type.
        return (T) activity.getSupportDelegate().getTopFragment();
    }

    private void back() {
        // pop removes the top fragment of this activity's Fragmentation stack; activities opened
        // with next are separate and are not closed by it.
        activity.getSupportDelegate().pop();
        // The condition already holds, so the only effect is whatever waitFor runs before its
        // first check, letting the pop's follow-up work settle.
        AppDriver.waitFor(() -> true);
    }

    /** The text of the last toast, also of one with its own view (ToastUtils). */
    private static String toast() {
        // ShadowToast records the most recent toast. A toast built with its own view keeps its
        // text in that view's android.R.id.message TextView rather than in the shadow's text, so
        // that view is read when present. A plain toast, or no toast at all, falls back to
        // getTextOfLatestToast.
        Toast latest = ShadowToast.getLatestToast();
        if (latest == null || latest.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) latest.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(View page, int id) {
        // EditText extends TextView, so input fields are read here too. An id missing from the
        // page throws NullPointerException; a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * setText fills the field directly, without key events; text watchers still run, and the
     * form's own checks see the value when its submit button is clicked.
     */
    private static void type(View page, int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    /** The row at pos of a list, laid out (a tall list, so every row is on screen). */
    private static View row(RecyclerView list, int pos) {
        // The list is measured and laid out at 1080 by 20000 pixels on every call. This lets
        // RecyclerView bind rows added since the last call and enough rows for
        // findViewHolderForAdapterPosition to find pos. A row beyond what fits in 20000 pixels has
        // no holder, and the next line then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String rowText(RecyclerView list, int pos, int id) {
        // Combines row and text: lays out the list, then reads the TextView id inside row pos; for
        // example rowText(list, 0, R.id.txt_title) is the title of the first row.
        return text(row(list, pos), id);
    }

    private <T extends Activity> T next(Class<T> type) {
        // Uses the tab activity as the starter; screens started from another activity, such as the
        // user home page, call AppDriver.next with that activity instead.
        return AppDriver.next(activity, type);
    }

    private JSONArray mine(String key) {
        // Returns the array held inside the server's live data, not a copy built here, so the
        // favourites test can remove a record through it and later reads see what the app added.
        return app.server.data.getJSONObject("mine").getJSONArray(key);
    }

    /** Whether userId follows toUserId (toType "1" media account, "2" user) on the server. */
    private boolean follows(String userId, String toType, String toUserId) {
        // Scans every relation record. A record counts only when all three fields match by string
        // equality. For example, follows("10001", "2", "10003") is true while a record with userId
        // 10001, toType 2 and toUserId 10003 exists.
        for (Object o : mine("relations")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("userId").equals(userId) && r.getString("toType").equals(toType)
                    && r.getString("toUserId").equals(toUserId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject serverUser(String userId) {
        // userId.equals is called on the argument, so a record without a userId is skipped rather
        // than failing; no match returns null, and callers then fail on getString.
        for (Object o : app.server.data.getJSONObject("core").getJSONArray("users")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static UserProfile storedProfile() {
        // Takes the first row of the whole profile table; the tests expect exactly the signed-in
        // user there, and an empty table makes get(0) throw IndexOutOfBoundsException.
        return DatabaseManager.getInstance().getDao().loadAll().get(0);
    }

    // Job 1: logged out the tab offers login and every personal entry asks for it; logged in it
    // shows the server's profile, stores it, and every entry opens its screen; clearing the cache
    // forgets the sign-in.
    @Test
    public void mineTabShowsProfileOpensEntriesAndClearsCache() throws Exception {
        // Launched without a login, so the tab must show the logged-out layout and hide the
        // signed-in one.
        activity = app.launchToTabs();
        MineDelegate mine = mineTab();
        View page = mine.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_un_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lay_sign_in).getVisibility());
        // Each of these entries needs a signed-in user, so each click must start LoginActivity.
        // getNextStartedActivity also removes the intent from the shadow's queue, so every loop
        // turn checks the intent of its own click.
        int[] personal = {R.id.lay_login, R.id.img_head, R.id.lay_sign_status, R.id.lay_attention,
                R.id.lay_historical, R.id.lay_collection, R.id.lay_message_identification, R.id.lay_gold};
        for (int id : personal) {
            page.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The media browser is open to everyone, so logged out it starts AttentionActivity
        // directly instead of the login screen.
        page.findViewById(R.id.lay_media).performClick();
        assertEquals(AttentionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The page view captured before the login is still the one checked, so the same tab must
        // update in place once signed in.
        app.login("13800000002");
        AppDriver.waitFor(() -> "光明使者".equals(text(page, R.id.txt_user_name)));
        assertEquals(View.GONE, page.findViewById(R.id.lay_un_login).getVisibility());
        // Both counts come from the server data for this account: one followed entry and no fans.
        assertEquals("关注 1", text(page, R.id.txt_attention_num));
        assertEquals("粉丝 0", text(page, R.id.txt_fans_num));
        assertEquals("光明使者", storedProfile().getName());
        assertEquals("13800000002", storedProfile().getMobile_phone());

        // entries and screens are parallel arrays: tapping entries[i] must put a fragment of type
        // screens[i] on top, and back pops it before the next tap.
        int[] entries = {R.id.img_head, R.id.lay_sign_status, R.id.lay_attention, R.id.lay_historical,
                R.id.lay_message_identification, R.id.lay_setting};
        Class<?>[] screens = {PersonInfoManagerDelegate.class, SignInDelegate.class, MyFollowDelegate.class,
                HistoricalRecordDelegate.class, NotifyDelegate.class, SettingDelegate.class};
        for (int i = 0; i < entries.length; i++) {
            // asSubclass lets open's type parameter accept a Class<?>; it throws
            // ClassCastException if a listed class is not an ISupportFragment.
            open(page, entries[i], screens[i].asSubclass(ISupportFragment.class));
            back();
        }
        MyGoldDelegate gold = open(page, R.id.lay_gold, MyGoldDelegate.class);
        // The gold page shows the balance this account holds on the server; the history test's
        // account shows 120 instead.
        assertEquals("45", text(gold.getView(), R.id.txt_gold_num));
        back();
        // The favourites screen is an activity, not a fragment, so it is checked through the
        // started intent rather than with open.
        page.findViewById(R.id.lay_collection).performClick();
        assertEquals(MyCollectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An empty file in the cache directory gives the clear-cache action something to delete;
        // its absence afterwards shows the directory was emptied.
        File cached = new File(activity.getCacheDir(), "img.tmp");
        new FileOutputStream(cached).close();
        page.findViewById(R.id.lay_clear_cache).performClick();
        AppDriver.waitFor(() -> true);
        assertFalse(cached.exists());
        // Clearing the cache also drops the stored sign-in, which the next lines confirm by the
        // logged-out layout and by an entry asking for login again.
        assertFalse(AccountManager.getLoginStatus());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_un_login).getVisibility());
        page.findViewById(R.id.lay_attention).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 1, a sign-in the server no longer knows (session ended elsewhere): the tab shows the
    // login link and forgets the stored flag.
    @Test
    public void mineTabDropsASignInTheServerForgot() {
        activity = app.launchToTabs();
        // The login happens before the tab is first opened, and the sessions are cleared in
        // between, so the tab's first profile request carries a session the server no longer has.
        app.login("13800000001");
        // Clearing the map ends every session on the server, not only this user's.
        app.server.data.getJSONObject("core").getJSONObject("sessions").clear();
        MineDelegate mine = mineTab();
        // The stored flag is awaited first; the layout is asserted only once the flag has dropped.
        AppDriver.waitFor(() -> !AccountManager.getLoginStatus());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.lay_un_login).getVisibility());
    }

    // Job 1, a profile answer that carries no profile: the stored profile stays.
    @Test
    public void mineTabKeepsTheStoredProfileWhenTheAnswerHasNone() {
        activity = app.launchToTabs();
        app.loginOnMineTab(activity, "13800000001");
        // A one-element array, because a lambda cannot assign a local int; the route handler
        // counts each request in it.
        int[] asked = {0};
        // From here on the account-detail path answers with a reply whose data part is null,
        // replacing the server's normal handler for that path.
        app.server.route("/portal/account/detail", r -> {
            asked[0]++;
            return PortalServer.res("9007", "成功", null);
        });
        // Posting this event makes the app ask for the account detail again, as the counter
        // awaited on the next line shows.
        RxBus.getDefault().post(new Event(4098));
        AppDriver.waitFor(() -> asked[0] > 0);
        // The name stored at login is still there, so a reply without data must not overwrite or
        // clear the stored profile.
        assertEquals("电网小张", storedProfile().getName());
    }

    // Job 2: nickname, email, address and password, each saved on the server and (but the
    // password) in the local profile, shown on the page when back (bad input:
    // personalInfoFormsRefuseBadInput).
    @Test
    public void personalInfoEditsAreSavedOnServerAndLocally() {
        View page = startOnMineTab("13800000001").getView();
        PersonInfoManagerDelegate info = open(page, R.id.img_head, PersonInfoManagerDelegate.class);
        View infoPage = info.getView();
        // The email row is awaited as the sign that the page has filled its rows from the profile
        // before the other rows are asserted.
        AppDriver.waitFor(() -> "zhang@example.com".equals(text(infoPage, R.id.txt_item_4)));
        assertEquals("电网小张", text(infoPage, R.id.txt_item_1));
        assertEquals("男", text(infoPage, R.id.txt_item_2));
        assertEquals("13800000001", text(infoPage, R.id.txt_item_3));
        assertEquals("北京市西城区", text(infoPage, R.id.txt_item_5));

        ModifyNickNameDelegate nick = open(infoPage, R.id.lay_item_1, ModifyNickNameDelegate.class);
        assertEquals("电网小张", text(nick.getView(), R.id.et_nick_name));
        type(nick.getView(), R.id.et_nick_name, "巡线小张01");
        nick.getView().findViewById(R.id.rtv_complete).performClick();
        // Completing pops the edit screen; waiting until the info page is on top again means the
        // save answer has been handled before server and local data are read.
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() == info);
        // The nickname is stored under the server key sname, the email under mail and the address
        // under area.
        assertEquals("巡线小张01", serverUser("10001").getString("sname"));
        assertEquals("巡线小张01", storedProfile().getName());
        assertEquals("巡线小张01", text(infoPage, R.id.txt_item_1));

        ModifyEmailDelegate email = open(infoPage, R.id.lay_item_4, ModifyEmailDelegate.class);
        type(email.getView(), R.id.edt_email, "xiaozhang@example.cn");
        email.getView().findViewById(R.id.rtv_complete).performClick();
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() == info);
        assertEquals("xiaozhang@example.cn", serverUser("10001").getString("mail"));
        assertEquals("xiaozhang@example.cn", storedProfile().getEmail());
        // This row is awaited rather than asserted at once, unlike the nickname row.
        AppDriver.waitFor(() -> "xiaozhang@example.cn".equals(text(infoPage, R.id.txt_item_4)));

        ModifyAddressDelegate address = open(infoPage, R.id.lay_item_5, ModifyAddressDelegate.class);
        type(address.getView(), R.id.edt_address, "浙江省杭州市");
        address.getView().findViewById(R.id.rtv_complete).performClick();
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() == info);
        assertEquals("浙江省杭州市", serverUser("10001").getString("area"));
        assertEquals("浙江省杭州市", storedProfile().getAddress());

        ModifyPasswordDelegate password = open(infoPage, R.id.lay_item_6, ModifyPasswordDelegate.class);
        type(password.getView(), R.id.edt_old_pass, "abc12345");
        type(password.getView(), R.id.edt_new_pass, "grid2024ok");
        type(password.getView(), R.id.edt_sure_pass, "grid2024ok");
        password.getView().findViewById(R.id.rtv_complete).performClick();
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() == info);
        // Only the server copy is checked for the password; the local profile is not asserted for
        // it.
        assertEquals("grid2024ok", serverUser("10001").getString("password"));
    }

    // Job 2: gender through the bottom panel; saved on the server and in the local profile, so
    // coming back to the page keeps it.
    @Test
    public void genderIsSavedOnServerAndLocally() {
        View page = startOnMineTab("13800000001").getView();
        PersonInfoManagerDelegate info = open(page, R.id.img_head, PersonInfoManagerDelegate.class);
        // The gender row opens a bottom dialog; ShadowDialog.getLatestDialog returns the most
        // recently shown one.
        info.getView().findViewById(R.id.lay_item_2).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // The button with id photodialog_btn_native selects the value awaited next: server sex
        // "0", shown as 女. The avatar dialog uses the same id for its gallery choice.
        panel.getWindow().findViewById(com.calnolor.framework.core.R.id.photodialog_btn_native).performClick();
        AppDriver.waitFor(() -> "0".equals(serverUser("10001").getString("sex"))
                && "女".equals(text(info.getView(), R.id.txt_item_2)));
        assertEquals("0", storedProfile().getGender());
        // After popping and reopening the info page, its rows are built afresh, so 女 there shows
        // the local profile kept the change.
        back();
        PersonInfoManagerDelegate again = open(page, R.id.img_head, PersonInfoManagerDelegate.class);
        assertEquals("女", text(again.getView(), R.id.txt_item_2));
    }

    // Job 2: the avatar: a photo from the camera, then the crop, then the upload; the server
    // keeps the picture, the local profile gets its address and the crop file is removed.
    @Test
    public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
        View page = startOnMineTab("13800000002").getView();
        PersonInfoManagerDelegate info = open(page, R.id.img_head, PersonInfoManagerDelegate.class);
        // Camera path; the helper returns the crop screen's start, whose intent carries the output
        // URI.
        ShadowActivity.IntentForResult crop = avatarPicture(info, false);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes the image bytes where the crop screen would have written them, then
        // answers RESULT_OK with that same URI, as a finished crop would.
        write(new File(out.getPath()), PNG);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The server keeps a base64 data URI of the uploaded picture, and the local avatar must
        // end up as the same string, checked exactly on the next line.
        AppDriver.waitFor(() -> serverUser("10002").getString("uploadfile").startsWith("data:image/png;base64,")
                && storedProfile().getAvatar().startsWith("data:image/png"));
        assertEquals(serverUser("10002").getString("uploadfile"), storedProfile().getAvatar());
        // The crop output file is deleted once the upload has been handled.
        assertFalse(new File(out.getPath()).exists());
    }

    /**
     * Image bytes decoded once with java.util.Base64, used both as the crop output and as the
     * gallery pick; the upload check expects them to be sent as image/png.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Taps the avatar row and takes a photo (the camera app) or picks one (the gallery); gives the
     * start of the crop screen, which is to crop that picture.
     */
    private ShadowActivity.IntentForResult avatarPicture(PersonInfoManagerDelegate info, boolean gallery) throws Exception {
        // The permissions are granted up front so the app's runtime checks pass without a prompt
        // that Robolectric would not answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        info.getView().findViewById(R.id.rl_head).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.getWindow().findViewById(gallery ? com.calnolor.framework.core.R.id.photodialog_btn_native
                : com.calnolor.framework.core.R.id.photodialog_btn_take).performClick();
        // getNextStartedActivityForResult keeps the request code with the intent; receiveResult
        // needs that intent to deliver the answer to the same request.
        ShadowActivity.IntentForResult source = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture;
        if (gallery) {
            // The gallery choice goes through a chooser; the picked file is written to the cache
            // and returned as the result's data URI.
            assertEquals(Intent.ACTION_CHOOSER, source.intent.getAction());
            File picked = new File(activity.getCacheDir(), "picked.png");
            write(picked, PNG);
            picture = Uri.fromFile(picked);
            shadowOf(activity).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(picture));
        } else {
            // The camera request names its target URI in EXTRA_OUTPUT. The answer carries no data,
            // since a camera writes to that URI itself, and no file is written there here.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
            picture = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(activity).receiveResult(source.intent, Activity.RESULT_OK, null);
        }
        // Whichever source was used, the crop screen must be started next with that picture's URI
        // as its input.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return crop;
    }

    private static void write(File f, byte[] bytes) throws Exception {
        // mkdirs creates missing parent directories; try-with-resources closes the stream even
        // when the write fails.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
    }

    // Job 3: my follows (a user and media accounts) with unfollow; the media browser by category
    // with follow/unfollow, asking a logged-out user to log in first.
    @Test
    public void followsAndMediaAccountBrowser() {
        // Logged out on purpose: following a media account must first send the user to log in.
        MineDelegate mine = startOnMineTab(null);
        mine.getView().findViewById(R.id.lay_media).performClick();
        AttentionActivity media = next(AttentionActivity.class);
        RecyclerView cat1 = categoryList(media, "1");
        AppDriver.waitFor(() -> cat1.getAdapter().getItemCount() == 2);
        row(cat1, 1).findViewById(R.id.lay_select).performClick();
        // The login screen is started by the browser activity, not the tab activity, so its shadow
        // is the one read.
        assertEquals(LoginActivity.class.getName(), shadowOf(media).getNextStartedActivity().getComponent().getClassName());

        app.login("13800000001");
        View page = mine.getView();
        AppDriver.waitFor(() -> text(page, R.id.txt_user_name).length() > 0);
        MyFollowDelegate follow = open(page, R.id.lay_attention, MyFollowDelegate.class);
        RecyclerView mineList = pageList(follow, AttentionUserFragment.class);
        // Three followed entries: one user followed first, then two media accounts.
        AppDriver.waitFor(() -> mineList.getAdapter().getItemCount() == 3);
        assertEquals("巡线员老王", rowText(mineList, 0, R.id.txt_title));
        assertEquals("国家电网报", rowText(mineList, 1, R.id.txt_title));
        assertEquals("国网上海电力", rowText(mineList, 2, R.id.txt_title));
        // Unfollowing the user removes the server relation and lowers that user's fan count,
        // checked as 1 afterwards.
        row(mineList, 0).findViewById(R.id.lay_cancel).performClick();
        AppDriver.waitFor(() -> mineList.getAdapter().getItemCount() == 2);
        assertFalse(follows("10001", "2", "10003"));
        assertEquals(1, serverUser("10003").getIntValue("fans"));
        // After the first removal the former second row, media account cp001, is now at position
        // 0.
        row(mineList, 0).findViewById(R.id.lay_cancel).performClick();
        AppDriver.waitFor(() -> mineList.getAdapter().getItemCount() == 1);
        assertFalse(follows("10001", "1", "cp001"));
        back();

        page.findViewById(R.id.lay_media).performClick();
        // A new browser activity is started here, replacing the logged-out one from before the
        // login.
        media = next(AttentionActivity.class);
        RecyclerView tabs = media.findViewById(R.id.recycler_view);
        // Three category tabs; each category's list is a separate fragment found by its id
        // argument.
        AppDriver.waitFor(() -> tabs.getAdapter().getItemCount() == 3);
        assertEquals("国家电网", rowText(tabs, 0, R.id.txt_title));
        RecyclerView first = categoryList(media, "1");
        AppDriver.waitFor(() -> first.getAdapter().getItemCount() == 2);
        assertEquals("国家电网报", rowText(first, 0, R.id.txt_title));
        assertEquals("电网头条", rowText(first, 1, R.id.txt_title));
        // The second account of category 1 is not followed yet, so this tap adds the relation to
        // cp002.
        row(first, 1).findViewById(R.id.lay_select).performClick();
        AppDriver.waitFor(() -> follows("10001", "1", "cp002"));
        // Tapping the second tab switches to category 2; the visibility check confirms its
        // fragment is the one shown.
        row(tabs, 1).performClick();
        RecyclerView second = categoryList(media, "2");
        AppDriver.waitFor(() -> second.getAdapter().getItemCount() == 2);
        assertTrue(((Fragment) fragmentOf(media, "2")).isVisible());
        assertEquals("国网上海电力", rowText(second, 1, R.id.txt_title));
        // cp004 is already followed, so this tap removes the relation.
        row(second, 1).findViewById(R.id.lay_select).performClick();
        AppDriver.waitFor(() -> !follows("10001", "1", "cp004"));
        // the row shows the new state, so a second tap follows again
        row(second, 1).findViewById(R.id.lay_select).performClick();
        AppDriver.waitFor(() -> follows("10001", "1", "cp004"));
    }

    private static AttentionListFragment fragmentOf(AttentionActivity media, String categoryId) {
        // Waits until at least three fragments exist, one per category, then returns the
        // AttentionListFragment whose bundleId argument equals categoryId; the instanceof check
        // skips any other fragment in the manager.
        AppDriver.waitFor(() -> media.getSupportFragmentManager().getFragments().size() >= 3);
        for (Fragment f : media.getSupportFragmentManager().getFragments()) {
            if (f instanceof AttentionListFragment && categoryId.equals(f.getArguments().getString("bundleId"))) {
                return (AttentionListFragment) f;
            }
        }
        // No fragment for that category fails the test with its id in the message.
        throw new AssertionError("no category " + categoryId);
    }

    private static RecyclerView categoryList(AttentionActivity media, String categoryId) {
        AttentionListFragment f = fragmentOf(media, categoryId);
        // The fragment may exist before its view is created, so the view is awaited before its
        // list is read.
        AppDriver.waitFor(() -> f.getView() != null);
        return f.getView().findViewById(R.id.recycler_view);
    }

    // Job 4: a user's home page from my follows: header, unfollow/follow, comments paged ten at a
    // time without repeats, a comment opening its article, and a private message (an empty one is
    // refused before sending).
    @Test
    public void userHomePageFollowCommentsAndMessage() {
        View page = startOnMineTab("13800000001").getView();
        MyFollowDelegate follow = open(page, R.id.lay_attention, MyFollowDelegate.class);
        RecyclerView mineList = pageList(follow, AttentionUserFragment.class);
        AppDriver.waitFor(() -> mineList.getAdapter().getItemCount() == 3);
        // Tapping the user part of the first row opens that user's home page as a separate
        // activity.
        row(mineList, 0).findViewById(R.id.ll_user_attention).performClick();
        MyHomeActivity home = next(MyHomeActivity.class);
        AppDriver.waitFor(() -> "巡线员老王".equals(text(home.getWindow().getDecorView(), R.id.txt_name)));
        View header = home.getWindow().getDecorView();
        assertEquals("粉丝　　2", text(header, R.id.txt_fans));
        // The button shows the unfollow label because the signed-in user already follows this
        // user.
        assertEquals("取消关注", text(header, R.id.rtv_btn));

        RecyclerView comments = home.findViewById(R.id.recycler_view);
        MyCommontAdapter adapter = (MyCommontAdapter) comments.getAdapter();
        // The first page of comments holds ten; scrolling to the end asks for the next page, which
        // brings one more, eleven in all.
        AppDriver.waitFor(() -> adapter.getAdapterItemCount() == 10);
        AppDriver.scrollToEnd(comments);
        AppDriver.waitFor(() -> adapter.getAdapterItemCount() == 11);
        Set<String> seen = new HashSet<>();
        // Positions 1 to 11 are read, so adapter position 0 is taken as the header rather than a
        // comment; eleven distinct texts in the set show no comment repeats across pages.
        for (int i = 1; i <= 11; i++) {
            seen.add(rowText(comments, i, R.id.tv_commentcontent));
        }
        assertEquals(11, seen.size());
        // The first comment opens its article, passing the content id in the contId extra.
        row(comments, 1).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("mc1001", article.getStringExtra("contId"));

        // The same button toggles: the first tap unfollows and the label turns to 关注, the second
        // follows again and the relation is back on the server.
        home.findViewById(R.id.rtv_btn).performClick();
        AppDriver.waitFor(() -> "关注".equals(text(header, R.id.rtv_btn)));
        assertFalse(follows("10001", "2", "10003"));
        home.findViewById(R.id.rtv_btn).performClick();
        AppDriver.waitFor(() -> "取消关注".equals(text(header, R.id.rtv_btn)));
        assertTrue(follows("10001", "2", "10003"));

        home.findViewById(R.id.txt_chat).performClick();
        SendMessageActivity chat = AppDriver.next(home, SendMessageActivity.class);
        // The message count is taken before sending, so the new message is the one at index before
        // afterwards.
        int before = mine("messages").size();
        // An empty message sets an error on the field and sends nothing.
        chat.findViewById(R.id.rv_commit).performClick();
        assertNotNull(((EditText) chat.findViewById(R.id.met_content)).getError());
        // The text has spaces at both ends; the server record must hold it without them.
        type(chat.getWindow().getDecorView(), R.id.met_content, " 明天一起巡线吗？ ");
        chat.findViewById(R.id.rv_commit).performClick();
        // Sending finishes the activity, so the wait ends once the send has been answered.
        AppDriver.waitFor(chat::isFinishing);
        assertEquals(before + 1, mine("messages").size());
        JSONObject sent = mine("messages").getJSONObject(before);
        assertEquals("10003", sent.getString("toUserId"));
        assertEquals("明天一起巡线吗？", sent.getString("message"));
    }

    // Job 5: my favourites (article, video, live), each opening its screen; cancelling one; a
    // favourite already gone on the server is reported as not cancelled and the list reloads.
    @Test
    public void favouritesOpenAndCancel() {
        View page = startOnMineTab("13800000001").getView();
        page.findViewById(R.id.lay_collection).performClick();
        MyCollectActivity collect = next(MyCollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        // At least three rows: an article, a video and a live item, in that order.
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() >= 3);
        assertEquals("迎峰度夏：电网负荷创新高，供电平稳有序", rowText(list, 0, R.id.txt_title));
        assertEquals("新闻", rowText(list, 0, R.id.txt_derivation));
        assertEquals("视频", rowText(list, 1, R.id.txt_derivation));
        Class<?>[] screens = {NewsDetailActivity.class, VideoDetailActivity.class, LiveDetailActivity.class};
        // Each row opens the screen for its kind, with contId mc1001 to mc1003; for i = 2 that is
        // LiveDetailActivity with mc1003.
        for (int i = 0; i < 3; i++) {
            row(list, i).findViewById(R.id.ll_collection).performClick();
            Intent opened = shadowOf(collect).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("mc100" + (i + 1), opened.getStringExtra("contId"));
        }
        // Cancelling the video removes it on the server, leaving two favourites, and the list
        // reloads so the live item moves up to row 1.
        row(list, 1).findViewById(R.id.lay_cancel).performClick();
        AppDriver.waitFor(() -> mine("favorites").size() == 2 && "取消成功".equals(toast()));
        AppDriver.waitFor(() -> "直播｜特高压工程投运现场".equals(rowText(list, 1, R.id.txt_title)));

        // Index 1 is now the live favourite; removing it on the server directly makes the next
        // cancel refer to a record that no longer exists.
        mine("favorites").remove(1);
        row(list, 1).findViewById(R.id.lay_cancel).performClick();
        AppDriver.waitFor(() -> "取消收藏失败".equals(toast()));
        // After the failure the list reloads from the server, which now holds only the article.
        AppDriver.waitFor(() -> ((NewsCollectAdapter) list.getAdapter()).getAdapterItemCount() == 1);
    }

    // Job 6: the history page, system notices and private messages with their detail screen, and
    // the gold page with its records and rules; a reload after the server has ended the
    // sign-in shows its message.
    @Test
    public void historyMessagesAndGold() {
        View page = startOnMineTab("13800000001").getView();
        HistoricalRecordDelegate history = open(page, R.id.lay_historical, HistoricalRecordDelegate.class);
        assertEquals(activity.getString(R.string.historical_record), text(history.getView(), R.id.txt_title));
        back();

        NotifyDelegate notify = open(page, R.id.lay_message_identification, NotifyDelegate.class);
        ViewPager pager = notify.getView().findViewById(R.id.view_pager);
        RecyclerView system = pageList(notify, SystemMessageFragment.class);
        // Three system notices; the second one's detail screen shows its full text.
        AppDriver.waitFor(() -> system.getAdapter().getItemCount() == 3);
        assertEquals("版本更新", rowText(system, 0, R.id.txt_title));
        row(system, 1).findViewById(R.id.ll_system_message).performClick();
        PrivateMessgeDetailActivity notice = next(PrivateMessgeDetailActivity.class);
        assertEquals("每日签到可获得金币，连续签到最多每天5金币。", text(notice.getWindow().getDecorView(), R.id.txt_message_content));
        // Page 1 of the pager holds private messages; its fragment is found once the pager has
        // built it.
        pager.setCurrentItem(1);
        RecyclerView letters = pageList(notify, MyMessageFragment.class);
        AppDriver.waitFor(() -> letters.getAdapter().getItemCount() == 2);
        assertEquals("巡线员老王", rowText(letters, 0, R.id.txt_title));
        assertEquals("光明使者", rowText(letters, 1, R.id.txt_title));
        row(letters, 1).findViewById(R.id.ll_personal_message).performClick();
        PrivateMessgeDetailActivity letter = next(PrivateMessgeDetailActivity.class);
        assertEquals("私信详情", text(letter.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("你好，周末的线路巡检一起去吗？", text(letter.getWindow().getDecorView(), R.id.txt_message_content));
        // This pops the notification fragment; the detail activities started above are not
        // affected by it.
        back();

        MyGoldDelegate gold = open(page, R.id.lay_gold, MyGoldDelegate.class);
        View goldPage = gold.getView();
        // This account holds 120 gold on the server, with six records; the last one is a spending,
        // shown as -98.
        assertEquals("120", text(goldPage, R.id.txt_gold_num));
        RecyclerView records = goldPage.findViewById(R.id.recycler_view);
        AppDriver.waitFor(() -> ((MyGoldAdapter) records.getAdapter()).getAdapterItemCount() == 6);
        assertEquals("每日签到", rowText(records, 0, R.id.txt_title));
        assertEquals("-98", rowText(records, 5, R.id.txt_num));
        // Ending all sessions before the reload makes the records request fail; the page then
        // shows the server's message and its empty layout.
        app.server.data.getJSONObject("core").getJSONObject("sessions").clear();
        goldPage.findViewById(R.id.lay_click).performClick();
        AppDriver.waitFor(() -> "用户未登录".equals(text(goldPage, R.id.txt_hint)));
        assertEquals(View.VISIBLE, goldPage.findViewById(R.id.lay_empty).getVisibility());
        // The rules page is still reachable with the session gone; only its content is checked to
        // be non-empty.
        GoldDescriptionDelegate rules = open(goldPage, R.id.rl_gold_help, GoldDescriptionDelegate.class);
        assertTrue(text(rules.getView(), R.id.txt_gold_instructions_content).length() > 0);
    }

    // Job 7: version, about, user agreement, and logging out (server session ended, tab logged
    // out).
    @Test
    public void settingsPagesAndLogOut() {
        MineDelegate mine = startOnMineTab("13800000003");
        SettingDelegate setting = open(mine.getView(), R.id.lay_setting, SettingDelegate.class);
        View page = setting.getView();
        assertTrue(text(page, R.id.txt_version).endsWith("1.0.4"));
        AboutOurDelegate about = open(page, R.id.lay_about_us, AboutOurDelegate.class);
        assertEquals(activity.getString(R.string.about_us), text(about.getView(), R.id.txt_title));
        back();
        UserKnowledgeDelegate agreement = open(page, R.id.lay_user_agreement, UserKnowledgeDelegate.class);
        assertTrue(text(agreement.getView(), R.id.txt_agreement_content)
                .startsWith(activity.getString(R.string.protocol_of_usage_content_1)));
        back();
        // The exit button is shown for a signed-in user; its dialog needs the lay_sure
        // confirmation before anything happens.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rtv_exit).getVisibility());
        page.findViewById(R.id.rtv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.calnolor.framework.core.R.id.lay_sure).performClick();
        // Logging out leaves the settings screen; then the stored flag, the server sessions and
        // the tab's logged-out layout are all checked.
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() != setting);
        assertFalse(AccountManager.getLoginStatus());
        assertTrue(app.server.data.getJSONObject("core").getJSONObject("sessions").isEmpty());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.lay_un_login).getVisibility());
    }

    /** The list on the page of type in a tabbed screen's pager, once the page is built. */
    private static RecyclerView pageList(Fragment screen, Class<? extends Fragment> type) {
        // Both the child fragment and its view must exist before the list is read, since the pager
        // may build pages later than their screen.
        AppDriver.waitFor(() -> page(screen, type) != null && page(screen, type).getView() != null);
        return page(screen, type).getView().findViewById(R.id.recycler_view);
    }

    private static Fragment page(Fragment screen, Class<? extends Fragment> type) {
        // Returns the first child fragment of the given type, or null while the pager has not
        // added it yet.
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    // Personal info rules: a nickname of the wrong length or with symbols, an e-mail without a
    // domain, an address without Chinese and a digits-only password are refused on the page; a
    // wrong old password is refused by the server, and the page stays open with its message.
    @Test
    public void personalInfoFormsRefuseBadInput() {
        View page = startOnMineTab("13800000002").getView();
        PersonInfoManagerDelegate info = open(page, R.id.img_head, PersonInfoManagerDelegate.class);
        // The server's user record is kept as a JSON string and compared at the end, so no refused
        // form may have changed any field.
        String before = serverUser("10002").toJSONString();
        ModifyNickNameDelegate nick = open(info.getView(), R.id.lay_item_1, ModifyNickNameDelegate.class);
        // The three nicknames are too short at 2 characters, too long at 12, and contain a hyphen.
        for (String bad : new String[]{"光明", "光明使者光明使者光明使者", "光明-使者"}) {
            ((EditText) nick.getView().findViewById(R.id.et_nick_name)).setError(null);
            type(nick.getView(), R.id.et_nick_name, bad);
            nick.getView().findViewById(R.id.rtv_complete).performClick();
            // bad is the assertion message, naming the nickname that was wrongly accepted.
            assertNotNull(bad, ((EditText) nick.getView().findViewById(R.id.et_nick_name)).getError());
        }
        back();
        ModifyEmailDelegate email = open(info.getView(), R.id.lay_item_4, ModifyEmailDelegate.class);
        type(email.getView(), R.id.edt_email, "li@example");
        email.getView().findViewById(R.id.rtv_complete).performClick();
        assertNotNull(((EditText) email.getView().findViewById(R.id.edt_email)).getError());
        back();
        ModifyAddressDelegate address = open(info.getView(), R.id.lay_item_5, ModifyAddressDelegate.class);
        type(address.getView(), R.id.edt_address, "Room101");
        address.getView().findViewById(R.id.rtv_complete).performClick();
        assertNotNull(((EditText) address.getView().findViewById(R.id.edt_address)).getError());
        back();
        ModifyPasswordDelegate password = open(info.getView(), R.id.lay_item_6, ModifyPasswordDelegate.class);
        type(password.getView(), R.id.edt_old_pass, "abc12345");
        type(password.getView(), R.id.edt_new_pass, "20242024");
        type(password.getView(), R.id.edt_sure_pass, "20242024");
        password.getView().findViewById(R.id.rtv_complete).performClick();
        // A digits-only new password is refused with an error on the new-password field, before
        // any request.
        assertNotNull(((EditText) password.getView().findViewById(R.id.edt_new_pass)).getError());
        type(password.getView(), R.id.edt_old_pass, "wrong1234");
        type(password.getView(), R.id.edt_new_pass, "grid2024ok");
        type(password.getView(), R.id.edt_sure_pass, "grid2024ok");
        // Passes the page's checks, so it reaches the server, which refuses the old password; the
        // page must stay on top with that message.
        password.getView().findViewById(R.id.rtv_complete).performClick();
        AppDriver.waitFor(() -> "原密码错误".equals(toast()));
        assertTrue(activity.getSupportDelegate().getTopFragment() == password);
        assertEquals(before, serverUser("10002").toJSONString());
    }

    // The avatar flow (gallery) given up at the crop screen: the page still shows the stored profile when
    // back on it, so a nickname changed afterwards appears.
    @Test
    public void avatarCropCancelledKeepsThePageUpToDate() throws Exception {
        View page = startOnMineTab("13800000002").getView();
        PersonInfoManagerDelegate info = open(page, R.id.img_head, PersonInfoManagerDelegate.class);
        ShadowActivity.IntentForResult crop = avatarPicture(info, true);
        // The crop screen answers RESULT_CANCELED, so no upload follows, and the nickname edit
        // after it must still reach the page.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        ModifyNickNameDelegate nick = open(info.getView(), R.id.lay_item_1, ModifyNickNameDelegate.class);
        type(nick.getView(), R.id.et_nick_name, "光明使者01");
        nick.getView().findViewById(R.id.rtv_complete).performClick();
        AppDriver.waitFor(() -> activity.getSupportDelegate().getTopFragment() == info);
        // The info page row shows the new nickname, which the cancelled crop must not have
        // blocked.
        assertEquals("光明使者01", text(info.getView(), R.id.txt_item_1));
        assertEquals("", serverUser("10002").getString("uploadfile"));
    }
}
