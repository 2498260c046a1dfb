package com.calnolor.framework.core.net.callback;

/**
 * Called on the main thread when the request does not get an answer (no connection, timeout,
 * unreadable file).
 */
public interface IFailure {

    /**
     * There are no arguments, so the cause of the failure is not passed on.
     */
    void onFailure();
}
