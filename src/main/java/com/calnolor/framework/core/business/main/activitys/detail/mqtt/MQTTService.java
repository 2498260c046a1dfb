/*
 * Service that holds one asynchronous MQTT client for its whole life, subscribes to a single topic
 * at a time and forwards each payload to one bound callback. Client callbacks run on the client's
 * threads and are handed to the main thread through mainHandler, so topic and callBack are read
 * and written there. A binder gives the screen this instance, and the screen must call
 * setIGetMessageCallBack to set both the receiver and the topic. Until then topic is empty and
 * nothing is subscribed. Lost or failed connections retry until onDestroy stops them.
 */
package com.calnolor.framework.core.business.main.activitys.detail.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

/**
 * 直播间消息服务：连接 MQTT 服务器（地址为资源 mqtt_host），订阅当前直播的主题（首选项 myTopic，即直播的
 * contId），把收到的每条消息（UTF-8 的 JSON 文本）在主线程交给绑定方设置的回调。连接断开后每 3 秒重连。
 */
public class MQTTService extends Service {
    private static final String TAG = "MQTTService";
    /**
     * Delay in milliseconds between a lost or failed connection and the next connect attempt.
     */
    private static final long RETRY_MS = 3000;
    /**
     * Payloads are decoded as UTF-8 whatever the platform default charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final CustomBinder binder = new CustomBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null if the broker address is rejected in onCreate; subscribe and unsubscribe check
     * for that.
     */
    private MqttAsyncClient client;
    /** The callback, the topic and the retry are only touched on the main thread. */
    private IGetMessageCallBack callBack;
    /**
     * An empty topic means nothing is subscribed; subscribe and unsubscribe return early for it.
     */
    private String topic = "";
    /**
     * Set in onDestroy so that a reconnect already queued does nothing.
     */
    private boolean destroyed;

    public class CustomBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // The connected check stops a second queued retry from connecting again once an
            // earlier attempt has succeeded.
            if (!destroyed && !client.isConnected()) {
                connect();
            }
        }
    };

    private final MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            FrameWorkLogger.d(TAG, "connection lost: " + cause);
            mainHandler.postDelayed(reconnect, RETRY_MS);
        }

        @Override
        public void messageArrived(final String from, MqttMessage message) {
            // The payload is decoded on the client thread, and only the finished string crosses to
            // the main thread.
            final String text = new String(message.getPayload(), UTF_8);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A message still queued for a topic left since is dropped.
                    if (callBack != null && from.equals(topic)) {
                        callBack.setMessage(text);
                    }
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A fresh client id is generated on every service creation, and no messages are kept
            // beyond memory.
            client = new MqttAsyncClient(getString(R.string.mqtt_host), MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(mqttCallback);
            connect();
        } catch (MqttException e) {
            FrameWorkLogger.e(TAG, "bad broker address: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets where messages go, and follows the topic stored in myTopic, which the screen sets just
     * before binding (a running service is not bound anew, so the topic is read here).
     */
    public void setIGetMessageCallBack(IGetMessageCallBack callBack) {
        this.callBack = callBack;
        String newTopic = FrameWorkPreference.getCustomAppProfile("myTopic");
        // Binding again to the same topic only swaps the callback and keeps the existing
        // subscription. On a change, the old topic is dropped before the new one is joined.
        if (!newTopic.equals(topic)) {
            unsubscribe(topic);
            topic = newTopic;
            subscribe(topic);
        }
    }

    private void connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker forgets subscriptions on every connect, which is why
        // onSuccess subscribes again.
        options.setCleanSession(true);
        // Connection timeout is 10 seconds and keep-alive is 20 seconds.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(20);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread because topic belongs there. If no topic
                            // is set yet, subscribe returns and the later setIGetMessageCallBack
                            // subscribes.
                            subscribe(topic);
                        }
                    });
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    FrameWorkLogger.d(TAG, "connect failed: " + e);
                    // Nothing limits the number of attempts; retries continue every RETRY_MS until
                    // the service is destroyed.
                    mainHandler.postDelayed(reconnect, RETRY_MS);
                }
            });
        } catch (MqttException e) {
            FrameWorkLogger.d(TAG, "connect failed: " + e);
            mainHandler.postDelayed(reconnect, RETRY_MS);
        }
    }

    private void subscribe(String t) {
        // While disconnected the call is skipped silently; the connect success path subscribes the
        // current topic later.
        if (t.isEmpty() || client == null || !client.isConnected()) {
            return;
        }
        try {
            // QoS 1 delivers at least once, so the same message can reach the callback more than
            // once.
            client.subscribe(t, 1);
        } catch (MqttException e) {
            FrameWorkLogger.e(TAG, "subscribe " + t + ": " + e);
        }
    }

    private void unsubscribe(String t) {
        if (t.isEmpty() || client == null || !client.isConnected()) {
            return;
        }
        try {
            client.unsubscribe(t);
        } catch (MqttException e) {
            FrameWorkLogger.e(TAG, "unsubscribe " + t + ": " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        callBack = null;
        // Drops pending retries as well as message deliveries still queued for the old callback.
        mainHandler.removeCallbacksAndMessages(null);
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                // A quiesce time of 0 and a wait of at most 1000 ms keep onDestroy from blocking
                // the main thread for long.
                client.disconnect(0).waitForCompletion(1000);
            }
        } catch (MqttException e) {
            FrameWorkLogger.d(TAG, "disconnect: " + e);
        }
        try {
            // Closes with force, so the close goes ahead even when the disconnect above did not
            // finish in time.
            client.close(true);
        } catch (MqttException e) {
            FrameWorkLogger.d(TAG, "close: " + e);
        }
    }
}
