/*
 * Holds one reply record and fills it from a flat JSON object in analysisParentBean, with no
 * nested arrays to parse.
 */
package com.calnolor.framework.core.business.main.activitys.news.bean;

import org.json.JSONObject;

/**
 * Shares most of CommentBean's fields but adds replyId and answerId and carries no children list,
 * contName or admire and owner flags.
 */
public class ParentBean {

    private String replyId;
    private String commentId;
    private String userId;
    private String parentId;
    private int admireNum;
    private String status;
    private String createTime;
    private String userName;
    private String userUploadfile;
    private String desc;

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    /**
     * answerId is not read by analysisParentBean, so it stays null unless setAnswerId is called.
     */
    private String answerId;
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setAdmireNum(int admireNum) {
        this.admireNum = admireNum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserUploadfile(String userUploadfile) {
        this.userUploadfile = userUploadfile;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getUserId() {
        return userId;
    }

    public String getParentId() {
        return parentId;
    }

    public int getAdmireNum() {
        return admireNum;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserUploadfile() {
        return userUploadfile;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * obj must be non-null because it is dereferenced directly. optString returns an empty string
     * for a missing key, so a parsed instance gives "" rather than null from every string getter
     * except getAnswerId. optInt coerces numeric strings, so "admireNum":"7" becomes 7, and an
     * absent or non-numeric value becomes 0.
     */
    public static ParentBean analysisParentBean(JSONObject obj){
        ParentBean instance = new ParentBean();
        instance.setReplyId(obj.optString("replyId"));
        instance.setCommentId(obj.optString("commentId"));
        instance.setUserId(obj.optString("userId"));
        instance.setParentId(obj.optString("parentId"));
        instance.setAdmireNum(obj.optInt("admireNum"));
        instance.setStatus(obj.optString("status"));
        instance.setCreateTime(obj.optString("createTime"));
        instance.setUserName(obj.optString("userName"));
        instance.setUserUploadfile(obj.optString("userUploadfile"));
        instance.setDesc(obj.optString("desc"));
        return  instance;
    }

}
