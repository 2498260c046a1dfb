/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): an image attached to a
 * share, given as a resource, a URL or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    /** The resource id, URL or bitmap the image was made from. */
    private final Object source;

    public UMImage(Context context, int resId) {
        source = resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        source = bitmap;
    }

    /** The image's address; null when it was made from a resource or a bitmap. */
    public String asUrlImage() {
        return source instanceof String ? (String) source : null;
    }
}
