package com.calnolor.framework.core.net;

import android.content.Context;

import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects one request for {@link RestClient}: the path, the form parameters, an optional file and
 * the callbacks.
 */
public final class RestClientBuilder {

    private String mUrl = null;
    /**
     * LinkedHashMap keeps the parameters in the order they were added. Adding a key again replaces
     * its value but keeps its first place.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private ISuccess mISuccess = null;
    private IError mIError = null;
    private IFailure mIFailure = null;
    private Context mContext = null;
    private File mFile = null;

    /**
     * Package-private, so only code in this package can make a builder.
     */
    RestClientBuilder() {
    }

    /**
     * A path relative to the api_host address, with or without a leading slash; it may carry a
     * query string.
     */
    public final RestClientBuilder url(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * A form parameter; a null value is sent as an empty one.
     */
    public final RestClientBuilder params(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public final RestClientBuilder file(String file) {
        // The path is only wrapped here; it is never checked for existence.
        this.mFile = new File(file);
        return this;
    }

    public final RestClientBuilder success(ISuccess iSuccess) {
        this.mISuccess = iSuccess;
        return this;
    }

    public final RestClientBuilder error(IError iError) {
        this.mIError = iError;
        return this;
    }

    public final RestClientBuilder failure(IFailure iFailure) {
        this.mIFailure = iFailure;
        return this;
    }

    /**
     * Shows a plain progress dialog while the request runs. Callers pass null as the style; there
     * is only the one look.
     */
    public final RestClientBuilder loader(Context context, Object style) {
        // Only the context is kept. Any style passed in is ignored.
        this.mContext = context;
        return this;
    }

    /**
     * Each build() uses whatever the fields hold at that moment, so later setter calls do not
     * change a client already built.
     */
    public final RestClient build() {
        return new RestClient(mUrl, mParams, mISuccess, mIError, mIFailure, mContext, mFile);
    }
}
