/*
 * Groups a list of LiveTabBean entries with a separate size count; the count is set on its own and
 * is not derived from the list.
 */
package com.calnolor.framework.core.business.main.activitys.detail.bean;

import java.util.List;

public class LiveTabObjBean {

    private int size ;
    private List<LiveTabBean> liveRoomList;

    public void setComments(List<LiveTabBean> liveRoomList) {
        this.liveRoomList = liveRoomList;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<LiveTabBean> getLiveList() {
        return liveRoomList;
    }

    public int getSize() {
        return size;
    }
}
