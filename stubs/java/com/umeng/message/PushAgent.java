// Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which is not served here. With no push
// server to reach, registering makes this device's token itself (a random id kept in the
// "umeng_push_stub" prefs, the same on every launch) and hands it to the callback. A message
// arrives only when a run or a test hands it over: receive() as the push channel delivers one,
// click() as the user taps its notification.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Does nothing here.
     */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        // The callback runs at once on the caller's thread and never gets onFailure, whereas the
        // Umeng SDK answers asynchronously, after reaching its server.
        callback.onSuccess(token);
    }

    /** Stand-in only: a message arrives, as the push channel would deliver it. */
    public void receive(com.umeng.message.entity.UMessage message) {
        messageHandler.dealWithNotificationMessage(context, message);
    }

    /** Stand-in only: the user taps the message's notification. */
    public void click(com.umeng.message.entity.UMessage message) {
        clickHandler.dealWithCustomAction(context, message);
    }
}
