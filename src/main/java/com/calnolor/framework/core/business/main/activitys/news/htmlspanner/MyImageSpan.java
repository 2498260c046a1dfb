package com.calnolor.framework.core.business.main.activitys.news.htmlspanner;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in the article body that remembers the address it was loaded from, so a tap on it can
 * open that picture in the preview.
 */
public class MyImageSpan extends ImageSpan {

    public MyImageSpan(Drawable drawable, String url) {
        super(drawable, url);
    }

    /**
     * Returns the source given to the constructor; from HtmlSpanner this is the src as written in
     * the HTML.
     */
    public String getUrl() {
        return getSource();
    }
}
