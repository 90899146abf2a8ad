/*
 * Both flags read the same thing: whether the running application is marked debuggable.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quaneno.oa.lib.common.framework.BaseApplication;

/**
 * Build flags, read from the installed application: a debuggable build logs and shows the
 * developer tools; a release build does neither.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isLogEnabled() {
        return isDebuggable();
    }

    public static boolean isTestMode() {
        return isDebuggable();
    }

    private static boolean isDebuggable() {
        Context context = BaseApplication.getInstance();
        // Before the application instance exists, both flags read false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
