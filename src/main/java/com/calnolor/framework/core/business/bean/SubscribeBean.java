/*
 * Describes one subscribable column: its node id, display name, picture and whether the user
 * follows it. It is held as plain Strings with getters and setters.
 */
package com.calnolor.framework.core.business.bean;

/**
 * One subscribable column: its node, name, picture and whether the user follows it.
 */
public class SubscribeBean {

    /**
     * The value that identifies the column when following or unfollowing it.
     */
    private String nodeId;
    private String name;
    private String headImage;
    /** "1" followed, "0" not. */
    private String isFollowed;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * Because isFollowed is a String, test it with "1".equals(getIsFollowed()). That form treats
     * null, and any value other than "1", as not followed.
     */
    public String getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(String isFollowed) {
        this.isFollowed = isFollowed;
    }
}
