/*
 * Names server paths and request or response keys for calls to the portal back end. Paths under
 * /portal/resources/v1/ end in .jsp, while the rest name action routes for account, comment,
 * favorite, relation, message and live calls. All members are compile-time constants, so callers
 * inline them and must be rebuilt after a value changes. Several names share one path, so editing
 * one constant leaves its twins unchanged.
 */
package com.calnolor.framework.core.business.constant;

public final class WebConstant {

    /**
     * Key names for a result, its message and its data; JsonParseKeyCommon holds a second set
     * named resultCode and resultMsg.
     */
    public final static String RESULT = "res";
    public final static String RESULT_MESSAGE = "resMsg";
    public final static String RESULT_DATA = "obj";
    /**
     * MIN_LIMIT is 10 and MAX_LIMIT is 20; they are the only numeric members here, and every other
     * member is a String.
     */
    public static final int MIN_LIMIT = 10;
    public static final int MAX_LIMIT = 20;
    /**
     * Parameter names such as deviceId and pageOffset; DEVICE_ID here is a key, distinct from the
     * deviceId path constant below, which differs only in case.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String TYPE = "type";
    public static final String PAGE_OFFSET = "pageOffset";
    public static final String PAGE_SIZE = "pageSize";
    public static final String TO_TYPE = "toType";
    public static final String TO_USER_ID = "toUserId";
    /**
     * Page-style resources served as .jsp files under /portal/resources/v1/; most names mirror the
     * file names, so renaming a file means editing the matching value.
     */
    public static final String startUp = "/portal/resources/v1/startUp.jsp";
    public static final String server = "/portal/resources/v1/server.jsp";
    public static final String home = "/portal/resources/v1/home.jsp";
    public static final String newspaper = "/portal/resources/v1/newspaper.jsp";
    public static final String channel = "/portal/resources/v1/channel.jsp";
    public static final String video = "/portal/resources/v1/video.jsp";
    public static final String dianbo = "/portal/resources/v1/dianbo.jsp";
    public static final String FEE = "/portal/resources/v1/fee.jsp";
    public static final String nodePage = "/portal/resources/v1/nodePage.jsp";
    public static final String DBVideo = "/portal/resources/v1/DBVideo.jsp";
    public static final String ZBVideo = "/portal/resources/v1/ZBVideo.jsp";
    public static final String zhibo = "/portal/resources/v1/zhibo.jsp";
    public static final String miaopai = "/portal/resources/v1/miaopai.jsp";
    public static final String videoChannel = "/portal/resources/v1/videoChannel.jsp";
    /**
     * Session and account routes: login and logout sit under /portal/system, and account actions
     * sit under /portal/account.
     */
    public static final String login = "/portal/system/login";
    public static final String logout = "/portal/system/logout";
    public static final String deviceId = "/portal/account/deviceId";
    public static final String sign = "/portal/account/sign";
    public static final String register = "/portal/account/register";
    public static final String verifyCode = "/portal/verifyCode";
    public static final String society_login = "/portal/society/login";
    public static final String society_bind = "/portal/society/bind";
    public static final String headerImage = "/portal/account/headerImage";
    /**
     * detail and userinfo hold the same path, /portal/account/detail, so both names reach one
     * route.
     */
    public static final String detail = "/portal/account/detail";
    public static final String update = "/portal/account/update";
    /**
     * admire shares /portal/admire/admire with COMMIT_ADMIRE and stepAdmire below.
     */
    public static final String admire = "/portal/admire/admire";
    public static final String userinfo = "/portal/account/detail";
    public static final String reply = "/portal/reply/reply";
    public static final String comment = "/portal/comment/comment";

    public static final String commentlist = "/portal/comment/list";
    public static final String nodeOrder = "/portal/node/nodeOrder";
    public static final String content = "/portal/resources/v1/content.jsp";
    public static final String search = "/portal/resources/v1/search.jsp";
    /**
     * Routes for media lists, nodes and user relations; USER_FOCUS_ON, test and ADD_FOCUS_ON all
     * hold /portal/relation/add.
     */
    public static final String MEDIA_LIST = "/portal/cp/list";
    public static final String MEDIA_TYPE_LIST = "/portal/cp/typeList";
    public static final String MEDIA_LIST_DETAIL = "/portal/cp/detail";
    public static final String NODE_LIST = "/portal/node/list";
    public static final String USER_MEDIA_CP_LIST = "/portal/relation/cpList";
    public static final String HOME_ZMHWZLIST = "/portal/cp/contents";
    public static final String HOME_ZMHVIDEOLIST = "/portal/resources/v1/cpVideo.jsp";
    public static final String HOME_GETUSERINFO = "/portal/account/userDetail";
    public static final String USER_FOCUS_ON = "/portal/relation/add";
    public static final String USER_LIST = "/portal/relation/userList";
    public static final String HOME_MYCOMMENT = "/portal/comment/my";
    public static final String HOME_HISQA = "/portal/answer/user";
    public static final String HOME_HISCOMMENT = "/portal/comment/user";
    /**
     * Cancelling a follow goes to /portal/relation/cancel, the counterpart of the add route.
     */
    public static final String CANCEL_FOCUS_ON = "/portal/relation/cancel";
    public static final String test = "/portal/relation/add";

    public static final String ADD_FOCUS_ON = "/portal/relation/add";
    /**
     * Favorite routes; isFavorite and IS_COLLECTION share /portal/favorite/isFavorite.
     */
    public static final String myfavorite = "/portal/favorite/my";
    public static final String add = "/portal/favorite/add";
    public static final String cancelfavorite = "portal/favorite/cancel";
    public static final String isFavorite = "/portal/favorite/isFavorite";
    public static final String hotKey = "/portal/resources/v1/hotKey.jsp";
    public static final String myanswer = "/portal/answer/my";
    public static final String IS_COLLECTION = "/portal/favorite/isFavorite";
    public static final String CANCEL_COLLECTION = "/portal/favorite/cancel";
    public static final String COMMIT_ADMIRE = "/portal/admire/admire";
    /**
     * Question and answer routes: answers are listed, replied to under /portal/replya, and posted
     * through /portal/answer/answer.
     */
    public static final String ANSWER_LIST = "/portal/answer/list";
    public static final String REPLY_ANSWER = "/portal/replya/reply";
    public static final String COMMIT_QUESTION_TAKE = "/portal/question/take";
    public static final String SEND_ANSWER = "/portal/answer/answer";
    /**
     * Message routes; systemMsg is a .jsp resource, while the read, unread and list actions are
     * plain routes.
     */
    public static final String systemMsg = "/portal/resources/v1/systemMsg.jsp";
    public static final String myMessageList = "portal/message/myList";
    public static final String readSysMsg = "/portal/message/readSysMsg";
    public static final String readMessage = "/portal/message/readMessage";
    public static final String unRead = "/portal/message/unRead";
    public static final String ifmessages = "/portal/message/messages";

    public static final String tuijian = "/portal/resources/v1/tuijian.jsp";

    public static final String question_list = "/portal/question/list";
    /**
     * Live streaming calls under /portal/aodianyun for start, fetching the source, a beat push,
     * end and reward.
     */
    public static final String LIVE_STARTLIVE = "/portal/aodianyun/startLive";
    public static final String LIVE_GETSRC = "/portal/aodianyun/getSrc";
    public static final String PUSH_SECONDBEAT = "/portal/aodianyun/pushSecondBeat";
    public static final String areaList = "/portal/resources/v1/areaList.jsp";

    public static final String END_LIVE = "/portal/aodianyun/endLive";
    public static final String appShare = "/portal/resources/v1/appShare.jsp";
    /**
     * Logging routes under /portal/logRecord for detail counts and preference sync.
     */
    public static final String DETAIL_REPORT = "/portal/logRecord/count";
    public static final String REWARD = "/portal/aodianyun/reward";
    public static final String areaSideList = "/portal/resources/v1/areaSideList.jsp";
    public static final String syncPerfer = "/portal/logRecord/syncPerfer";
    /**
     * Step routes for moving to a step and listing steps; step likes reuse the shared admire path.
     */
    public static final String toStep = "/portal/step/toStep";
    public static final String getStepList = "/portal/step/getStepList";
    public static final String stepAdmire = "/portal/admire/admire";
    /**
     * SEND_MESSAGE posts under /portal/message like the read routes; GET_MY_GOLD_LIST reads
     * /portal/account/pointRecord, an account route despite the gold name.
     */
    public static final String SEND_MESSAGE = "/portal/message/send";
    public static final String GET_MY_GOLD_LIST = "/portal/account/pointRecord";

}
