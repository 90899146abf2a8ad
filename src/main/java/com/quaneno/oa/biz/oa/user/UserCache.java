/*
 * Holds the logged-in user and per-user caches in a PrefsStore file named "user", behind a
 * singleton that init creates only once. The user info, vendor device token and token-clear flag
 * are kept in fields that are loaded from storage lazily on first read. Their setters write both
 * the field and the store so the two agree. clear wipes the whole store and resets the user and
 * token fields. The news and notice lists use Gson TypeTokens so that their element types survive
 * storage.
 */
package com.quaneno.oa.biz.oa.user;

import android.content.Context;

import com.quaneno.oa.biz.oa.api.bean.NewsColumn;
import com.quaneno.oa.biz.oa.api.bean.NewsGroup;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.core.storage.PrefsStore;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserCache {
    private static UserCache instance;
    private String hwDeviceToken;
    private String hwTokenClearFlag;
    private PrefsStore prefs;
    private UserInfo userInfo;

    private UserCache(Context ctx) {
        this.prefs = new PrefsStore(ctx, "user");
        this.userInfo = this.prefs.get(UserInfo.class, "key_user_info");
    }

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new UserCache(ctx);
        }
    }

    public static UserCache getInstance() {
        return instance;
    }

    public void setHwDeviceToken(String token) {
        this.hwDeviceToken = token;
        this.prefs.put("key_bind_hw_device_token", token);
    }

    public void setDeviceToken(String deviceToken) {
        this.prefs.put("key_device_token", deviceToken);
    }

    public List<NewsGroup> getNoticeCache() {
        return this.prefs.getList("home_notice_cache_1", new TypeToken<List<NewsGroup>>() {
        }.getType());
    }

    public long getComplianceProtocolTime() {
        return this.prefs.getWithDefault(Long.class, "key_home_compliance_protocol_time", Long.valueOf(-1L)).longValue();
    }

    public List<NewsColumn> getNewsColumns() {
        return this.prefs.getList("key_news_columns_mine", new TypeToken<List<NewsColumn>>() {
        }.getType());
    }

    /**
     * While the field is null, each call reads storage again, so before any save or after clear it
     * returns null until a user is stored.
     */
    public UserInfo getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = this.prefs.get(UserInfo.class, "key_user_info");
        }
        return this.userInfo;
    }

    /**
     * Within this class the value is written only by markHwTokenCleared, so a non-null result
     * means that method has run.
     */
    public String getHwTokenClearFlag() {
        if (this.hwTokenClearFlag == null) {
            this.hwTokenClearFlag = this.prefs.get(String.class, "isclearHwTokenOnce");
        }
        return this.hwTokenClearFlag;
    }

    public void markHwTokenCleared() {
        // The stored value is the key string itself, so callers only need to check for non-null.
        this.hwTokenClearFlag = "isclearHwTokenOnce";
        this.prefs.put("isclearHwTokenOnce", this.hwTokenClearFlag);
    }

    public String getDeviceToken() {
        return this.prefs.get(String.class, "key_device_token");
    }

    /**
     * userInfo must be non-null, because its name is read first and set as the crash reporter's
     * user id.
     */
    public void setUserInfo(UserInfo userInfo) {
        com.tencent.bugly.crashreport.CrashReport.setUserId(userInfo.name);
        this.prefs.put("key_user_info", userInfo);
        this.userInfo = userInfo;
    }

    public String getHwDeviceToken() {
        if (this.hwDeviceToken == null) {
            this.hwDeviceToken = this.prefs.get(String.class, "key_bind_hw_device_token");
        }
        return this.hwDeviceToken;
    }

    /**
     * The key is the prefix followed by the caller's key; for example, "top" reads
     * key_news_cachetop, the same key setNewsCache writes.
     */
    public List<NewsInfo> getNewsCache(String key) {
        return this.prefs.getList("key_news_cache" + key, new TypeToken<List<NewsInfo>>() {
        }.getType());
    }

    public void setNewsColumns(List<NewsColumn> newsColumns) {
        this.prefs.putList("key_news_columns_mine", newsColumns);
    }

    public void setNewsCache(String key, List<NewsInfo> newsInfos) {
        this.prefs.putList("key_news_cache" + key, newsInfos);
    }

    public void setComplianceProtocolTime(long time) {
        this.prefs.put("key_home_compliance_protocol_time", Long.valueOf(time));
    }

    public void setNoticeCache(List<NewsGroup> notices) {
        this.prefs.put("home_notice_cache_1", (Object) notices);
    }

    /**
     * Removes every key in the "user" file, including tokens, news caches and the compliance time,
     * not just the user info.
     */
    public void clear() {
        this.prefs.clear();
        this.userInfo = null;
        this.hwDeviceToken = null;
    }
}
