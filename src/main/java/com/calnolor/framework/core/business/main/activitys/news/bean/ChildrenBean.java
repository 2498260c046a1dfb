/*
 * Reads one reply to a comment from the server's JSON object into private fields that only the
 * static parser fills and the getters only read. Each element of the reply's "parent" array is
 * handed to ParentBean.analysisParentBean, so one parse builds the reply together with the replies
 * it answers.
 */
package com.calnolor.framework.core.business.main.activitys.news.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply under a top-level comment. "parent" holds the reply it answers, if any.
 */
public class ChildrenBean {

    private String replyId;
    private String commentId;
    private String userId;
    private String userName;
    private String userUploadfile;
    private String desc;
    private String createTime;
    /**
     * optInt also accepts a number sent as text, so "12" becomes 12, while a non-numeric value
     * falls back to 0.
     */
    private int admireNum;
    /**
     * For an instance built by analysisChildrenBean this is a fresh list and never null.
     */
    private List<ParentBean> parent;

    public String getReplyId() {
        return replyId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserUploadfile() {
        return userUploadfile;
    }

    public String getDesc() {
        return desc;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getAdmireNum() {
        return admireNum;
    }

    public List<ParentBean> getParent() {
        return parent;
    }

    /**
     * obj must not be null. Missing strings become empty, a missing "admireNum" becomes 0 and a
     * missing "parent" array an empty list.
     */
    public static ChildrenBean analysisChildrenBean(JSONObject obj) {
        ChildrenBean instance = new ChildrenBean();
        // optString turns a non-string value into its text, so a numeric id 42 is stored as "42".
        instance.replyId = obj.optString("replyId");
        instance.commentId = obj.optString("commentId");
        instance.userId = obj.optString("userId");
        instance.userName = obj.optString("userName");
        instance.userUploadfile = obj.optString("userUploadfile");
        instance.desc = obj.optString("desc");
        instance.createTime = obj.optString("createTime");
        instance.admireNum = obj.optInt("admireNum");
        // The list is created before the array is read, so a missing "parent", or one that is not
        // an array (optJSONArray then returns null), still leaves an empty list.
        instance.parent = new ArrayList<>();
        JSONArray array = obj.optJSONArray("parent");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object makes getJSONObject throw; only that element is
                // skipped, so [{…}, 5, {…}] yields two entries.
                try {
                    instance.parent.add(ParentBean.analysisParentBean(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }
}
