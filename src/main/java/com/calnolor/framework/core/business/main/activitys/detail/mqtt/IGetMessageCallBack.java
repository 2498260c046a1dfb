/*
 * Callback through which a received message is handed on as String text.
 */
package com.calnolor.framework.core.business.main.activitys.detail.mqtt;

/**收到消息的回调**/
public interface IGetMessageCallBack {

    void setMessage(String msg);
}
