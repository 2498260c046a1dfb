/*
 * Wraps a push message parsed from JSON, passing the object unchanged to UMessage's constructor.
 */
package com.umeng.push;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义友盟推送消息
 */
public class ElectricityNetMessage extends UMessage {

    public ElectricityNetMessage(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }


}
