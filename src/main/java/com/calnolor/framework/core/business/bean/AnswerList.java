/*
 * Plain data holder for one answer with its replies; every field is read and written through a
 * getter and setter pair, and nothing is checked or derived.
 */
package com.calnolor.framework.core.business.bean;

import java.util.List;

/**
 * One answer to a question with its replies. enabled is kept on the client only: false once the user has liked it.
 */
public class AnswerList {

    /**
     * Ids are strings, so they are compared as text, not as numbers.
     */
    private String answerId;
    private String userId;
    private String userName;
    private String userUploadfile;
    /** "1" when written by the question's owner. */
    private String isOwner;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String createTime;
    private String desc;
    /**
     * Defaults to 0 when not set.
     */
    private int admireNum;
    /**
     * Null when not set, so callers check before iterating.
     */
    private List<ChildrenItem> children;
    /**
     * Starts as false and changes only through setEnabled.
     */
    private boolean enabled;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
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

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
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

    public int getAdmireNum() {
        return admireNum;
    }

    public void setAdmireNum(int admireNum) {
        this.admireNum = admireNum;
    }

    public List<ChildrenItem> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenItem> children) {
        this.children = children;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
