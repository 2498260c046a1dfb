package com.calnolor.framework.core.business.bean;

import java.util.List;

/**
 * Reply holding a list of followed accounts or users in obj.
 */
public class ArrayBean extends BaseBean {

    /**
     * Null when the reply has no obj field.
     */
    private List<MineMediaBean> obj;

    public List<MineMediaBean> getObj() {
        return obj;
    }

    public void setObj(List<MineMediaBean> obj) {
        this.obj = obj;
    }
}
