/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): social sign-in through
 * the WeChat, QQ and Weibo clients, and the record of what was shared.
 *
 * No client app exists here. A platform counts as installed only once a test registers an
 * account for it (registerAccount); sign-in then hands that account back, and shares to it
 * succeed. Callbacks arrive on the main thread after the call returns, as the real SDK's do.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    /** The action code of a sign-in that fetched the user's profile. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, String[]> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, List<UMWeb>> SHARED = new EnumMap<>(SHARE_MEDIA.class);

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        ContextUtil.setContext(context);
        return INSTANCE;
    }

    /**
     * Installs the client of platform (WEIXIN also serves WEIXIN_CIRCLE, QQ also QZONE) with the
     * account openId / name signed in to it.
     */
    public static synchronized void registerAccount(SHARE_MEDIA platform, String openId, String name) {
        ACCOUNTS.put(platform.client(), new String[]{openId, name});
    }

    /** Uninstalls every client and forgets what was shared. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        SHARED.clear();
    }

    /** The pages shared to platform so far, oldest first. */
    public static synchronized List<UMWeb> sharedTo(SHARE_MEDIA platform) {
        List<UMWeb> list = SHARED.get(platform);
        return list == null ? Collections.<UMWeb>emptyList() : new ArrayList<>(list);
    }

    static synchronized String[] account(SHARE_MEDIA platform) {
        return ACCOUNTS.get(platform.client());
    }

    static synchronized void recordShare(SHARE_MEDIA platform, UMWeb web) {
        List<UMWeb> list = SHARED.get(platform);
        if (list == null) {
            list = new ArrayList<>();
            SHARED.put(platform, list);
        }
        list.add(web);
    }

    void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Signs in through the platform's client and hands its account back: openid (also as uid,
     * unionid and, for Weibo, id), name and a fresh access token.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final String[] account = account(platform);
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (account == null) {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new IllegalStateException(platform + " client is not installed"));
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("openid", account[0]);
                data.put("uid", account[0]);
                data.put("unionid", account[0]);
                data.put("id", account[0]);
                data.put("name", account[1]);
                // These are left empty here; the real SDK fills gender and iconurl from the
                // platform profile.
                data.put("gender", "");
                data.put("iconurl", "");
                // The tokens are random and the expiry is a fixed 7200 seconds, not values issued
                // by the platform.
                data.put("access_token", UUID.randomUUID().toString());
                data.put("refresh_token", UUID.randomUUID().toString());
                data.put("expires_in", "7200");
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /**
     * The real SDK finishes a hand-over to the client app here; the stand-in has already
     * answered, so there is nothing left to deliver.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
