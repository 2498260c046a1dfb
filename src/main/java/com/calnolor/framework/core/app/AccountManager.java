/*
 * Static facade over FrameWorkPreference that stores account state under the names of the
 * AccountTag constants. Booleans are kept as app flags, and the user id and token as profile
 * strings. checkAccount sends the caller to one of two callbacks based on the stored login flag.
 */
package com.calnolor.framework.core.app;

import com.calnolor.framework.core.util.storage.FrameWorkPreference;

/**
 * <p>描述：账号状态（登录、签到、用户标识），保存在 FrameWorkPreference 中</p>
 */
public final class AccountManager {

    /**
     * The constant names are the storage keys, so renaming a constant loses any value already
     * saved under the old name.
     */
    private enum AccountTag {
        //是否已登录
        LOGIN_STATUS,
        //今日是否已签到
        SIGN_STATE,
        //登录用户的手机号
        SIGN_USER_ID,
        //是否已实名认证
        LOGIN_AUTHENTICATION,
        TOKEN
    }

    private AccountManager() {
    }

    public static void setLoginStatus(boolean status) {
        FrameWorkPreference.setAppFlag(AccountTag.LOGIN_STATUS.name(), status);
    }

    public static boolean getLoginStatus() {
        return FrameWorkPreference.getAppFlag(AccountTag.LOGIN_STATUS.name());
    }

    public static void setSignState(boolean state) {
        FrameWorkPreference.setAppFlag(AccountTag.SIGN_STATE.name(), state);
    }

    public static boolean getSignState() {
        return FrameWorkPreference.getAppFlag(AccountTag.SIGN_STATE.name());
    }

    public static void setSignUserId(String mobile) {
        FrameWorkPreference.addCustomAppProfile(AccountTag.SIGN_USER_ID.name(), mobile);
    }

    public static String getSignUserId() {
        return FrameWorkPreference.getCustomAppProfile(AccountTag.SIGN_USER_ID.name());
    }

    /**
     * This class reads this flag and the token but has no setter for either.
     */
    public static boolean getLoginAuthentication() {
        return FrameWorkPreference.getAppFlag(AccountTag.LOGIN_AUTHENTICATION.name());
    }

    public static String getToken() {
        return FrameWorkPreference.getCustomAppProfile(AccountTag.TOKEN.name());
    }

    /**
     * Reads the stored flag on each call and calls exactly one callback, synchronously on the
     * calling thread; checker must not be null.
     */
    public static void checkAccount(IUserChecker checker) {
        if (getLoginStatus()) {
            checker.onSignIn();
        } else {
            checker.onNotSignIn();
        }
    }
}
