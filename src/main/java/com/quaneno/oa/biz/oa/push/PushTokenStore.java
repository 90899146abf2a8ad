/*
 * A process-wide holder for the HMS push token, backed by a PrefsStore file. init must run before
 * getInstance, which otherwise returns null, and init ignores repeat calls. setToken skips the
 * write when the value is unchanged. getToken loads from preferences only while the in-memory
 * token is empty, then keeps the loaded value.
 */
package com.quaneno.oa.biz.oa.push;

import android.content.Context;
import android.text.TextUtils;

import com.quaneno.oa.lib.core.storage.PrefsStore;

public class PushTokenStore {

    private PrefsStore store;
    private String token;

    private PushTokenStore(Context context){
        store = new PrefsStore(context, "hw_push");
    }

    private static PushTokenStore instance;
    public static void init(Context context){
        if(instance == null){
            instance = new PushTokenStore(context);
        }
    }
    public static PushTokenStore getInstance() {
        return instance;
    }

    public void setToken(String token) {
        // An empty in-memory token never matches, so the first setToken call after a process start
        // always writes to preferences.
        if(!TextUtils.isEmpty(this.token) && this.token.equals(token)){
            return;
        }
        this.token = token;
        store.put("key_hw_device_token", token);
    }
    public String getToken() {
        if(TextUtils.isEmpty(token)){
            token = store.get(String.class, "key_hw_device_token");
        }
        return this.token;
    }
}
