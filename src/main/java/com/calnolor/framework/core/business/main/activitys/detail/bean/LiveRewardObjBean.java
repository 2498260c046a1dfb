/*
 * Wraps a reward response: a result message, a result code, a node id and a list of
 * LiveRewardListBean entries, with no checks on any value.
 */
package com.calnolor.framework.core.business.main.activitys.detail.bean;

import java.util.List;

public class LiveRewardObjBean {

    private String resultMsg;
    private String resultCode;
    private String nodeId;
    private List<LiveRewardListBean> feeList;

    /**
     * setData and getData read and write feeList; the list reference is stored as given, so later
     * changes to the caller's list show here.
     */
    public void setData(List<LiveRewardListBean> feeList) {
        this.feeList = feeList;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public List<LiveRewardListBean> getData() {
        return feeList;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getResultCode() {
        return resultCode;
    }
}
