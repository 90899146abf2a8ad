/*
 * Keeps app-wide settings and cached server data in a PrefsStore file named "biz_oa", behind a
 * singleton that exists only after init has been called. Each getter and setter pair shares one
 * key literal, so changing the key on one side leaves the other reading or writing a different
 * entry. Values are boxed before being stored and unboxed on read; some getters supply a default
 * through getWithDefault. The news-filter and schedule-event keys get the current user's id from
 * UserCache as a suffix, so each account keeps its own values.
 */
package com.quaneno.oa.biz.oa.user;

import android.content.Context;
import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.bean.Advertisement;
import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.api.bean.HomeTheme;
import com.quaneno.oa.biz.oa.api.bean.ValueLists;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.core.storage.PrefsStore;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppCache {
    private static AppCache instance;
    private PrefsStore prefs;

    private AppCache(Context context) {
        this.prefs = new PrefsStore(context, "biz_oa");
    }

    /**
     * Unlike SignInCache and UserCache, every call replaces the instance, so references obtained
     * from getInstance earlier keep pointing at the old one.
     */
    public static void init(Context context) {
        instance = new AppCache(context);
    }

    public static AppCache getInstance() {
        return instance;
    }


    public void setLastInstallDbTime(long time) {
        this.prefs.put("key_last_install_db_time", Long.valueOf(time));
    }

    public void setContactApi(String api) {
        this.prefs.put("key_contact_api", api);
    }

    public void setContactUpdateTime(String time) {
        this.prefs.put("key_contact_update_time", time);
    }

    public void setDeviceId(String deviceId) {
        this.prefs.put("oa_device_id", deviceId);
    }

    public void setUserAccount(String account) {
        this.prefs.put("key_user_account", account);
    }

    public HomeTheme getHomeTheme() {
        return this.prefs.get(HomeTheme.class, "home_theme_1");
    }

    public int getHomeGuideVersion() {
        return this.prefs.get(Integer.class, "key_home_guide_version").intValue();
    }

    /**
     * getWithDefault returns -1 when no time has been stored.
     */
    public long getHomeNotificationTime() {
        return this.prefs.getWithDefault(Long.class, "key_home_notification_time", Long.valueOf(-1L)).longValue();
    }

    public long getLastInstallDbTime() {
        return this.prefs.get(Long.class, "key_last_install_db_time").longValue();
    }

    /**
     * The flag is kept per user. The method returns false without reading storage when no user is
     * cached or the id is empty; for example, user id "42" reads key key_news_filter42.
     */
    public boolean hasNewsFilter() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo == null) {
            return false;
        }
        String userId = userInfo.id;
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return this.prefs.getWithDefault(Boolean.class, "key_news_filter" + userId, Boolean.valueOf(false)).booleanValue();
    }

    public ValueLists getPortalInfo() {
        return this.prefs.get(ValueLists.class, "key_portal_info");
    }

    public PrefsStore getPrefs() {
        return this.prefs;
    }

    public String getUserAccount() {
        return this.prefs.get(String.class, "key_user_account");
    }

    /**
     * Becomes true once the stored version reaches 1, the value that needsNewsFilterGuide writes.
     */
    public boolean isNewsFilterGuideShown() {
        return this.prefs.get(Integer.class, "key_news_filter_guide_version").intValue() >= 1;
    }

    /**
     * Stores version 2, which getHomeGuideVersion reports from then on.
     */
    public void markHomeGuideShown() {
        this.prefs.put("key_home_guide_version", Integer.valueOf(2));
    }

    /**
     * Writes version 1, so isNewsFilterGuideShown returns true afterwards, and returns whatever
     * the store's put reports.
     */
    public boolean needsNewsFilterGuide() {
        return this.prefs.put("key_news_filter_guide_version", Integer.valueOf(1));
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.prefs.put("key_advertisement", advertisement);
    }

    /**
     * The anonymous TypeToken subclass carries the generic List<AppInfo> type, so the store can
     * rebuild typed elements; setAppList writes the same key.
     */
    public List<AppInfo> getAppList() {
        return this.prefs.getList("key_app_list_2", new TypeToken<List<AppInfo>>() {
        }.getType());
    }

    public String getContactApi() {
        return this.prefs.get(String.class, "key_contact_api");
    }

    public String getContactUpdateTime() {
        return this.prefs.get(String.class, "key_contact_update_time");
    }

    public int getDbVersion() {
        return this.prefs.get(Integer.class, "key_db_version").intValue();
    }

    public String getDeviceId() {
        return this.prefs.get(String.class, "oa_device_id");
    }

    public Advertisement getAdvertisement() {
        return this.prefs.get(Advertisement.class, "key_advertisement");
    }

    /**
     * Reads any caller-chosen key as a boolean, returning false when nothing is stored.
     */
    public boolean getBooleanFlag(String flagKey) {
        return this.prefs.getWithDefault(Boolean.class, flagKey, Boolean.valueOf(false)).booleanValue();
    }

    public void setDbVersion(int version) {
        this.prefs.put("key_db_version", Integer.valueOf(version));
    }

    public void setAppList(List<AppInfo> appList) {
        this.prefs.putList("key_app_list_2", appList);
    }

    public void setHomeTheme(HomeTheme homeTheme) {
        this.prefs.put("home_theme_1", homeTheme);
    }

    public void setPortalInfo(ValueLists portalInfo) {
        this.prefs.put("key_portal_info", portalInfo);
    }

    /**
     * The key combines the current user's id with the event token; user 42 and token abc give
     * key_schedule_event_id_42_abc. There is no null-user guard here, so a user must already be
     * cached in UserCache.
     */
    public void setScheduleEventId(String eventToken, long num) {
        this.prefs.put("key_schedule_event_id_" + UserCache.getInstance().getUserInfo().id + "_" + eventToken, Long.valueOf(num));
    }

    /**
     * Uses the same key scheme as setScheduleEventId and returns -1 when nothing is stored for
     * that user and token.
     */
    public long getScheduleEventId(String eventToken) {
        return this.prefs.getWithDefault(Long.class, "key_schedule_event_id_" + UserCache.getInstance().getUserInfo().id + "_" + eventToken, Long.valueOf(-1L)).longValue();
    }

    public void setHomeNotificationTime(long time) {
        this.prefs.put("key_home_notification_time", Long.valueOf(time));
    }

    /**
     * Returns false without writing when no user or user id is available; otherwise returns the
     * store's put result under the same per-user key that hasNewsFilter reads.
     */
    public boolean setNewsFilter(boolean filter) {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo == null) {
            return false;
        }
        String userId = userInfo.id;
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return this.prefs.put("key_news_filter" + userId, Boolean.valueOf(filter));
    }
}
