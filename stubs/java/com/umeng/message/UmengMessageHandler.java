// Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which is not served here: the handler
// a received message goes to. getNotification's null means "the default notification".
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /**
     * Shows nothing here, whereas Umeng's handler posts the notification.
     */
    public void dealWithNotificationMessage(Context context, UMessage message) {
    }

    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
