/*
 * Single-method callback stored in CallbackManager; its argument may be null.
 */
package com.calnolor.framework.core.util.callback;

import android.support.annotation.Nullable;

/**
 * <p>描述：全局回调</p>
 */
public interface IGlobalCallback<T> {

    void executeCallback(@Nullable T args);
}
