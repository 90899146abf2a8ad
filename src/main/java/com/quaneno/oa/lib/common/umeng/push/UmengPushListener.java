package com.quaneno.oa.lib.common.umeng.push;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * What the app does with push messages.
 */
public interface UmengPushListener {
    /**
     * The user tapped the message's notification.
     */
    void onDealMessage(UMessage msg);

    /**
     * A message arrived; true means it is consumed and no notification is shown.
     */
    boolean onReceiveMessage(UMessage msg);

    /**
     * The notification for a message, or null for the default one.
     */
    Notification buildNotification(UMessage msg);

    /**
     * A message opened through a vendor channel, as its JSON body.
     */
    void handleExtraJson(Context context, String jsonString);
}
