/*
 * Process-wide registry mapping a tag, such as a CallbackType value, to one IGlobalCallback;
 * registering the same tag again replaces the earlier callback.
 */
package com.calnolor.framework.core.util.callback;

import java.util.HashMap;

/**
 * <p>描述：全局回调管理，每种类型保存最近注册的一个回调</p>
 */
public final class CallbackManager {

    private static final HashMap<Object, IGlobalCallback> CALLBACKS = new HashMap<>();

    private CallbackManager() {
    }

    private static final class Holder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily.
         */
        private static final CallbackManager INSTANCE = new CallbackManager();
    }

    public static CallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public CallbackManager addCallback(Object tag, IGlobalCallback callback) {
        CALLBACKS.put(tag, callback);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> IGlobalCallback<T> getCallback(Object tag) {
        // Returns null for a tag with no callback.
        return CALLBACKS.get(tag);
    }
}
