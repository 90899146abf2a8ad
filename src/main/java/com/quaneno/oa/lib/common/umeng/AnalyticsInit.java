/*
 * Starts the analytics SDK in one static call with the app key, channel and push secret, with the
 * device type fixed to phone.
 */
package com.quaneno.oa.lib.common.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the analytics SDK with the app key and channel (and the push secret, shared with push).
 */
public final class AnalyticsInit {

    /**
     * No instances; only the static method is used.
     */
    private AnalyticsInit() {
    }

    public static void init(Context context, String appKey, String channel, String pushSecret) {
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
    }
}
