/*
 * Builds and starts the Intent for each kind of pushed content. Article and video launchers pass
 * contId plus a portal-relative URL built from it; live launchers pass only contId; the H5
 * launcher copies the whole PushData into browser and share extras. launchApp instead saves the
 * payload to app preferences, sets a fromPush flag and starts TopNewsActivity in a new task. The
 * detail launchers assume the app is already running, which PushHelper.openPushPager checks before
 * calling them.
 */
package com.umeng.push;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.calnolor.electric.network.App;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.stategridtopnews.TopNewsActivity;

public class PushLaunchUtils {

    /**
     * 打开投稿详情页
     */
    public static void contributionLaunch(Context context, String contId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("contId", contId);
        // The URL is relative, so contId 42 gives /portal/resources/v1/content.jsp?contId=42; a
        // null contId puts the text null into it.
        intent.putExtra("url", "/portal/resources/v1/content.jsp?contId=" + contId);
        intent.putExtra("image", "");//默认为空

        // This starts from the held TopNewsActivity and throws NullPointerException if none is
        // held, so callers must check first.
        App.getTopNewsActivity().startActivity(intent);

    }

    /**
     * 营销视频
     */
    public static void vodVideoLaunch(Context context, String contId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("contId", contId);
        intent.putExtra("url", "/portal/resources/v1/DBVideo.jsp?contId=" + contId);
        // ActivityUtils chooses the starting context itself; the passed context only builds the
        // Intent.
        ActivityUtils.startActivity(intent);

    }

    /**
     * 直播的二次机位回看
     */
    public static void secondCameraLaunch(Context context, String contId) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("contId", contId);
        intent.putExtra("url", "/portal/resources/v1/DBVideo.jsp?contId=" + contId);
        ActivityUtils.startActivity(intent);

    }

    /**
     * 直播视频
     */
    public static void liveVideoLaunch(Context context, String contId) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("contId", contId);
        ActivityUtils.startActivity(intent);

    }

    /**
     * 非直播的二次机位回看
     */
    public static void liveYesterdayLaunch(Context context, String contId) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("contId", contId);
        ActivityUtils.startActivity(intent);

    }

    /**
     * h5
     */
    public static void h5Launch(Context context, PushHelper.PushData pushData) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("url", pushData.url);
        intent.putExtra("title", pushData.title);
        // The page URL and title double as the share link and the share title.
        intent.putExtra("shareUrl", pushData.url);
        intent.putExtra("shareTitle", pushData.title);
        intent.putExtra("shareText", pushData.message);
        intent.putExtra("shareImageurl", pushData.shareImageUrl);
        intent.putExtra("shareType", pushData.shareType);

        intent.putExtra("pushShare", true);

        intent.putExtra("contId", pushData.contId);

        ActivityUtils.startActivity(intent);

    }

    /**
     * 启动app
     */
    public static void launchApp(Context context, PushHelper.PushData pushData) {
        // Each field is stored as its own preference entry under these keys, with title and
        // message saved as shareTitle and shareText.
        FrameWorkPreference.addCustomAppProfile("pushType", pushData.pushType);
        FrameWorkPreference.addCustomAppProfile("contId", pushData.contId);
        FrameWorkPreference.addCustomAppProfile("url", pushData.url);
        FrameWorkPreference.addCustomAppProfile("shareImageurl", pushData.shareImageUrl);
        FrameWorkPreference.addCustomAppProfile("shareType", pushData.shareType);
        FrameWorkPreference.addCustomAppProfile("shareTitle", pushData.title);
        FrameWorkPreference.addCustomAppProfile("shareText", pushData.message);
        FrameWorkPreference.setAppFlag("fromPush", true);
        Intent intent = new Intent(context, TopNewsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as an application or
        // service context, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
