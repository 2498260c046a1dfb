package com.calnolor.framework.core.business.bean;

/**
 * The answer or reply a reply answers: whose it is and what it said.
 */
public class ParentReplayBean {

    private String userId;
    private String userName;
    /**
     * The quoted text of the parent; it has the same name, desc, as the reply's own text in
     * ChildrenItem.
     */
    private String desc;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
