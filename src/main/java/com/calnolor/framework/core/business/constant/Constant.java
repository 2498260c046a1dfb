/*
 * Holds shared literals: a platform tag, the login cookie name, user-facing hint texts, padded
 * separator strings and a file suffix.
 */
package com.calnolor.framework.core.business.constant;

public final class Constant {
    public final static String ANDROID = "android";
    public final static String COOKIE_NAME = "login_cookie";
    public final static String ERROR_HINT_JSON = "Json解析异常！";
    public final static String ERROR_HINT_NETWORK = "请检查网络是否可用";
    public final static String LOAD_DATA_FUAILE = "数据加载失败";
    public final static String POST_EXCEPTION = "请求失败，响应超时";
    /**
     * Each separator includes its surrounding spaces, so text joined with them carries that
     * padding.
     */
    public final static String SYMBOL_COLON =" : ";
    public final static String SYMBOL_TAB ="      ";
    public final static String SYMBOL_SPRIT =" / ";
    public final static String SYMBOL_SPACE ="   ";
    public final static String SYMBOL_SEMOCOLON =" ; ";
    public final static String GIF = ".gif";
    public final static String USER_TYPE_FOCUS="1";
}
