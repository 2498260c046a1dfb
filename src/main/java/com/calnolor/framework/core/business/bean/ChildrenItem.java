/*
 * Plain data holder for one reply in an answer's thread: who wrote it, when, its text, its admire
 * count, and the entries it responds to in parent. It has no logic of its own, and each field is
 * read and written through its own getter and setter.
 */
package com.calnolor.framework.core.business.bean;

import java.util.List;

/**
 * A reply under an answer; parent holds what it replies to.
 */
public class ChildrenItem {

    private String answerId;
    private String replyaId;
    private String userId;
    private String userName;
    private String userUploadfile;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String createTime;
    /**
     * The reply's own text. ParentReplayBean uses the same field name for the text being answered.
     */
    private String desc;
    /**
     * Kept as an int, unlike QuestionItemBean, where admireNum is a String. A value that is never
     * set therefore reads as 0 here, not null.
     */
    private int admireNum;
    /**
     * Stays null until setParent is called, so callers must check it before iterating. An empty
     * list and a null list are distinct states.
     */
    private List<ParentReplayBean> parent;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getReplyaId() {
        return replyaId;
    }

    public void setReplyaId(String replyaId) {
        this.replyaId = replyaId;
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

    public int getAdmireNum() {
        return admireNum;
    }

    public void setAdmireNum(int admireNum) {
        this.admireNum = admireNum;
    }

    public List<ParentReplayBean> getParent() {
        return parent;
    }

    public void setParent(List<ParentReplayBean> parent) {
        this.parent = parent;
    }
}
