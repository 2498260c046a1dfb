/*
 * Handles incoming push messages. It parses the message body as JSON into an ElectricityNetMessage
 * and builds a PushHelper.PushData from the title, the text and five fields of the
 * custom-parameter map, then asks PushHelper.openPushPager to open the page. Any exception along
 * the way is logged and the message is dropped.
 */
package com.umeng.push;

import android.content.Context;
import android.content.Intent;

import com.calnolor.player.util.FrameWorkLogger;
import com.umeng.message.UmengMessageService;

import org.android.agoo.common.AgooConstants;
import org.json.JSONObject;

import java.util.Map;

/**
 * 友盟推送消息接收：把消息的标题、正文和自定义参数（pushType、contId、url、shareImageUrl、
 * shareType）交给 PushHelper.openPushPager 打开对应页面。
 */
public class PushMessageService extends UmengMessageService {

    private static final String TAG = "PushMessageService";

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String body = intent.getStringExtra(AgooConstants.MESSAGE_BODY);
            FrameWorkLogger.d(TAG, "message: " + body);
            // A body that is not valid JSON makes the JSONObject constructor throw, which ends in
            // the catch below and opens nothing.
            ElectricityNetMessage message = new ElectricityNetMessage(new JSONObject(body));
            Map<String, String> extra = message.extra;
            // A message without custom parameters opens no page at all, even if it has a title and
            // text.
            if (extra == null) {
                return;
            }
            // Keys missing from the map come through as null, so PushData and openPushPager must
            // accept null fields.
            PushHelper.PushData pushData = new PushHelper.PushData(message.title, message.text,
                    extra.get("contId"), extra.get("pushType"), extra.get("url"),
                    extra.get("shareImageUrl"), extra.get("shareType"));
            PushHelper.openPushPager(context, pushData);
        } catch (Exception e) {
            FrameWorkLogger.e(TAG, "bad message: " + e);
        }
    }
}
