/*
 * Turns sign-up and sign-in responses into callbacks. Sign-up only notifies the listener, while
 * sign-in first records the login state and user id in AccountManager.
 */
package com.calnolor.framework.core.business.sign;

import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.bean.SignInBean;
import com.calnolor.framework.core.business.bean.SignUpBean;

public class SignHandler {


    public static void onSignUp(SignUpBean response, ISignListener signUpListener) {
        signUpListener.onSignUpSuccess();

    }

    public static void onSignIn(SignInBean response, ISignListener signInListener) {

        //本地存储用户信息（保存当前用户状态为已经登录/退出）
        AccountManager.setLoginStatus(true);
        // Login status is already set by now; any failure reading the mobile, such as a missing
        // obj, is swallowed so the listener still fires.
        try {
            AccountManager.setSignUserId(response.getObj().getMobile());
        } catch (Exception e) {

        }

        signInListener.onSignInSuccess();
    }


}
