package com.calnolor.framework.core.business.bean;

import java.util.List;

/**
 * Reply holding the subscribable columns in obj.
 */
public class SubscribeBaseBean extends BaseBean {

    /**
     * Null rather than empty when the reply has no obj; check before iterating.
     */
    private List<SubscribeBean> obj;

    public List<SubscribeBean> getObj() {
        return obj;
    }

    public void setObj(List<SubscribeBean> obj) {
        this.obj = obj;
    }
}
