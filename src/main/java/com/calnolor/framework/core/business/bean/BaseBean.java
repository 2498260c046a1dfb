package com.calnolor.framework.core.business.bean;

/**
 * The envelope every portal reply has: the result code "res" and its message "resMsg".
 */
public class BaseBean {

    /**
     * An int, so a reply that never sets res reads as 0, not null.
     */
    private int res;
    private String resMsg;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }
}
