/*
 * Callback with one method for cancelling and one for confirming a dialog.
 */
package com.calnolor.framework.core.business.listener;

public interface OnDialogClickListener {

     void onCancel();
     void onSure();


}
