/*
 * Field names for JSON data: result keys plus content, sharing, video and live attributes. Each
 * constant must match the server's spelling exactly, since JSON keys are case-sensitive.
 */
package com.calnolor.framework.core.business.constant;

public class JsonParseKeyCommon {
    /**
     * These result keys differ from WebConstant.RESULT and RESULT_MESSAGE, which use "res" and
     * "resMsg", so each set fits only the replies that use its names.
     */
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_RESULT_MSG = "resultMsg";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_STATISTICS_TIME = "statistics_time";

    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_SHARE_DESC = "shareDesc";
    public static final String KEY_VIDEO_SHOW_TYPE = "videoShowType";
    public static final String KEY_REPLYS = "replys";
    public static final String KEY_LIKES = "likes";
    /**
     * Naming styles are mixed, camelCase beside snake_case and suffixed forms such as
     * videoURL_rtmp, so new keys must copy the exact server form rather than follow a pattern.
     */
    public static final String KEY_RTMP_VIDEO_URL = "videoURL_rtmp";
    public static final String KEY_FLV_VIDEO_URL = "videoURL_flv";
    public static final String KEY_IMAGE_URL = "imageURL";
    public static final String KEY_SHARE_URL = "shareURL";
    public static final String KEY_SHARE_TITLE = "shareTitle";
    public static final String KEY_SHARE_IMAGE_URL = "shareImageURL";
    public static final String KEY_CONT_ID = "contId";
    public static final String KEY_DESC = "desc";
    public static final String KEY_NAME = "name";
    public static final String KEY_VIDEO_URL = "videoURL";
    public static final String KEY_HLS_VIDEO_URL = "videoURL_hls";
    public static final String KEY_NODE_ID = "nodeId";
    public static final String KEY_VIDEO_SIZE = "video_size";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LIVE_TYPE = "live_type";
    public static final String KEY_LIVE_STATUS = "live_status";
    public static final String KEY_ANCHOR_HEAD_IMAGE = "anchorHeadImage";
    public static final String KEY_ANCHOR_NAME = "anchorName";
}
