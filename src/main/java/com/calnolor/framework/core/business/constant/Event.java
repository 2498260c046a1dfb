/*
 * Event carries an int code plus an optional message or payload; the constants name codes for
 * outcomes of follow, subscribe, admire, reply, collect and commit actions.
 */
package com.calnolor.framework.core.business.constant;

public class Event {

    public static final int EVENT_TYPE_FOCUS_ON_SUCCESS = 0x102;
    public static final int EVENT_TYPE_SUB_SCRIBEL__FAILURE = 0x103;
    public static final int EVENT_TYPE_SUB_SCRIBEL_SUCCESS = 0x104;
    public static final int EVENT_TYPE_FOCUS_ON_FAILURE = 0x101;
    public static final int EVENT_TYPE_ADMIRE_SUCCESS = 0x105;
    public static final int EVENT_TYPE_ADMIRE_FAILURE = 0x106;
    public static final int EVENT_TYPE_REPLY_SUCCESS = 0x107;
    public static final int EVENT_TYPE_REPLY_FAILURE = 0x108;
    public static final int EVENT_TYPE_COLLECTION_SUCCESS = 0x109;
    /**
     * 0X110 is 272 in decimal and the cancel-collect codes 0x1003 and 0x1004 are 4099 and 4100, so
     * the codes form no single range.
     */
    public static final int EVENT_TYPE_COLLECTION_FAILURE = 0X110;

    public static final int EVENT_TYPE_COMMIT_SUCCESS = 0x111;
    public static final int EVENT_TYPE_QUESTION_ADMIRE_SUCCESS_ = 0x112;

    public static final int EVENT_TYPE_ANSWER_COMMIT_SUCCESS = 0x113;
    public static final int EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS = 0x114;
    public static final int EVENT_TYPE_ADD_SUBSCRIBE = 0x115;
    
    public static final int EVENT_TYPE_CANCEL_COLLECT_SUCCESS=0x1003;
    
    public static final int EVENT_TYPE_CANCEL_COLLECT_FAILURE=0x1004;

    /**
     * Fields are public and mutable; each constructor sets what and at most one of msg or object,
     * and the other stays null.
     */
    public int what;
    public String msg;
    public Object object;

    public Event(int what) {
        this.what = what;
    }

    public Event(int what, String msg) {
        this.what = what;
        this.msg = msg;
    }

    public Event(int what, Object object) {
        this.what = what;
        this.object = object;
    }
}
