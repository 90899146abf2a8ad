/*
 * Declares asynchronous HTTP operations whose outcomes come back through callbacks rather than
 * return values. Plain requests, JSON posts, uploads and PUT forms report an integer code and
 * message through ResultListener, while form posts and downloads use Callback2, which adds
 * progress, a retry decision, the response stream and a failure carrying the call and exception.
 */
package com.quaneno.oa.lib.core.net;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Http请求接口。
 */
public interface HttpClient {

    void getRequest(String url, Map<String,String> params, ResultListener resultListener);

    void postJson(String url, Map<String, String> paramsMap, @NonNull Object paramsObj , ResultListener resultListener);

    void uploadFiles(String url, HashMap<String, String> headers, HashMap<String, String> paramsMap, HashMap<String, Uri> fileUriMap, String type, ResultListener resultListener);

    void postForm(String url, HashMap<String, String> headers, String keyname, String value, boolean autoJson, @NonNull Callback2 callback2);

    /**
     * timeStampRename and the directory and file names are handed to the implementation; the
     * outcome arrives only through callback2.
     */
    void download(String url, String dirPath, String fileName, boolean timeStampRename, @NonNull Callback2 callback2);

    void putForm(String url,HashMap<String, String> headers,HashMap<String, String> paramsMap, HashMap<String, String> rawByteArray,String type,ResultListener resultListener);

    public static interface Callback2 {
        void onProgress(int progress);

        /**
         * The boolean returned for a given error is the caller's answer on whether the request is
         * attempted again.
         */
        boolean shouldRetry(String error);

        void onFailure(@Nullable Call call, @Nullable Exception e, @Nullable String error);

        void onSuccess(String url);

        void onStream(InputStream inputStream);
    }
}
