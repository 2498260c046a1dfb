package com.calnolor.framework.core.business.bean;

import java.util.List;

/**
 * Reply to /portal/account/pointRecord; obj is one page of point records.
 */
public class GoldBean extends BaseBean {

    /**
     * One page only, so a whole history means joining the pages of several replies; null when a
     * reply has no obj.
     */
    private List<GoldListObject> obj;

    public List<GoldListObject> getObj() {
        return obj;
    }

    public void setObj(List<GoldListObject> obj) {
        this.obj = obj;
    }

    /**
     * Static, so Gson or any other mapper can build it without a GoldBean around it.
     */
    public static class GoldListObject {

        /** What the points were for. */
        private String pointType;
        /** Epoch milliseconds. */
        private long createTime;
        /** Signed amount as shown, e.g. "+5". */
        private String point;

        public String getPointType() {
            return pointType;
        }

        public void setPointType(String pointType) {
            this.pointType = pointType;
        }

        /**
         * A number, unlike the text times in ChildrenItem and QuestionItemBean, so it must be
         * formatted before display.
         */
        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }
    }
}
