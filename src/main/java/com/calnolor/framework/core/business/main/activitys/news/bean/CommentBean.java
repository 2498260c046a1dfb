/*
 * Holds one comment and builds it from a JSON object in analysisCommentBean, which reads each
 * field with a default and turns the children array into ChildrenBean entries via
 * ChildrenBean.analysisChildrenBean. CommentObjBean calls that parser once per element of its
 * comments array.
 */
package com.calnolor.framework.core.business.main.activitys.news.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentBean {

    private String commentId;
    private String contId;
    private String contName;
    private String userId;
    private String desc;
    private String createTime;
    private String status;
    private String userUploadfile;
    private List<ChildrenBean> children;
    private int admireNum;
    /**
     * parentId is not read by analysisCommentBean, so it is null unless setParentId is called.
     */
    private String parentId;
    /**
     * isAdmire and isOwner are kept as the strings sent. The parser fills isAdmire but never
     * isOwner, which stays null until setIsOwner is called.
     */
    private String isAdmire;
    private String isOwner;

    public String getIsAdmire() {
        return isAdmire;
    }

    public void setIsAdmire(String isAdmire) {
        this.isAdmire = isAdmire;
    }

    private String userName;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setContName(String contName) {
        this.contName = contName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAdmireNum(int admireNum) {
        this.admireNum = admireNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserUploadfile(String userUploadfile) {
        this.userUploadfile = userUploadfile;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContId() {
        return contId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContName() {
        return contName;
    }

    public String getDesc() {
        return desc;
    }

    public int getAdmireNum() {
        return admireNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    public String getUserUploadfile() {
        return userUploadfile;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    /**
     * obj must be non-null, since its fields are read without a check. Missing string keys come
     * back as empty strings, and a missing or non-numeric admireNum as 0; for example
     * "admireNum":"12" gives 12 while "abc" gives 0.
     */
    public static CommentBean analysisCommentBean(JSONObject obj){
        CommentBean instance = new CommentBean();
        instance.setCommentId(obj.optString("commentId"));
        instance.setContId(obj.optString("contId"));
        instance.setContName(obj.optString("contName"));
        instance.setUserId(obj.optString("userId"));
        instance.setDesc(obj.optString("desc"));
        instance.setCreateTime(obj.optString("createTime"));
        instance.setStatus(obj.optString("status"));
        instance.setAdmireNum(obj.optInt("admireNum"));
        instance.setUserName(obj.optString("userName"));
        instance.setUserUploadfile(obj.optString("userUploadfile"));
        instance.setIsAdmire(obj.optString("isAdmire"));
        // children stays null, not an empty list, when the key is absent or the array is empty, so
        // callers must null-check getChildren.
        JSONArray array = obj.optJSONArray("children");
        if (array!= null&&array.length()>0) {
            List<ChildrenBean> childrenBeans = new ArrayList<>();
            for (int i = 0;i<array.length();i++){
                try {
                    JSONObject childrenObj = array.getJSONObject(i);
                    ChildrenBean childrenBean = ChildrenBean.analysisChildrenBean(childrenObj);
                    childrenBeans.add(childrenBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            instance.setChildren(childrenBeans);
        }
        return instance;
    }


}
