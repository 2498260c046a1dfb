/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): shares a web page to one
 * platform. The share succeeds when the platform's client is installed (an account registered
 * with UMShareAPI.registerAccount) and is then recorded (UMShareAPI.sharedTo); otherwise the
 * listener gets onError.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = this.platform;
        final UMWeb web = this.web;
        final UMShareListener listener = this.listener;
        UMShareAPI api = UMShareAPI.get(activity);
        final boolean installed = UMShareAPI.account(platform) != null;
        if (installed) {
            UMShareAPI.recordShare(platform, web);
        }
        api.onMain(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onStart(platform);
                if (installed) {
                    listener.onResult(platform);
                } else {
                    // This stub never calls onCancel; the real SDK sends it when the user backs
                    // out of the client.
                    listener.onError(platform, new IllegalStateException(platform + " client is not installed"));
                }
            }
        });
    }
}
