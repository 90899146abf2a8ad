/*
 * Sets up push handling in init and keeps the device token. init opens the "push" prefs store and
 * loads the saved token first, so a token is available before the new registration reports back.
 * It then wires the agent's message and click handlers to the listener and registers. A successful
 * registration replaces the token in memory and in the store. The synchronized readDeviceToken and
 * saveDeviceToken share the deviceToken field, and the two getters both go through
 * readDeviceToken.
 */
package com.quaneno.oa.lib.common.umeng.push;

import android.app.Notification;
import android.content.Context;

import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.core.storage.PrefsStore;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Registers the device for push, keeps its device token (in the "push" prefs store, so it is
 * there before registration finishes on the next launch) and hands messages to the listener.
 */
public class UmengPushManager {
    /**
     * Created eagerly with the class, so every caller shares one token and one store.
     */
    private static final UmengPushManager INSTANCE = new UmengPushManager();
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private PrefsStore store;
    /**
     * Holds "" until init loads the stored value; a successful registration then replaces it.
     */
    private String deviceToken = "";

    private UmengPushManager() {
    }

    public static UmengPushManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PushConfig config, final UmengPushListener listener) {
        // The store must exist before register is called, or saveDeviceToken would update only the
        // field and skip persisting.
        store = new PrefsStore(context.getApplicationContext(), "push");
        // The loaded value may be null; readDeviceToken maps that to "".
        deviceToken = store.get(String.class, KEY_DEVICE_TOKEN);
        PushAgent agent = PushAgent.getInstance(context);
        agent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // A listener that returns true consumes the message, so the default handling and
                // its notification are skipped.
                if (!listener.onReceiveMessage(msg)) {
                    super.dealWithNotificationMessage(context, msg);
                }
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification notification = listener.buildNotification(msg);
                // A null from the listener falls back to the agent's default notification.
                return notification != null ? notification : super.getNotification(context, msg);
            }
        });
        agent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                listener.onDealMessage(msg);
            }
        });
        // The token arrives in onSuccess and overwrites the one loaded from the store; a failure
        // only logs and leaves the old token in place.
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                saveDeviceToken(token);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.error("push register failed: " + code + " " + message);
            }
        });
    }

    private synchronized void saveDeviceToken(String token) {
        // A null token is stored as "", so the stored value and the field are never null from this
        // path.
        deviceToken = token == null ? "" : token;
        if (store != null) {
            store.put(KEY_DEVICE_TOKEN, deviceToken);
        }
    }

    /**
     * The device token; "" until the device is registered.
     */
    public synchronized String readDeviceToken() {
        return deviceToken == null ? "" : deviceToken;
    }

    public String getDeviceToken() {
        return readDeviceToken();
    }

    public String getToken() {
        return readDeviceToken();
    }
}
