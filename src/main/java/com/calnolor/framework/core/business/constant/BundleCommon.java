/*
 * Groups string keys for ad and dialog values under the nested Key class.
 */
package com.calnolor.framework.core.business.constant;

public class BundleCommon {
    /**
     * Key is non-static, yet its compile-time constants are reached as BundleCommon.Key.NAME with
     * no enclosing instance.
     */
    public class Key {
        public static final String KEY_MESSAGE_AD_INFO = "key_message_ad_info";

        public static final String KEY_MESSAGE_AD_IMAGE = "key_message_ad_image";
        public static final String KEY_MESSAGE_DIALOG_TITLE = "key_message_dialog_title";
        public static final String KEY_MESSAGE_DIALOG_CONTENT = "key_message_dialog_content";
        public static final String KEY_MESSAGE_DIALOG_CERTAIN = "key_message_dialog_certain";
        public static final String KEY_MESSAGE_DIALOG_CANCEL = "key_message_dialog_cancel";

	}
}
