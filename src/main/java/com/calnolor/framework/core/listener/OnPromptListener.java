package com.calnolor.framework.core.listener;

/**
 * <p>描述：Dialog 确定取消回调监听</p>
 */
public interface OnPromptListener {

    //    点击取消
    void onCancel();

    //    点击确定
    void onSure(Object o);
}
