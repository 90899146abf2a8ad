/*
 * Builds the HTTP User-Agent text from a fixed client and app version plus the device's Android
 * release.
 */
package com.quaneno.oa.lib.core.storage;

import android.content.Context;
import android.os.Build;

public class UserAgents {

    public static String userAgent(Context context){
        // On a device reporting release "10" the string ends in "Android/10".
        return new StringBuffer().append("okhttp/4.2.2 AppVersion/")
                .append("1.9.3")
                .append(" Android/")
                .append(Build.VERSION.RELEASE)
                .toString();
    }

}
