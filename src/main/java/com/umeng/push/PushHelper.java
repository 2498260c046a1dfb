/*
 * Starts Umeng push registration and routes a tapped push to a screen. init hands the Application
 * to PushUtil, which sets PushMessageService as the intent service and registers the device,
 * logging the token or the failure. openPushPager takes a PushData. When App holds a
 * TopNewsActivity, it picks a PushLaunchUtils launcher from pushType; otherwise it hands the whole
 * payload to launchApp so the main screen starts first. PushData carries the payload between
 * components as a Parcelable.
 */
package com.umeng.push;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.calnolor.electric.network.App;
import com.calnolor.framework.core.business.util.BooleanUtils;
import com.calnolor.player.util.FrameWorkLogger;

/**
 * 消息推送
 *
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    public static void init(Application application) {
        PushUtil.init(application);//初始化友盟推送
    }

    public static void openPushPager(Context context, PushData pushData) {
        // A non-null TopNewsActivity lets the detail page open directly; contributionLaunch also
        // depends on this check because it starts its Intent through that activity.
        if (App.getTopNewsActivity() != null) {
            FrameWorkLogger.d("log--", "have");
            // The predicates are tried in order and the first match wins; a pushType that matches
            // none of them opens nothing, so the push is dropped.
            if (BooleanUtils.isContribution(pushData.pushType)) {
                PushLaunchUtils.contributionLaunch(context, pushData.contId);
            } else if (BooleanUtils.isVodVideo(pushData.pushType)) {
                PushLaunchUtils.vodVideoLaunch(context, pushData.contId);
            } else if (BooleanUtils.isSecondCamera(pushData.pushType)) {
                PushLaunchUtils.secondCameraLaunch(context, pushData.contId);
            } else if (BooleanUtils.isLiveVideo(pushData.pushType)) {
                PushLaunchUtils.liveVideoLaunch(context, pushData.contId);
            } else if (BooleanUtils.isLiveYesterday(pushData.pushType)) {
                PushLaunchUtils.liveYesterdayLaunch(context, pushData.contId);
            } else if (BooleanUtils.isH5(pushData.pushType)) {
                PushLaunchUtils.h5Launch(context, pushData);
            }
        } else {
            FrameWorkLogger.d("log--", "nohave");
            // Without the main screen, launchApp stores the payload in preferences before starting
            // TopNewsActivity.
            PushLaunchUtils.launchApp(context, pushData);
        }

    }


    /**
     * Plain mutable holder in which any field may be null; Parcel's writeString and readString
     * carry nulls through.
     */
    public static class PushData implements Parcelable {

        public String title;
        public String message;

        public String pushType;
        public String contId;
        public String url;
        public String shareImageUrl;
        public String shareType;

        public PushData() {

        }

        /**
         * Arguments take contId before pushType, unlike the field and parcel order, so positional
         * callers must follow this signature exactly.
         */
        public PushData(String title, String message, String contId, String pushType, String url, String shareImageUrl, String shareType) {
            this.title = title;
            this.message = message;
            this.pushType = pushType;
            this.contId = contId;
            this.url = url;
            this.shareImageUrl = shareImageUrl;
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "PushData{" +
                    "title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", pushType='" + pushType + '\'' +
                    ", contId='" + contId + '\'' +
                    ", contId='" + url + '\'' +
                    ", contId='" + shareImageUrl + '\'' +
                    ", contId='" + shareType + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in PushData(Parcel); a new field has to be
            // appended in the same position in both places.
            dest.writeString(this.title);
            dest.writeString(this.message);
            dest.writeString(this.pushType);
            dest.writeString(this.contId);
            dest.writeString(this.url);
            dest.writeString(this.shareImageUrl);
            dest.writeString(this.shareType);
        }

        protected PushData(Parcel in) {
            this.title = in.readString();
            this.message = in.readString();
            this.pushType = in.readString();
            this.contId = in.readString();
            this.url = in.readString();
            this.shareImageUrl = in.readString();
            this.shareType = in.readString();
        }

        /**
         * Parcelable requires this so Android can rebuild a PushData from a Parcel, for example
         * one held in an Intent extra.
         */
        public static final Creator<PushData> CREATOR = new Creator<PushData>() {
            @Override
            public PushData createFromParcel(Parcel source) {
                return new PushData(source);
            }

            @Override
            public PushData[] newArray(int size) {
                return new PushData[size];
            }
        };
    }

    public static class PushUtil {


        /**
         * The intent service class is set before register so it is already in place when
         * registration starts.
         */
        public static void init(Context context) {
            PushAgent mPushAgent = PushAgent.getInstance(context);
            // 注册推送服务
            mPushAgent.setPushIntentServiceClass(PushMessageService.class);
            // The outcome arrives only through this callback, which just logs it; nothing here
            // retries after a failure.
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回deviceToken
                    FrameWorkLogger.i(TAG, "注册成功：deviceToken：-------->  " + deviceToken);
                }

                @Override
                public void onFailure(String s, String s1) {
                    FrameWorkLogger.i(TAG, "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                }
            });
            mPushAgent.setNotificationPlaySound(1);// 由sdk开启通知声音

        }
    }
}
