/*
 * Builds a UMeng web share for one platform and shows a toast for its outcome. Page URL, title and
 * description go into a UMWeb, with a thumbnail from a URL or a local resource. The ShareAction's
 * callback reports success, error or cancel, each with its own toast.
 */
package com.calnolor.framework.core.business.uMengThirdParty;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnolor.framework.core.business.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 友盟分享：把一个网页分享到指定平台，结果以 Toast 提示。
 */
public class ShareUtils {

    /**
     * @param imageUrl   缩略图地址；为空时用 imageResId
     * @param imageResId 没有缩略图地址时的本地图片
     */
    public static void shareWeb(final Activity activity, String url, String title, String description,
                                String imageUrl, int imageResId, SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // A null or empty imageUrl uses the local resource, so a share always has a thumbnail, as
        // with Defaultcontent's empty imageurl.
        if (TextUtils.isEmpty(imageUrl)) {
            web.setThumb(new UMImage(activity, imageResId));
        } else {
            web.setThumb(new UMImage(activity, imageUrl));
        }
        new ShareAction(activity).setPlatform(platform).withMedia(web)
                .setCallback(new UMShareListener() {
                    // Start needs no feedback, so only the three outcome callbacks show a toast.
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(activity, R.string.share_canceled, Toast.LENGTH_SHORT).show();
                    }
                })
                .share();
    }
}
