/*
 * Process-wide registry of H5 action handlers. The map is static, so registrations last as long as
 * the process, and adding the same action twice replaces the earlier handler.
 */
package com.calnolor.framework.core.delegates.web.event;

import java.util.HashMap;

/**
 * <p>描述：按 action 名称登记与取出 H5 事件，未登记的 action 交给 UndefineEvent</p>
 */
public final class EventManager {

    private static final HashMap<String, Event> EVENTS = new HashMap<>();

    private EventManager() {
    }

    private static final class Holder {
        private static final EventManager INSTANCE = new EventManager();
    }

    public static EventManager getInstance() {
        return Holder.INSTANCE;
    }

    public EventManager addEvent(String action, Event event) {
        EVENTS.put(action, event);
        return this;
    }

    /**
     * A registered handler is shared and returned as the same instance on every call, while each
     * unknown action gets a new UndefineEvent.
     */
    public Event createEvent(String action) {
        final Event event = EVENTS.get(action);
        if (event == null) {
            return new UndefineEvent();
        }
        return event;
    }
}
