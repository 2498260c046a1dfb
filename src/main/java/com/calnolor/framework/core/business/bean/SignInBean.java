/*
 * Login reply: BaseBean's res and resMsg, plus obj, whose only field is the mobile value of the
 * signed-in account.
 */
package com.calnolor.framework.core.business.bean;

/**
 * Reply to a login; obj holds the signed-in account.
 */
public class SignInBean extends BaseBean {

    /**
     * Stays null unless set, so check it before calling getMobile().
     */
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public static class ObjBean {

        /**
         * The only field the login reply carries.
         */
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
