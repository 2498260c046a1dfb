package com.calnolor.framework.core.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One request to the portal, made with HttpURLConnection on a background thread; the callbacks run
 * on the main thread. A 2xx reply goes to ISuccess with its body, any other status to IError with
 * the status and the reply text, and an IOException to IFailure.
 * <p>
 * The portal knows the signed-in user by its session cookie, so the cookie the server sets is kept
 * in the preferences (key "cookie") and sent with every request; a sign-in thus outlives the
 * process, and logging out ends the session on the server.
 */
public final class RestClient {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String COOKIE = "cookie";
    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones. Daemon threads do
     * not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RestClient");
            t.setDaemon(true);
            return t;
        }
    });

    private final String mUrl;
    private final Map<String, Object> mParams;
    private final ISuccess mSuccess;
    private final IError mError;
    private final IFailure mFailure;
    private final Context mContext;
    private final File mFile;

    RestClient(String url, Map<String, Object> params, ISuccess success, IError error,
               IFailure failure, Context context, File file) {
        this.mUrl = url;
        this.mParams = params;
        this.mSuccess = success;
        this.mError = error;
        this.mFailure = failure;
        this.mContext = context;
        this.mFile = file;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    /**
     * Posts the parameters form-urlencoded.
     */
    public final void post() {
        request(null);
    }

    /**
     * Posts the parameters and the file (part "file") as multipart/form-data.
     */
    public final void upload() {
        // Copied so "file" never enters mParams. Parameter order is kept, and "file" replaces any
        // parameter of that name.
        Map<String, Object> parts = new LinkedHashMap<>(mParams);
        parts.put("file", mFile);
        request(parts);
    }

    /**
     * Posts the file as multipart/form-data together with the signed upload fields of
     * {@link Md5Util#getRequstSignUrl(Object)}: nonce, timestamp, sign and the file as "uploadfile".
     */
    public final void encode_upload() {
        try {
            // On UnsupportedEncodingException it is only logged: no request is made and no
            // callback runs.
            request(new LinkedHashMap<String, Object>(Md5Util.getRequstSignUrl(mFile)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the request; parts == null means a form-urlencoded body of mParams.
     */
    private void request(final Map<String, Object> parts) {
        final Context app = FrameWorkCore.getApplicationContext();
        // The loader is shown on the caller's thread before the work is queued.
        final Dialog loader = showLoader();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A relative mUrl resolves against api_host. A host ending ".../api/" with
                    // "login" gives ".../api/login"; without the trailing slash, "api" is
                    // replaced.
                    URL url = new URL(new URL(app.getString(R.string.api_host)), mUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A timeout is an IOException, so it reaches IFailure.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    String cookie = FrameWorkPreference.getCustomAppProfile(COOKIE);
                    // An empty stored cookie means no session, and no Cookie header is sent.
                    if (cookie.length() > 0) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    if (parts == null) {
                        writeForm(conn);
                    } else {
                        writeMultipart(conn, parts);
                    }
                    // Sends the body and reads the status, so the writer must have closed the
                    // output stream first.
                    int code = conn.getResponseCode();
                    // With several Set-Cookie headers, only the last is returned.
                    String setCookie = conn.getHeaderField("Set-Cookie");
                    if (setCookie != null) {
                        // Only the session cookie is set by the portal: its "name=value" is kept.
                        FrameWorkPreference.addCustomAppProfile(COOKIE, setCookie.split(";")[0].trim());
                    }
                    if (code >= 200 && code < 300) {
                        deliver(loader, readAll(conn.getInputStream()), 0, null);
                    } else {
                        // The error stream is null when there is no body. The status message is
                        // then used, so a 404 with an empty body gives "Not Found".
                        InputStream err = conn.getErrorStream();
                        String msg = err == null ? "" : readAll(err);
                        deliver(loader, null, code, msg.length() > 0 ? msg : conn.getResponseMessage());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    // Any IOException, including a bad URL or unreadable file, becomes code -1,
                    // which deliver treats as a failure.
                    deliver(loader, null, -1, null);
                }
            }
        });
    }

    /**
     * Hands the outcome to the main thread: body != null is a success, code > 0 an HTTP error,
     * anything else a transport failure.
     */
    private void deliver(final Dialog loader, final String body, final int code, final String msg) {
        // Callbacks always run on the main thread, whichever worker finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The loader is non-null only for an Activity context, so the cast runs only then.
                // A destroyed Activity's window is gone, so dismissing would throw.
                if (loader != null && loader.isShowing() && !((Activity) mContext).isDestroyed()) {
                    loader.dismiss();
                }
                // At most one callback runs. An empty body is "" rather than null, so it still
                // counts as success.
                if (body != null) {
                    if (mSuccess != null) {
                        mSuccess.onSuccess(body);
                    }
                } else if (code > 0) {
                    if (mError != null) {
                        mError.onError(code, msg);
                    }
                } else if (mFailure != null) {
                    mFailure.onFailure();
                }
            }
        });
    }

    /**
     * A plain indeterminate progress dialog; only an Activity can hold one, so other contexts
     * show nothing.
     */
    private Dialog showLoader() {
        // A finishing Activity cannot show a dialog, so none is made.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(mContext));
        dialog.show();
        return dialog;
    }

    private void writeForm(HttpURLConnection conn) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            // '&' goes only between pairs. For example, {a=1, b=null} gives "a=1&b=".
            if (body.length() > 0) {
                body.append('&');
            }
            Object v = e.getValue();
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(UTF_8));
        out.close();
    }

    /**
     * Writes each entry as a part: a File as a file part named by the key, anything else
     * (null as empty) as a text field.
     */
    private static void writeMultipart(HttpURLConnection conn, Map<String, Object> parts) throws IOException {
        // A random boundary is unlikely to appear inside the file bytes.
        String boundary = "----RestClient" + UUID.randomUUID();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> e : parts.entrySet()) {
            Object v = e.getValue();
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
            if (v instanceof File) {
                head.append("; filename=\"").append(((File) v).getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(UTF_8));
                InputStream in = new FileInputStream((File) v);
                try {
                    byte[] buf = new byte[8192];
                    // Stops at end of stream, where read returns -1.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                head.append("\r\n\r\n").append(v == null ? "" : String.valueOf(v));
                out.write(head.toString().getBytes(UTF_8));
            }
            // A CRLF ends each part before the next boundary line.
            out.write("\r\n".getBytes(UTF_8));
        }
        // The closing boundary carries a trailing "--".
        out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the reply declares.
        return new String(bytes.toByteArray(), UTF_8);
    }
}
