/*
 * Holds the signed-in AuthInfo in memory and mirrors every change into the "auth" prefs store; the
 * stored value is loaded once, when an instance is built. Reads and writes are synchronized on the
 * instance, so a getter never sees a half-replaced session. The token serves as access token,
 * cookie value and ticket, and the platform as company code, company type and system type. init
 * replaces the instance with one freshly read from the store; getInstance builds one lazily from
 * the application if init has not run.
 */
package com.quaneno.oa.lib.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.core.storage.PrefsStore;

/**
 * The login session: the AuthInfo (token, platform, user) of the signed-in account, kept in the
 * "auth" prefs store so a restart stays signed in. Every getter answers "" when nobody is signed
 * in, because the values go out as request headers and cookies.
 */
public class AuthManager {
    private static final String KEY_AUTH_INFO = "auth_info";

    private static volatile AuthManager instance;

    private final PrefsStore store;
    private AuthInfo authInfo;

    private AuthManager(Context context) {
        // With a null context nothing is loaded or saved, and the session lives only in memory.
        store = context == null ? null : new PrefsStore(context.getApplicationContext(), "auth");
        authInfo = store == null ? null : store.get(AuthInfo.class, KEY_AUTH_INFO);
    }

    public static void init(Context context) {
        synchronized (AuthManager.class) {
            // A new instance rereads the store, so anything the previous instance held only in
            // memory is gone.
            instance = new AuthManager(context);
        }
    }

    /**
     * Before init the session is read from the application's store.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized void saveAuth(AuthInfo info) {
        authInfo = info;
        if (store != null) {
            store.put(KEY_AUTH_INFO, info);
        }
    }

    public void saveAuthInfo(AuthInfo info) {
        saveAuth(info);
    }

    public void setAuthInfo(AuthInfo info) {
        saveAuth(info);
    }

    public synchronized AuthInfo getAuthInfo() {
        return authInfo;
    }

    public synchronized boolean isLoggedIn() {
        // A session whose token is null or empty counts as logged out, whatever its other fields
        // hold.
        return authInfo != null && !TextUtils.isEmpty(authInfo.token);
    }

    /**
     * The raw token, sent as the Authorization header; "" when logged out.
     */
    public synchronized String getToken() {
        // Both null checks and the read happen under the lock, so a concurrent clear cannot null
        // authInfo between them.
        return authInfo == null || authInfo.token == null ? "" : authInfo.token;
    }

    /**
     * The token handed to web pages (JS bridge getAccessToken).
     */
    public String getAccessToken() {
        return getToken();
    }

    /**
     * The value of the pages' "token" cookie.
     */
    public String getCookie() {
        return getToken();
    }

    /**
     * The ticket the portal page takes in its URL.
     */
    public String getTicket() {
        return getToken();
    }

    /**
     * The platform of the signed-in identity, sent as the "platform" header; "" when logged out.
     */
    public synchronized String getPlatform() {
        return authInfo == null || authInfo.platform == null ? "" : authInfo.platform;
    }

    /**
     * The company (system) code of the signed-in identity: its platform.
     */
    public String getCompanyCode() {
        return getPlatform();
    }

    public String getCompanyType() {
        return getPlatform();
    }

    public String getSystemType() {
        return getPlatform();
    }

    public synchronized void clear() {
        authInfo = null;
        if (store != null) {
            // Writes null under the key, so the stored session is replaced along with the one in
            // memory.
            store.put(KEY_AUTH_INFO, null);
        }
    }

    public void logout() {
        clear();
    }
}
