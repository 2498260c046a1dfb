package com.calnolor.framework.core.net.callback;

/**
 * Called on the main thread when the server answers with a status other than 2xx.
 */
public interface IError {

    /**
     * code is the HTTP status of the reply, never in the 2xx range.
     */
    void onError(int code, String msg);
}
