/*
 * Carries one live-room entry as four Strings: a name, a content id, a distribution time and a
 * main body, each with a plain setter and getter.
 */
package com.calnolor.framework.core.business.main.activitys.detail.bean;

public class LiveTabBean {

    private String name;
    private String contId;
    /**
     * The underscored field is reached through setDistributeTime and getDistributeTime, so callers
     * use the camel-case names.
     */
    private String distribute_time;
    private String mainBody;

    public void setContId(String contId) {
        this.contId = contId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistributeTime(String distributeTime) {
        this.distribute_time = distributeTime;
    }

    public void setMainBody(String mainBody) {
        this.mainBody = mainBody;
    }

    public String getContId() {
        return contId;
    }

    public String getName() {
        return name;
    }

    public String getDistributeTime() {
        return distribute_time;
    }

    public String getMainBody() {
        return mainBody;
    }
}
