/*
 * Base for one H5 action handler: execute receives the raw JSON and returns the reply string.
 * Context, action, delegate and url are plain mutable fields that start as null, so execute can
 * only rely on values a caller has set beforehand.
 */
package com.calnolor.framework.core.delegates.web.event;

import android.content.Context;

import com.calnolor.framework.core.delegates.web.WebDelegate;

/**
 * <p>描述：H5 通过 JS 接口发来的事件，按 action 分发</p>
 */
public abstract class Event {

    private Context mContext = null;
    private String mAction = null;
    private WebDelegate mDelegate = null;
    private String mUrl = null;

    /**
     * @return 返回给 H5 的结果，可为 null
     */
    public abstract String execute(String eventJson);

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public WebDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(WebDelegate delegate) {
        this.mDelegate = delegate;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
