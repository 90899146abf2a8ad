/*
 * Keeps one non-negative unread count in the "badge" prefs store and pushes it to the launcher.
 * Every setter ends up in setBadgeCount, which clamps the value, stores it and then broadcasts it;
 * changeCount reads the stored value first and adds to it, and refresh resends the stored value
 * using the application object as context. The three instance getters and the several setter names
 * are aliases of the same singleton and the same operations.
 */
package com.quaneno.oa.lib.common.badge;

import android.content.Context;
import android.content.Intent;

import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.core.storage.PrefsStore;

/**
 * The unread count on the launcher icon. The count is kept in the "badge" prefs store and sent
 * to the launcher with the badge-count broadcast that launchers with icon badges listen for.
 */
public class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();
    private static final String KEY_COUNT = "badge_count";

    private BadgeManager() {
    }

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public static BadgeManager getInst() {
        return INSTANCE;
    }

    public static BadgeManager getSingleInstance() {
        return INSTANCE;
    }

    /**
     * The count last set; 0 when none was.
     */
    public int getCount(Context context) {
        // A negative stored value is also read back as 0; the store is opened on the application
        // context, so the caller's activity is not held.
        return Math.max(0, new PrefsStore(context.getApplicationContext(), "badge").get(Integer.class, KEY_COUNT));
    }

    public void setBadgeCount(Context context, int count) {
        // Clamping before storing means changeCount with count 2 and delta -5 stores and sends 0,
        // not -3.
        int value = Math.max(0, count);
        new PrefsStore(context.getApplicationContext(), "badge").put(KEY_COUNT, value);
        apply(context, value);
    }

    public void setCount(Context context, int count) {
        setBadgeCount(context, count);
    }

    public void update(Context context, int count) {
        setBadgeCount(context, count);
    }

    /**
     * Adds delta (e.g. -1 when one item was read) to the count, never below 0.
     */
    public void changeCount(Context context, int delta) {
        setBadgeCount(context, getCount(context) + delta);
    }

    public void refreshBadgeCount(Context context, int delta) {
        changeCount(context, delta);
    }

    /**
     * Sends the kept count to the launcher again.
     */
    public void refresh() {
        // refresh takes no context argument; it does nothing while the application instance is not
        // available.
        Context context = BaseApplication.getInstance();
        if (context != null) {
            apply(context, getCount(context));
        }
    }

    public void refreshEmailBadge() {
        refresh();
    }

    private void apply(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The launcher activity's class name is added so the broadcast names the icon's component;
        // it is left out when the package has no launch intent or that intent has no component.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher != null && launcher.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
