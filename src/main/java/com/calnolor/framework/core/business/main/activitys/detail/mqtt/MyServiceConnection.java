/*
 * Binds to the MQTT service: on connection it takes the MQTTService from the binder and gives it
 * the stored message callback. setIGetMessageCallBack must be called before the connection
 * completes, because the callback is handed over only inside onServiceConnected.
 */
package com.calnolor.framework.core.business.main.activitys.detail.mqtt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**管理服务的连接状态，当连接成功时返回MqttService对象，并且设置监听**/
public class MyServiceConnection implements ServiceConnection {

    private MQTTService mqttService;

    private IGetMessageCallBack IGetMessageCallBack;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // 服务与Activity建立了连接，可以调用服务里面的方法
        mqttService = ((MQTTService.CustomBinder) service).getService();
        mqttService.setIGetMessageCallBack(IGetMessageCallBack);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Returns null before the first connection; onServiceDisconnected does not clear the field.
     */
    public MQTTService getMqttService() {
        return mqttService;
    }

    public void setIGetMessageCallBack(IGetMessageCallBack IGetMessageCallBack) {
        this.IGetMessageCallBack = IGetMessageCallBack;
    }
}
