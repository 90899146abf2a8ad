/*
 * Base for API calls. Each request writes the common headers (token, language tag, app version,
 * terminal, and on GET also the platform) into one map per instance. It then hands the URL,
 * headers and ApiCallback to the DownloadManager singleton. The map lives as long as this object,
 * so keys set by one call stay for later calls unless they are overwritten.
 */
package com.quaneno.oa.lib.common.api;

import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.util.LanguageManager;
import com.quaneno.oa.lib.core.net.DownloadManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public abstract class ApiRequest {

    private HashMap<String, String> headers = new HashMap<>();

    public static String joinUrl(String baseUrl, String endPoint) {
        return String.format("%s%s", baseUrl, endPoint);
    }

    public void post(String url, Object param, ApiCallback callback) {
        headers.put("Authorization", AuthManager.getInstance().getToken());
        headers.put("lang", LanguageManager.getInstance().getLanguageTag());
        headers.put("appVersion", "1.9.3");
        headers.put("terminal", "android");
        DownloadManager.getInstance().post(url, headers, param, callback);
    }

    public void get(String url, ApiCallback callback) {
        headers.put("Authorization", AuthManager.getInstance().getToken());
        headers.put("lang", LanguageManager.getInstance().getLanguageTag());
        headers.put("platform", AuthManager.getInstance().getPlatform());
        headers.put("appVersion", "1.9.3");
        headers.put("terminal", "android");
        DownloadManager.getInstance().get(url, headers, callback);
    }

    public void getWithParams(String url, HashMap<String, String> param, ApiCallback callback) {
        headers.put("Authorization", AuthManager.getInstance().getToken());
        headers.put("lang", LanguageManager.getInstance().getLanguageTag());
        headers.put("platform", AuthManager.getInstance().getPlatform());
        headers.put("appVersion", "1.9.3");
        headers.put("terminal", "android");
        // The parameters go into the headers, not the query string. They are added last, so a key
        // such as lang replaces the common value.
        headers.putAll(param);
        DownloadManager.getInstance().get(url, headers, callback);
    }

    public String buildUrl(String url, HashMap<String, String> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);

        if (params != null && params.size() > 0) {
            HttpUrl.Builder builder = httpUrl.newBuilder();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = builder.build();
        }

        return httpUrl.toString();
    }
}
