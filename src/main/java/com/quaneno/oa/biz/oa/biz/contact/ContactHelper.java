/*
 * Static lookups for the address-book roots: every getter calls isProduction, which reads the env
 * type from AppConfig on each call, and returns the matching prod or test constant, so a changed
 * env type applies from the next call on.
 */
package com.quaneno.oa.biz.oa.biz.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.config.AppConfig;

/**
 * Organisation roots of the address book per environment and company, the default root node, and
 * dialing. Env type 0 is production, as ServerUrls reads it; every other type uses the test ids.
 */
public class ContactHelper {

    /**
     * Root of the affiliated companies; the same id in every environment.
     */
    public static final long AFFILIATE_GROUP_ID = 10003L;

    public static final long holdingIdProd = 10000L;
    public static final long holdingIdTest = 20000L;

    public static final long techIdProd = 10001L;
    public static final long techIdTest = 20001L;

    private static final long partnerGroupIdProd = 10002L;
    private static final long partnerGroupIdTest = 20002L;

    private ContactHelper() {
    }

    private static boolean isProduction() {
        return AppConfig.getInstance().getEnvType() == 0;
    }

    public static long getHoldingId() {
        return isProduction() ? holdingIdProd : holdingIdTest;
    }

    /**
     * The holding group ("kg") root; the same node as getHoldingId.
     */
    public static long getKgId() {
        return getHoldingId();
    }

    /**
     * Returns a boxed Long, unlike the other getters; the value is never null.
     */
    public static Long getTechId() {
        return isProduction() ? techIdProd : techIdTest;
    }

    public static long getPartnerGroupId() {
        return isProduction() ? partnerGroupIdProd : partnerGroupIdTest;
    }

    /**
     * The root node the pickers start from: the holding group.
     */
    public static Contact getDefaultContact() {
        // Builds a new Contact on each call, with an id that follows the env type at that moment,
        // so changing one returned object affects no other caller.
        return new Contact(getKgId(), "北风企业");
    }

    /**
     * The organisation a schedule's attendees are picked from: the holding group for a holding
     * meeting, the tech group otherwise.
     */
    public static Contact getContactForSchedule(ScheduleInfo schedule) {
        // A null schedule also gets the tech group.
        if (schedule != null && schedule.isHoldingGroupMeeting()) {
            return getDefaultContact();
        }
        return new Contact(getTechId(), "示例组织");
    }

    /**
     * Opens the dialer with the number filled in; an empty number does nothing.
     */
    public static void dialPhone(Context context, String phone) {
        if (context == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // trim drops surrounding spaces, so " 123 " dials tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws; from an Activity the dialer opens in that
        // activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
