/*
 * Carries one question between the question screens as a single Serializable value, so it can be
 * put into a Bundle whole. Every field is a String, which keeps it serializable without depending
 * on any other class. Apart from that, it is a plain getter and setter holder with no logic.
 */
package com.calnolor.framework.core.business.bean;

import java.io.Serializable;

/**
 * A question as the question screens pass it between them (Serializable for the Bundle).
 */
public class QuestionItemBean implements Serializable {

    /**
     * Every field here is a String, including the count in admireNum. Nothing needs to be parsed
     * while the object is passed around.
     */
    private String questionId;
    private String userId;
    private String userName;
    private String userUploadfile;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String createTime;
    private String desc;
    /**
     * Stored exactly as received. The class does no checking or building of the link.
     */
    private String shareURL;
    /**
     * A String here but an int in ChildrenItem. Comparing or incrementing it needs parsing first,
     * and an unset value is null rather than 0.
     */
    private String admireNum;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserUploadfile() {
        return userUploadfile;
    }

    public void setUserUploadfile(String userUploadfile) {
        this.userUploadfile = userUploadfile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getAdmireNum() {
        return admireNum;
    }

    public void setAdmireNum(String admireNum) {
        this.admireNum = admireNum;
    }
}
