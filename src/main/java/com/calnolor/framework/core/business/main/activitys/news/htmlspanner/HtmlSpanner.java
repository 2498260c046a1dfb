package com.calnolor.framework.core.business.main.activitys.news.htmlspanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;

import com.calnolor.framework.core.business.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns an article's HTML body into styled text with its pictures inline. Must run off the UI
 * thread: every picture is downloaded while parsing. Each picture's address is sent to the handler
 * as message 1, and each picture becomes a {@link MyImageSpan} so that
 * {@link ClickLinkMovementMethod} can report taps on it.
 */
public class HtmlSpanner {

    private final Context context;
    private final int imageWidth;
    private final Handler handler;

    /**
     * @param imageWidth the width in pixels every picture is scaled to, keeping its aspect ratio.
     */
    public HtmlSpanner(Context context, int imageWidth, Handler handler) {
        // The application context is kept so that a long parse does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.imageWidth = imageWidth;
        this.handler = handler;
    }

    public Spannable fromHtml(String html) {
        // A null body is parsed as empty text.
        Spanned spanned = Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                String url = resolve(source);
                // Message 1 is sent on the parsing thread for every picture, before it is
                // downloaded; handler must not be null.
                handler.obtainMessage(1, url).sendToTarget();
                return loadDrawable(url);
            }
        }, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Each ImageSpan is swapped for a MyImageSpan with the same range and flags, so
        // ClickLinkMovementMethod can find it by type.
        for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            // getSource() is the src as written in the HTML, not the address resolve() built for
            // loading.
            builder.setSpan(new MyImageSpan(span.getDrawable(), span.getSource()), start, end, flags);
        }
        return builder;
    }

    /** Addresses without a scheme are taken as paths on the portal host. */
    private String resolve(String source) {
        // A null src becomes "", which fails to open in loadDrawable and so shows the placeholder.
        if (source == null) return "";
        // Absolute and inline addresses pass through unchanged.
        if (source.startsWith("http://") || source.startsWith("https://") || source.startsWith("data:")) return source;
        String host = context.getString(R.string.api_host);
        // Avoids a doubled slash: a host ending in "/" plus "/img/a.png" becomes the host plus
        // "img/a.png".
        if (host.endsWith("/") && source.startsWith("/")) return host + source.substring(1);
        return host + source;
    }

    /**
     * Downloads the picture (a "data:" address carries it inline); a picture that cannot be loaded
     * shows the placeholder instead.
     */
    private Drawable loadDrawable(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            if (url.startsWith("data:")) {
                // Only the text after the first comma is decoded; with no comma, indexOf gives -1
                // and the whole address is decoded.
                byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Each picture can block the parse for up to 5 s to connect and up to 5 s for each
                // read.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Any status other than 200 leaves bitmap null, so the placeholder is shown.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released whether or not the download worked.
            if (conn != null) conn.disconnect();
        }
        Drawable drawable = bitmap != null
                ? new BitmapDrawable(context.getResources(), bitmap)
                : context.getResources().getDrawable(R.mipmap.placeholder_big_bg);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Example: an 800x600 picture with imageWidth 400 gets height 400 * 600 / 800 = 300; with
        // no known size, the height is half the width.
        int height = w > 0 && h > 0 ? imageWidth * h / w : imageWidth / 2;
        drawable.setBounds(0, 0, imageWidth, height);
        return drawable;
    }
}
