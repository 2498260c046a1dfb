/*
 * Bridges page JavaScript to native handlers: the JSON passed to event names an "action",
 * EventManager maps it to an Event, and that Event is bound to the shared WebDelegate, its context
 * and its current URL before it runs on the whole JSON.
 */
package com.calnolor.framework.core.delegates.web;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.calnolor.framework.core.delegates.web.event.Event;
import com.calnolor.framework.core.delegates.web.event.EventManager;
import com.calnolor.player.util.FrameWorkLogger;

/**
 * <p>描述：事件拦截</p>
 */
final class FrameWorkWebInterface {
    private final WebDelegate DELEGATE;

    private FrameWorkWebInterface(WebDelegate delegate) {
        this.DELEGATE = delegate;
    }

    static FrameWorkWebInterface create(WebDelegate delegate) {
        return new FrameWorkWebInterface(delegate);
    }

    @JavascriptInterface
    public String event(String eventJson) {
        String action = JSON.parseObject(eventJson).getString("action");
        Event event = EventManager.getInstance().createEvent(action);
        FrameWorkLogger.d("WEB_EVENT", eventJson);
        // When EventManager has no handler for the action, the page receives null and only the log
        // line remains.
        if (event != null) {
            event.setAction(action);
            event.setDelegate(DELEGATE);
            event.setContext(DELEGATE.getContext());
            event.setUrl(DELEGATE.getUrl());
            return event.execute(eventJson);
        }
        return null;
    }
}
