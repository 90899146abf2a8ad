// Stand-in for the Umeng common SDK (com.umeng.umsdk:common), which is not served here: the
// initialisation call, which keeps the app key and channel it was given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // deviceType and pushSecret are ignored, and nothing starts.
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}
