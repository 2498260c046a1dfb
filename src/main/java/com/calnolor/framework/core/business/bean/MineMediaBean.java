/*
 * Plain holder for one followed entry. It carries a picture, a nickname, two fan values and two
 * ids, cpId and userId, each reached through its own getter and setter.
 */
package com.calnolor.framework.core.business.bean;

/**
 * One followed media account or user in the 关注 lists.
 */
public class MineMediaBean {

    private String headImage;
    private String nickName;
    /**
     * Both fansSize and fans are Strings, so any counting or sorting on them needs parsing by the
     * caller first.
     */
    private String fansSize;
    private String fans;
    /**
     * cpId and userId are separate fields, and the class sets no rule on which one a given entry
     * fills.
     */
    private String cpId;
    private String userId;

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFansSize() {
        return fansSize;
    }

    public void setFansSize(String fansSize) {
        this.fansSize = fansSize;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
