/*
 * Profile reply: BaseBean's res and resMsg, plus obj, which holds the user's details. Those
 * details are a mix of String fields and int counters. The counters read 0 when absent, while the
 * Strings read null.
 */
package com.calnolor.framework.core.business.bean;

/**
 * Reply to /portal/account/detail; obj is the signed-in user's profile.
 */
public class UserProfileBean extends BaseBean {

    /**
     * Null unless set, so check res and obj before reading any profile field.
     */
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * Static nested class, so it can be created on its own without an enclosing UserProfileBean.
     */
    public static class ObjBean {

        /**
         * According to UserProfile's comment, the local USER_PROFILE row stores the signed-in user
         * id in its mobile_phone column. Lookups there match this value.
         */
        private String userId;
        private String sname;
        /**
         * A String as received. The class does not build or check it.
         */
        private String uploadfile;
        /** "1" male, anything else female. */
        private String sex;
        /**
         * UserProfile treats "0" in address and email as unset. This bean states no such rule, so
         * any conversion between the two must handle it.
         */
        private String area;
        private String mail;
        /**
         * pointSum, followers and fans are ints, so a missing value stays 0 rather than null. They
         * cannot tell "zero" apart from "not sent".
         */
        private int pointSum;
        private int followers;
        private int fans;
        /** "1" when the user may not comment. */
        private String isSpeech;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getUploadfile() {
            return uploadfile;
        }

        public void setUploadfile(String uploadfile) {
            this.uploadfile = uploadfile;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getMail() {
            return mail;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

        public int getPointSum() {
            return pointSum;
        }

        public void setPointSum(int pointSum) {
            this.pointSum = pointSum;
        }

        public int getFollowers() {
            return followers;
        }

        public void setFollowers(int followers) {
            this.followers = followers;
        }

        public int getFans() {
            return fans;
        }

        public void setFans(int fans) {
            this.fans = fans;
        }

        public String getIsSpeech() {
            return isSpeech;
        }

        public void setIsSpeech(String isSpeech) {
            this.isSpeech = isSpeech;
        }
    }
}
