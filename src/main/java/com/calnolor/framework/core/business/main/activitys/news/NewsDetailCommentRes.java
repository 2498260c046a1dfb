package com.calnolor.framework.core.business.main.activitys.news;

import com.calnolor.framework.core.business.main.activitys.news.bean.CommentObjBean;

import org.json.JSONObject;

/**
 * Reply of "/portal/comment/list": the result code (9007 is a valid page), its message and the
 * page of comments in "obj".
 */
public class NewsDetailCommentRes {

    private int res;
    private String resMsg;
    private CommentObjBean obj;

    public int getRes() {
        return res;
    }

    public String getResMsg() {
        return resMsg;
    }

    public CommentObjBean getObj() {
        return obj;
    }

    public static NewsDetailCommentRes analysisCommentRes(JSONObject object) {
        NewsDetailCommentRes instance = new NewsDetailCommentRes();
        // "res" may come as a number or a numeric string; optInt reads both.
        instance.res = object.optInt("res");
        // A missing message gives "" rather than null.
        instance.resMsg = object.optString("resMsg");
        // When "obj" is missing, optJSONObject passes null on to the comment-page parser.
        instance.obj = CommentObjBean.analysisCommentObjBean(object.optJSONObject("obj"));
        return instance;
    }
}
