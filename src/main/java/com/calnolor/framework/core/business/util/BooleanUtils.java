/*
 * Static predicates that test whether a type, status, room or plan string matches one fixed code.
 * Each method is a single TextUtils.equals call, so a null argument yields false against a
 * non-null code and no call throws. Only isHasRead reads stored state, through
 * FrameWorkPreference. The methods are independent and may be called in any order.
 */
package com.calnolor.framework.core.business.util;

import android.text.TextUtils;

import com.calnolor.framework.core.business.constant.DataTypeCommon;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

public class BooleanUtils {
    /////// ----------------  专题btnType业务 -------------------------------//////
    public static boolean isContribution(String btnType) {
        // The six topic button checks compare against the literal strings "1" to "6" rather than
        // DataTypeCommon constants, so editing those constants does not change them, and a value
        // such as "01" or "1 " does not match.
        return TextUtils.equals("1", btnType);
    }
    public static boolean isVodVideo(String btnType) {
        return TextUtils.equals("2", btnType);
    }
    public static boolean isSecondCamera(String btnType) {
        return TextUtils.equals("3", btnType);
    }
    public static boolean isLiveVideo(String btnType) {
        return TextUtils.equals("4", btnType);
    }
    public static boolean isLiveYesterday(String btnType) {
        return TextUtils.equals("5", btnType);
    }
    public static boolean isH5(String btnType) {
        return TextUtils.equals("6", btnType);
    }

    /////// ----------------  专题已读未读状态 -------------------------------//////
    public static boolean isHasRead(String specialId) {
        // A topic counts as read when the value FrameWorkPreference.getCustomAppProfile returns
        // for the id equals the id itself; if both are null, TextUtils.equals also returns true.
        return TextUtils.equals(FrameWorkPreference.getCustomAppProfile(specialId), specialId);
    }
    /////// ----------------  推荐btnType状态 -------------------------------//////
    public static boolean isDataObjContribution(String btnType) {
        // From here on each check compares with a DataTypeCommon constant, so its result follows
        // whatever value that constant holds.
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_CONTRIBUTION, btnType);
    }
    public static boolean isDataObjSearchContribution(String btnType) {
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_SEARCH_CONTRIBUTION, btnType);
    }

    public static boolean isDataObjSpecialTopic(String btnType) {
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_SPECIAL_TOPIC, btnType);
    }

    public static boolean isDataObjVod(String btnType) {
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_VOD, btnType);
    }

    public static boolean isDataObjLiving(String btnType) {
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_LIVING, btnType);
    }
    public static boolean isDataObjH5(String btnType) {
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_H5, btnType);
    }

    public static boolean isDataObjDefault(String btnType) {
        return TextUtils.equals(DataTypeCommon.DATA_TYPE_DEFAULT, btnType);
    }

    /////// ----------------  直播type -------------------------------//////
    public static boolean isLivingOrder(String btnType) {
        return TextUtils.equals(DataTypeCommon.LIVING_STATUS_ORDER, btnType);
    }

    public static boolean isLivingGoing(String btnType) {
        return TextUtils.equals(DataTypeCommon.LIVING_STATUS_GOING, btnType);
    }

    public static boolean isLivingPlayback(String btnType) {
        return TextUtils.equals(DataTypeCommon.LIVING_STATUS_PLAYBACK, btnType);
    }

    /////// ----------------  直播room_type -------------------------------//////
    public static boolean isLivingBarrage(String roomType) {
        // The room type and plan checks below take a different argument (roomType, plan) but use
        // the same exact, case-sensitive match.
        return TextUtils.equals(DataTypeCommon.LIVING_BARRAGE, roomType);
    }

    public static boolean isLivingGift(String roomType) {
        return TextUtils.equals(DataTypeCommon.LIVING_GIFT, roomType);
    }

    public static boolean isLivingFinish(String roomType) {
        return TextUtils.equals(DataTypeCommon.LIVING_FINISH, roomType);
    }

    /////// ----------------  视频会议直播plan -------------------------------//////
    public static boolean isLivingMeeting(String plan) {
        return TextUtils.equals(DataTypeCommon.LIVE_MEETING, plan);
    }
    public static boolean isLivingCommon(String plan) {
        return TextUtils.equals(DataTypeCommon.LIVE_COMMON, plan);
    }
}
