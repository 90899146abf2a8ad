/*
 * Checks through NotificationManagerCompat whether the app's notifications are enabled. It can
 * also open the system page where the user turns them on.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the system page that lets the user allow it.
 */
public final class NotificationUtil {

    private NotificationUtil() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The app's notification settings (the app's details page before Android O).
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        // Android O and later have a page for this app's notification settings; older versions
        // only have the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // The new-task flag is always added because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSystemSetting(Context context) {
        openNotificationSettings(context);
    }
}
