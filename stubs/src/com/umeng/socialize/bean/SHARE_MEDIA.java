/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): the share and sign-in
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA;

    /**
     * The platform whose client app does the work: Moments goes through WeChat and QZone
     * through QQ.
     */
    public SHARE_MEDIA client() {
        switch (this) {
            case WEIXIN_CIRCLE:
                return WEIXIN;
            case QZONE:
                return QQ;
            default:
                return this;
        }
    }
}
