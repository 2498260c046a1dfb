/*
 * Fallback handler that only logs the raw event JSON as an error and returns null to the page.
 */
package com.calnolor.framework.core.delegates.web.event;

import com.calnolor.player.util.FrameWorkLogger;

/**
 * <p>描述：未定义事件处理</p>
 */
public class UndefineEvent extends Event {

    @Override
    public String execute(String eventJson) {
        FrameWorkLogger.e("UndefineEvent", eventJson);
        return null;
    }
}
