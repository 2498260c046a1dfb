/*
 * Default page path, title, text and image for sharing the app; the fields are public, changeable
 * statics.
 */
package com.calnolor.framework.core.business.uMengThirdParty;

/**
 * 默认分享内容：推荐本应用时使用（地址相对于服务器根路径，imageurl 为空时用应用图标）。
 */
public class Defaultcontent {

    public static String url = "/portal/resources/v1/appShare.jsp";
    public static String title = "电力新闻";
    public static String text = "电网新闻、视频与直播，尽在电力新闻。";
    public static String imageurl = "";
}
