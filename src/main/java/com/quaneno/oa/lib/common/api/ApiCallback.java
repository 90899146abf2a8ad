package com.quaneno.oa.lib.common.api;

import android.text.TextUtils;

import com.quaneno.oa.lib.core.net.ResultListener;
import com.quaneno.oa.lib.protocol.bus.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

public abstract class ApiCallback implements ResultListener {

    /**
     * Defaults to true; when false, 401 and 426 skip the logout handling and fall through to the
     * generic error branch.
     */
    boolean logoutOnAuthError = true;

    public ApiCallback() {
        this(true);
    }

    public ApiCallback(boolean logoutOnAuthError) {
        this.logoutOnAuthError = logoutOnAuthError;
    }

    @Override
    public void onSuccess(int responseCode, String responseString) {
        // 401 and 426 post a logout event with different reasons
        if (logoutOnAuthError && responseCode == 401) {
            onError(responseCode, "");
            EventBus.get("logout").postValue("1");
        } else if (logoutOnAuthError && responseCode == 426) {
            onError(responseCode, "");
            EventBus.get("logout").postValue("2");
        } else if (responseCode == 200) {
            handleResponse(responseCode, responseString);
        } else {
            // A body that is not a JSON object, or a body with no "msg", falls back to the
            // default text.
            Map map = null;
            try {
                map = new Gson().fromJson(responseString, Map.class);
            } catch (JsonParseException e) {
                // not JSON: the default text below
            }
            String msg = map == null ? null : (String) map.get("msg");
            onError(responseCode, TextUtils.isEmpty(msg) ? "请求异常" : msg);
        }
    }

    public abstract void handleResponse(int responseCode, String responseString);
}
