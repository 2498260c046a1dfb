/*
 * Wraps a page of comments: analysisCommentObjBean reads the reported size and parses each
 * comments element through CommentBean.analysisCommentBean.
 */
package com.calnolor.framework.core.business.main.activitys.news.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentObjBean {

    public List<CommentBean> getComments() {
        return comments;
    }

    public int getSize() {
        return size;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public void setSize(int size) {
        this.size = size;
    }

    private int size;
    private List<CommentBean> comments;

    /**
     * A null obj yields an instance with size 0 and null comments. size comes straight from the
     * JSON and is not checked against the parsed list, which skips non-object elements and stays
     * null when the array is absent or empty.
     */
    public static CommentObjBean analysisCommentObjBean(JSONObject obj){
        CommentObjBean instance = new CommentObjBean();
        if (obj!= null){
            instance.setSize(obj.optInt("size"));
            JSONArray array = obj.optJSONArray("comments");
            if (array != null&&array.length()>0) {
                List<CommentBean> beans  = new ArrayList<>();
                for (int i = 0; i< array.length(); i++){
                    try {
                        JSONObject commentObj = array.getJSONObject(i);
                        CommentBean bean = CommentBean.analysisCommentBean(commentObj);
                        beans.add(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                instance.setComments(beans);
            }
        }

        return  instance;
    }

}
