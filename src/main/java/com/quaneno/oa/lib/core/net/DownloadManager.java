/*
 * Wraps one HttpClient, which init builds as an OkHttpRequester on the application context, and
 * forwards each call to it. Results arrive only through the listener or callback given. The calls
 * that take maps, other than get and post, copy them first, so later changes to the caller's maps
 * don't reach the request.
 */
package com.quaneno.oa.lib.core.net;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.quaneno.oa.lib.core.net.okhttp.OkHttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one HTTP entry: JSON GET and POST, multipart upload, form put and file download,
 * all handed to the {@link HttpClient} made at {@link #init}.
 */
public final class DownloadManager {

    /**
     * volatile makes the instance set by init on one thread visible, fully built, to the others.
     */
    private static volatile DownloadManager instance;

    private final HttpClient client;

    private DownloadManager(HttpClient client) {
        this.client = client;
    }

    /**
     * Each call replaces the instance and its client. getInstance returns null until init has run.
     */
    public static void init(Context context) {
        instance = new DownloadManager(new OkHttpRequester(context.getApplicationContext()));
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void get(String url, Map<String, String> headers, ResultListener listener) {
        client.getRequest(url, headers, listener);
    }

    public void post(String url, Map<String, String> headers, @NonNull Object body, ResultListener listener) {
        client.postJson(url, headers, body, listener);
    }

    public void upload(String url, Map<String, String> headers, Map<String, String> form, Map<String, Uri> files, String type, ResultListener listener) {
        // A null map stays null. A non-null map becomes a fresh HashMap.
        client.uploadFiles(url, copy(headers), copy(form), copy(files), type, listener);
    }

    public void putForm(String url, Map<String, String> headers, Map<String, String> params, Map<String, String> files, String type, ResultListener listener) {
        client.putForm(url, copy(headers), copy(params), copy(files), type, listener);
    }

    public void download(String url, String dir, String fileName, boolean streamOnly, @NonNull HttpClient.Callback2 callback) {
        client.download(url, dir, fileName, streamOnly, callback);
    }

    public void download(String url, Map<String, String> headers, String dir, String fileName, boolean streamOnly, @NonNull HttpClient.Callback2 callback) {
        // This overload goes through client.postForm, exactly like postForm below, not through
        // client.download.
        client.postForm(url, copy(headers), dir, fileName, streamOnly, callback);
    }

    public void postForm(String url, Map<String, String> headers, String dir, String fileName, boolean streamOnly, @NonNull HttpClient.Callback2 callback) {
        client.postForm(url, copy(headers), dir, fileName, streamOnly, callback);
    }

    private static <V> HashMap<String, V> copy(Map<String, V> map) {
        // The copy is shallow: keys and values are shared with the caller's map.
        return map == null ? null : new HashMap<>(map);
    }
}
