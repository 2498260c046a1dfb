/*
 * Robolectric tests of the live features, reached from the first channel of the videos tab. An
 * anchor picks a cover from the gallery and then the camera, publishes, pushes and chats through
 * the room, and ends the live so it becomes a replay. Without a camera, the live runs in the room
 * screen. Viewers watch a live with barrage, gifts and its end, watch a replay with comments, and
 * the detail page is shown to follow only the live it shows. Each test starts the message service
 * and waits for its client to connect. The @After hook destroys the service and waits until the
 * broker stub no longer hears the room, so the next test does not inherit a listener.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.mqtt.MQTTService;
import com.calnolor.framework.core.business.main.videos.VideosJobsTest;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.video.WDTVideoView;
import com.calnolor.stategridtopnews.TopNewsActivity;
import com.view.AliyunVodPlayerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.stub.AppDriver;
import portal.stub.LiveAnchor;

/** Going live from the 直播 channel, and watching a live or its replay. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    @Rule
    public AppDriver app = new AppDriver();

    private ServiceController<MQTTService> mqtt;
    private TopNewsActivity main;
    /**
     * The main activity and the channel list are set by signInToLives, and watch relies on both.
     * Calling watch first would throw on a null list.
     */
    private RecyclerView lives;

    /**
     * The live-room message service, connected to the broker; Robolectric hands its binder to the
     * screens that bind it only when told.
     */
    private void startMessageService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        mqtt = Robolectric.buildService(MQTTService.class).create();
        // Robolectric gives screens the service's binder only after this registration. Without it,
        // bindService from the live screens would never connect.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MQTTService.class), mqtt.get().onBind(new Intent()));
        // The private client field is read by reflection. If it is renamed, getDeclaredField
        // throws and every test that starts the service fails.
        Field f = MQTTService.class.getDeclaredField("client");
        f.setAccessible(true);
        final MqttAsyncClient client = (MqttAsyncClient) f.get(mqtt.get());
        // Comments and room events go through the broker, so nothing may be sent before the
        // connection is up.
        AppDriver.waitFor(client::isConnected);
    }

    /** Stops the service and waits for the broker to see it leave its room (the next test may use the same room). */
    @After
    public void stopMessageService() {
        if (mqtt != null) {
            // The room topic is read before destroy. An empty topic means no room was joined, and
            // the wait then ends at once.
            final String room = FrameWorkPreference.getCustomAppProfile("myTopic");
            mqtt.destroy();
            AppDriver.waitFor(() -> room.isEmpty() || !LiveAnchor.listened(room));
        }
    }

    /** Waits for the push address the screen asked the server for to reach the screen. */
    private static void awaitPushAddress(Activity screen) {
        AppDriver.waitFor(() -> {
            // The screen's private push address field counts as arrived once it is neither null
            // nor empty.
            Field f = screen.getClass().getDeclaredField("tempPlaySrc");
            f.setAccessible(true);
            Object src = f.get(screen);
            return src != null && !"".equals(src);
        });
    }

    /** Waits for `from` to start a screen of this type (passing over the others) and builds it. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // A one-element array lets the lambda keep the matching intent, because captured locals
        // must be effectively final.
        final Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> {
            // Each poll consumes one started intent, so intents for other screens are dropped for
            // good and cannot be opened later.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        // setup() takes the activity through create, start and resume, so its views and server
        // calls are live on return.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Answers the screen's request with this action (passing over permission requests). */
    private static void answer(Activity from, String action, Intent result) {
        // Requests with other actions, such as permission requests, are consumed and thrown away.
        // If none matches, the queue runs dry and reading the intent of the null request throws.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        while (!action.equals(request.intent.getAction())) {
            request = shadowOf(from).getNextStartedActivityForResult();
        }
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /**
     * Every test image holds these bytes, so the cropped file's size can be compared with this
     * array's length.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};

    private static void writeImage(String path) throws Exception {
        // The parent folder is created first because the camera and crop output paths may point
        // into folders that do not exist yet.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(JPEG);
        }
    }

    @Test
    public void pickCoverPublishAndPushWithBarrage() throws Exception {
        // With one camera registered, this flow ends in the push screen. The next test registers
        // none and ends in the room screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TopNewsActivity activity = app.launchToTabs();
        app.loginOnMineTab(activity, "13800000001");
        startMessageService();
        ViewPager pager = VideosJobsTest.openVideosTab(app, activity);
        // The record button sits two levels above the channel's list, not inside it.
        View channel = (View) VideosJobsTest.list(pager, 0).getParent().getParent();

        channel.findViewById(R.id.video_recordBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.calnolor.framework.core.R.id.photodialog_btn_take).performClick();
        UploadCoverActivity cover = open(activity, UploadCoverActivity.class).get();

        // No cover yet: the next step is refused. A picture from the gallery, cropped, is taken.
        cover.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择封面", ShadowToast.getTextOfLatestToast());
        cover.findViewById(R.id.photodialog_btn_native).performClick();
        String picked = cover.getCacheDir() + "/picked.jpg";
        writeImage(picked);
        // The gallery is reached through a chooser whose answer carries the picked file's URI. The
        // screen then starts a crop request for it.
        answer(cover, Intent.ACTION_CHOOSER, new Intent().setData(Uri.fromFile(new File(picked))));
        ShadowActivity.IntentForResult crop = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs in the test, so the file is written at the output URI the crop was
        // told to use before the crop result is delivered.
        writeImage(cropped.getPath());
        shadowOf(cover).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // A picture taken with the camera (written where it was told), cropped in place, replaces it.
        cover.findViewById(R.id.photodialog_btn_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera was given a content URI, and querying its DATA column yields the file path
        // where the shot must be written.
        try (Cursor file = cover.getContentResolver().query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            writeImage(file.getString(0));
        }
        // The camera answers with no data, so the screen has to use the file it named itself
        // before it starts the next crop.
        shadowOf(cover).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadowOf(cover).getNextStartedActivityForResult();
        Uri shot = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The result of this second crop replaces the gallery pick, and its path is what the
        // publish screen must receive.
        shadowOf(cover).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, shot));
        cover.findViewById(R.id.btn_next).performClick();
        LivePublishActivity publish = open(cover, LivePublishActivity.class).get();
        assertEquals("portrait", publish.getIntent().getStringExtra("screen"));
        assertEquals(shot.getPath(), publish.getIntent().getStringExtra("fileUrl"));
        assertEquals(JPEG.length, new File(shot.getPath()).length());

        // A title and a description are needed; then the live starts with its cover.
        awaitPushAddress(publish);
        publish.findViewById(R.id.btn_start_live).performClick();
        // The title is checked before the description, so an empty form reports the title first.
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.live_publish_title)).setText("变电站巡检直播");
        publish.findViewById(R.id.btn_start_live).performClick();
        assertEquals("请填写描述", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.live_publish_content)).setText("带大家看看110kV变电站");
        publish.findViewById(R.id.btn_start_live).performClick();
        ActivityController<LivePushActivity> push = open(publish, LivePushActivity.class);
        // the anchor's own name and avatar, from the stored profile
        assertEquals("电网小张", ((TextView) push.get().findViewById(R.id.name)).getText().toString());
        assertTrue(FrameWorkPreference.getCustomAppProfile("userIcon").startsWith("data:image/png"));
        // The first entry of the server's live list is taken as the live just published, so the
        // list must start empty in each test.
        final JSONObject live = app.server.data.getJSONObject("video").getJSONArray("lives").getJSONObject(0);
        assertEquals("变电站巡检直播", live.getString("name"));
        // The portrait screen extra is stored as 竖屏. The landscape test expects 横屏.
        assertEquals("竖屏", live.getString("videoShowType"));
        assertTrue(app.server.data.getJSONObject("video").getJSONObject("images").getString("cover_" + live.getString("contId")).startsWith("data:image/jpeg"));

        // The push screen pushes to the address the server gave, 2.5 s after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertTrue(push.get().getLivePusher().isPushing());

        // The anchor's own comment goes to the room and comes back as a barrage.
        AppDriver.waitFor(() -> LiveAnchor.listened(live.getString("contId")));
        push.get().findViewById(R.id.live_detail_edittext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.calnolor.framework.core.R.id.edt_detail_content)).setText("欢迎来到直播间");
        dialog.findViewById(com.calnolor.framework.core.R.id.img_detail_sure).performClick();
        final ListView barrage = (ListView) push.get().findViewById(R.id.dm_listview);
        AppDriver.waitFor(() -> barrage.getAdapter().getCount() == 1);
        assertEquals("欢迎来到直播间", ((org.json.JSONObject) barrage.getAdapter().getItem(0)).optString("desc"));

        // Leaving, confirmed, ends the live: the recording becomes its replay.
        push.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // One confirmation finishes the push screen and also the publish and cover screens behind
        // it.
        assertTrue(push.get().isFinishing() && publish.isFinishing() && cover.isFinishing());
        // The live ends during teardown, so the controller is taken through pause, stop and
        // destroy before the server's status and replay address are polled.
        push.pause().stop().destroy();
        AppDriver.waitFor(() -> "3".equals(live.getString("live_status")));
        assertTrue(live.getString("videoURL").endsWith(".mp4"));
    }

    @Test
    public void withoutACameraTheLiveRunsInTheRoomScreen() throws Exception {
        app.launchToTabs();
        app.login("13800000002");
        startMessageService();
        String cover = RuntimeEnvironment.getApplication().getCacheDir() + "/cover.jpg";
        writeImage(cover);
        // The cover and publish screens are built directly from the extras the flow would pass,
        // which skips the tabs and the picking.
        Intent toCover = new Intent().putExtra("screen", "landscape");
        UploadCoverActivity covers = Robolectric.buildActivity(UploadCoverActivity.class, toCover).setup().get();
        LivePublishActivity publish = Robolectric.buildActivity(LivePublishActivity.class,
                new Intent(toCover).putExtra("fileUrl", cover)).setup().get();
        awaitPushAddress(publish);
        ((EditText) publish.findViewById(R.id.live_publish_title)).setText("抢修现场");
        ((EditText) publish.findViewById(R.id.live_publish_content)).setText("台风过后的线路抢修");
        publish.findViewById(R.id.btn_start_live).performClick();

        // The room screen says it is connecting, then that the live has started.
        ActivityController<LiveSurfaceView> room = open(publish, LiveSurfaceView.class);
        final JSONObject live = app.server.data.getJSONObject("video").getJSONArray("lives").getJSONObject(0);
        assertEquals("抢修现场", live.getString("name"));
        assertEquals("横屏", live.getString("videoShowType"));
        // The room screen first shows a connecting dialog. After 5 s of looper time it reports
        // with a toast that the live has started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("开始直播", ShadowToast.getTextOfLatestToast());

        // Leaving, confirmed, closes the screens behind it and ends the live.
        room.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(room.get().isFinishing() && publish.isFinishing() && covers.isFinishing());
        // As in the camera test, the destroy step is what ends the live on the server.
        room.pause().stop().destroy();
        AppDriver.waitFor(() -> "3".equals(live.getString("live_status")));
    }

    /** Signs in and shows the 直播 channel. */
    private void signInToLives(String mobile) throws Exception {
        main = app.launchToTabs();
        app.login(mobile);
        startMessageService();
        lives = VideosJobsTest.list(VideosJobsTest.openVideosTab(app, main), 0);
    }

    /** Opens the live in this row of the 直播 channel. */
    private ActivityController<LiveDetailActivity> watch(int row) {
        // Scrolling and then idling lays out the row. Without that,
        // findViewHolderForAdapterPosition returns null for a row that is off screen.
        lives.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        lives.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.line_layout).performClick();
        return open(main, LiveDetailActivity.class);
    }

    private static void comment(Activity page, String words) {
        // Viewer pages open the comment dialog from detail_edittext, while the push screen uses
        // its own edit field instead.
        page.findViewById(R.id.detail_edittext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.calnolor.framework.core.R.id.edt_detail_content)).setText(words);
        dialog.findViewById(com.calnolor.framework.core.R.id.img_detail_sure).performClick();
    }

    @Test
    public void watchLiveWithBarrageGiftsAndItsEnd() throws Exception {
        signInToLives("13800000002");
        final ActivityController<LiveDetailActivity> room = watch(1);
        final LiveDetailActivity live = room.get();
        assertEquals("ZB3002", live.getIntent().getStringExtra("contId"));
        final AliyunVodPlayerView player = (AliyunVodPlayerView) live.findViewById(R.id.video_view);
        // The player's width changing from 0 is used as the sign that the stream plays. Going to
        // the background resets it to 0.
        AppDriver.waitFor(() -> player.getVideoWidth() == 960);
        // In the background the stream stops; back in front it plays again.
        room.pause().stop();
        assertEquals(0, player.getVideoWidth());
        room.restart().start().resume();
        AppDriver.waitFor(() -> player.getVideoWidth() == 960);
        assertEquals(View.GONE, live.findViewById(R.id.loading_video).getVisibility());
        assertEquals("巡线员老王", ((TextView) live.findViewById(R.id.live_name)).getText().toString());

        // A comment goes to the 聊一聊 list and, through the room, to the barrage.
        AppDriver.waitFor(() -> LiveAnchor.listened("ZB3002"));
        comment(live, "老王加油");
        final ListView barrage = (ListView) live.findViewById(R.id.dm_listview);
        AppDriver.waitFor(() -> barrage.getAdapter().getCount() == 1);
        // The barrage entry carries the viewer's user name from the room message, not only the
        // comment text.
        assertEquals("光明使者", ((org.json.JSONObject) barrage.getAdapter().getItem(0)).optString("userName"));

        // The gift dialog: a gift dearer than the 45 points is refused here, a flower is sent.
        live.findViewById(R.id.live_reward).performClick();
        Dialog gifts = ShadowDialog.getLatestDialog();
        // The points balance loads after the dialog opens, so the gift is picked only once 45 is
        // shown.
        AppDriver.waitFor(() -> "我的积分：45".equals(((TextView) gifts.findViewById(R.id.txt_reward_points)).getText().toString()));
        pickGift(gifts, 2);
        gifts.findViewById(R.id.txt_reward_send).performClick();
        // The gift in position 2 costs more than 45 points, so it is refused on the client without
        // reaching the server.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        pickGift(gifts, 0);
        gifts.findViewById(R.id.txt_reward_send).performClick();
        final ListView giftList = (ListView) live.findViewById(R.id.gift_listview);
        AppDriver.waitFor(() -> giftList.getAdapter().getCount() == 1);
        assertEquals("鲜花", ((org.json.JSONObject) giftList.getAdapter().getItem(0)).optString("giftName"));
        assertTrue(!gifts.isShowing());
        // After one flower the server balance of user 10002 drops from 45 to 35, a charge of 10
        // points.
        assertEquals(35, points("10002"));

        // The anchor leaves: the room is told, and "confirm" closes the page.
        LiveAnchor.leaves(app, "ZB3002");
        // The end dialog is any showing dialog other than the gift dialog, which may still be the
        // latest one.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != gifts && ShadowDialog.getLatestDialog().isShowing());
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.confirm_button).performClick();
        assertTrue(live.isFinishing());
    }

    private int points(String userId) {
        for (Object o : app.server.data.getJSONObject("core").getJSONArray("users")) {
            if (userId.equals(((JSONObject) o).getString("userId"))) {
                return ((JSONObject) o).getIntValue("pointSum");
            }
        }
        // -1 means that no user matched, which fails the equality check instead of throwing.
        return -1;
    }

    private static void pickGift(Dialog gifts, int position) {
        // The gift pager's first page is a GridView. Passing a fresh item view to performItemClick
        // selects the gift the way a tap would.
        GridView grid = (GridView) ((ViewPager) gifts.findViewById(R.id.vp_reward)).getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void watchReplayAndItsComments() throws Exception {
        signInToLives("13800000001");
        final LiveDetailActivity replay = watch(3).get();
        assertEquals("ZB3004", replay.getIntent().getStringExtra("contId"));
        final WDTVideoView player = (WDTVideoView) replay.findViewById(R.id.live_detail_surfaceview);
        AppDriver.waitFor(() -> player.getVisibility() == View.VISIBLE);
        // The dialog that appears within 600 ms must be confirmed before the replay plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Replays have no gift button.
        assertEquals(View.GONE, replay.findViewById(R.id.live_reward).getVisibility());

        // 聊一聊: the replay's comments, and a new one listed first.
        replay.findViewById(R.id.chat_tab).performClick();
        ViewPager tabs = (ViewPager) replay.findViewById(R.id.live_viewpager);
        // The chat page is the pager adapter's second item, and its list is found inside that
        // fragment's view.
        final RecyclerView chat = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) tabs.getAdapter())
                .getItem(1).getView().findViewById(R.id.rv_video_live);
        AppDriver.waitFor(() -> chat.getAdapter().getItemCount() >= 1);
        // The count is taken once the existing comments have loaded, so the new comment must add
        // exactly one entry.
        int before = chat.getAdapter().getItemCount();
        comment(replay, "回看也很精彩");
        AppDriver.waitFor(() -> chat.getAdapter().getItemCount() == before + 1);
    }



    /** Live-finished dialogs shown so far. */
    private static int endDialogs() {
        // Only showing dialogs with a confirm button are counted, which picks out the
        // live-finished prompts.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.confirm_button) != null && d.isShowing()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void thePageFollowsTheLiveWatched() throws Exception {
        signInToLives("13800000003");
        // A landscape live floats its barrage over the picture instead of listing it.
        ActivityController<LiveDetailActivity> first = watch(0);
        assertEquals("ZB3001", first.get().getIntent().getStringExtra("contId"));
        AppDriver.waitFor(() -> LiveAnchor.listened("ZB3001"));
        // The floating text leaves after 10 s, here often within one step of the looper: its arrival is watched.
        final ViewGroup floating = (ViewGroup) first.get().findViewById(R.id.dmlayout_biubiu);
        final StringBuilder floated = new StringBuilder();
        floating.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                floated.append(((TextView) child).getText());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        comment(first.get(), "现场很震撼");
        AppDriver.waitFor(() -> {
            // Each poll moves the looper 200 ms forward so that the floating text gets posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return floated.toString().contains("巡线员老王：现场很震撼");
        });
        // A landscape live floats its barrage, so the list stays empty.
        assertEquals(0, ((ListView) first.get().findViewById(R.id.dm_listview)).getAdapter().getCount());
        first.get().findViewById(R.id.back_imgview).performClick();
        // Destroying the first page is what makes it stop listening to its room, which the next
        // wait checks.
        first.pause().stop().destroy();

        // A meeting has no comments, likes, favourites or gifts.
        final LiveDetailActivity meeting = watch(2).get();
        // Both conditions are awaited, so the meeting page is known to be listening and the first
        // room is known to be silent.
        AppDriver.waitFor(() -> LiveAnchor.listened("ZB3003") && !LiveAnchor.listened("ZB3001"));
        assertEquals("ZB3003", meeting.getIntent().getStringExtra("contId"));
        for (int id : new int[]{R.id.detail_edittext, R.id.comment, R.id.zan, R.id.collection, R.id.live_reward}) {
            assertEquals(View.GONE, meeting.findViewById(id).getVisibility());
        }

        // The page listens only to its own live: the end of the one left before does not reach it.
        LiveAnchor.leaves(app, "ZB3001");
        LiveAnchor.leaves(app, "ZB3003");
        AppDriver.waitFor(() -> endDialogs() > 0);
        // The extra 500 ms gives a second, wrong dialog time to show if the page still heard the
        // first room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, endDialogs());
    }
}
