/*
 * Callbacks for AccountManager.checkAccount, which calls exactly one per check.
 */
package com.calnolor.framework.core.app;

/**
 * <p>描述：登录状态检查回调</p>
 */
public interface IUserChecker {

    void onSignIn();

    void onNotSignIn();
}
