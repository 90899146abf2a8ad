// Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which is not served here: the handler
// a tapped notification goes to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
