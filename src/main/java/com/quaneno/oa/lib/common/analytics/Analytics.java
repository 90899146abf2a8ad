/*
 * Forwards a custom event and its attribute map to the Umeng MobclickAgent analytics SDK.
 */
package com.quaneno.oa.lib.common.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Analytics {

    public static void logEvent(Context context, String eventId, HashMap map) {
        MobclickAgent.onEventObject(context, eventId, map);
    }
}
