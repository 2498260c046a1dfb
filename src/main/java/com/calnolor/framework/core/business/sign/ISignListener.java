package com.calnolor.framework.core.business.sign;

/**
 * Told by SignHandler when a sign-in or a sign-up has gone through; the activity hosting the
 * sign-in screen implements it.
 */
public interface ISignListener {

    /**
     * Called once a sign-in has succeeded.
     */
    void onSignInSuccess();

    /**
     * Called once a sign-up has succeeded.
     */
    void onSignUpSuccess();
}
