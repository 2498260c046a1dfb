package com.calnolor.framework.core.net.callback;

/**
 * Called on the main thread with the body of a 2xx reply.
 */
public interface ISuccess {

    /**
     * response is the whole reply body as one string.
     */
    void onSuccess(String response);
}
