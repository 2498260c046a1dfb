package com.calnolor.framework.core.business.listener;

/**
 * Callback pair for dialogs that hand a result back: onSure carries the dialog's value (the typed
 * text, a share target code or a status message), onCancel reports a close without a value.
 */
public interface OnBtnClickListener {

    /**
     * The type of o depends on the dialog, so callers cast it themselves.
     */
    void onSure(Object o);

    void onCancel();

}
