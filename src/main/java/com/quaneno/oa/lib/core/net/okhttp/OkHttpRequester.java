/*
 * Implements HttpClient on top of OkHttp: each public method builds a Request and enqueues it
 * asynchronously on a client from getClient, which keeps one OkHttpClient per timeout in
 * clientCache. JSON posts, GETs and multipart uploads report to a ResultListener through
 * DefaultHttpCallback. Downloads use an inline callback that hands the body stream to a Callback2
 * or writes it to a file through saveStream. Some local failures are reported to the listener
 * directly and send no request, such as no network (1001), an enabled proxy (56) or an upload file
 * that cannot be opened (4).
 */
package com.quaneno.oa.lib.core.net.okhttp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quaneno.oa.lib.core.cache.CacheKeyUtils;
import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.core.net.HttpClient;
import com.quaneno.oa.lib.core.net.ResultListener;
import com.quaneno.oa.lib.core.stream.body.StreamRequestBodies;
import com.quaneno.oa.lib.core.json.JsonCodecProvider;
import com.quaneno.oa.lib.core.storage.NetworkUtils;
import com.quaneno.oa.lib.core.storage.UserAgents;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRequester implements HttpClient {

    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");


    private Context context;

    public OkHttpRequester(Context context) {
        this.context = context;
    }

    /**
     * Keyed by timeout in milliseconds, so each new value passed to postJsonWithTimeout adds a
     * client that stays for the life of this requester.
     */
    private Map<Long, OkHttpClient> clientCache = new Hashtable<Long, OkHttpClient>();

    @Override
    public void putForm(String url,
                        HashMap<String, String> headers,
                        HashMap<String, String> field, HashMap<String, String> files,
                        String fileContentType, ResultListener callback) {
        // Connectivity is checked before any part is built; with no network, error 1001 is
        // reported synchronously on the caller's thread and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(1001, "无网络");
            }
            return;
        }
        MultipartBody.Builder uploadBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (field != null) {
            for (Map.Entry<String, String> entry : field.entrySet()) {
                uploadBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, String> entry : files.entrySet()) {
                File file = new File(entry.getValue());
                // Every file is sent from its path with the single fileContentType under the part
                // name "file", with the file's last path segment as its filename; the map key is
                // not used.
                RequestBody body = RequestBody.create(MediaType.parse(fileContentType), file);
                uploadBodyBuilder.addFormDataPart("file", file.getName(), body);
            }
        }
        RequestBody requestBody = uploadBodyBuilder.build();

        // Headers set afterwards replace the User-Agent added here
        Request.Builder builder = new Request.Builder()
                .addHeader("User-Agent", UserAgents.userAgent(context))
                .url(url);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        Request request =
                builder.post(requestBody)
                .build();
        Logger.debug("OkHttpRequester","request:" + request.toString());
        // A fixed 30000 ms timeout, so this shares one cached client with getRequest, postJson,
        // uploads and downloads.
        getClient(30000L)
                .newCall(request)
                .enqueue(new DefaultHttpCallback(url,callback));
    }

    // One client per timeout value, created on first use
    private OkHttpClient getClient(long timeout) {
        if (clientCache.containsKey(timeout)) {
            return clientCache.get(timeout);
        }
        OkHttpClient.Builder builder =
                new OkHttpClient()
                .newBuilder();
        // Proxy.NO_PROXY makes every cached client connect directly, ignoring any system proxy
        // setting.
        builder.proxy(Proxy.NO_PROXY);
        // The one value sets each phase separately: 30000 gives 30 s to connect, 30 s per write
        // and 30 s per read, not 30 s for the whole call.
        OkHttpClient client =
                builder
                        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        clientCache.put(timeout,client);
        return client;
    }

    @Override
    public void postJson(String url, Map<String, String> headers, @NonNull Object jrs, ResultListener callback) {
        // Delegates with a 30000 ms timeout, reusing the default cached client.
        postJsonWithTimeout(url,headers,jrs,callback,30000L);
    }
    public void postJsonWithTimeout(String url, Map<String, String> headers, @NonNull Object jrs,
                          ResultListener callback, long timeout) {
        try {
                // Serialization happens inside the try, so a failure in toJson is reported as
                // error 3 instead of being thrown to the caller.
                String fullString = JsonCodecProvider.getInstance().toJson(jrs);
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, fullString);
                Request.Builder builder = new Request.Builder()
                        .url(url);
                if (headers != null) {
                    builder.headers(Headers.of(headers));
                }
                // addHeader appends after the caller's headers, so a caller-supplied content-type
                // or User-Agent is sent alongside these, not replaced by them.
                Request request = builder.addHeader("content-type", "application/json")
                        .addHeader("User-Agent", UserAgents.userAgent(context))
                        .post(body)
                        .build();
                Logger.debug("OkHttpRequester", "request:" + request.toString() + "\n content:" + fullString);
                // The request is fully built before the checks; an unavailable network yields 1001
                // and an enabled proxy yields 56, both synchronously and without enqueueing.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    if (callback != null) {
                        callback.onError(1001, "无网络");
                    }
                    return;
                } else if (NetworkUtils.isProxyEnabled(context)) {
                    if (callback != null) {
                        callback.onError(56, "检查到网络代理");
                    }
                    return;
                }
                getClient(timeout)
                        .newCall(request)
                        .enqueue(new DefaultHttpCallback(url, callback));
        } catch (Exception e) {
            // Reached only by synchronous failures such as a malformed URL or a JSON encoding
            // error; failures during the call itself go through DefaultHttpCallback.
            Logger.errorWithThrowable("OkHttpRequester","Exception",e);
            if (callback != null) {
                try {
                    callback.onError(3, "网络错误");
                } catch (Exception e1) {
                    Logger.errorWithThrowable("OkHttpRequester", "Exception", e1);
                }
            }
        }
    }

    @Override
    public void getRequest(String url, Map<String, String> headers, ResultListener callback) {
        try {
            Request.Builder builder = new Request.Builder()
                    .url(url);
            if(headers!=null){
                builder.headers(Headers.of(headers));
            }
            // A content-type header is added even though a GET carries no body; as in postJson,
            // these are appended to any caller headers.
            builder.addHeader("content-type", "application/json")
                    .addHeader("User-Agent", UserAgents.userAgent(context))
                    .get();
            Request request = builder.build();
            Logger.debug("OkHttpRequester", "request:" + request.toString());
            if (!NetworkUtils.isNetworkAvailable(context)) {
                if (callback != null) {
                    callback.onError(1001, "无网络");
                }
                return;
            } else if (NetworkUtils.isProxyEnabled(context)) {
                if (callback != null) {
                    callback.onError(56, "检查到网络代理");
                }
                return;
            }
            getClient(30000L)
                        .newCall(request)
                        .enqueue(new DefaultHttpCallback(url,callback));
        } catch (Exception e) {
            Logger.errorWithThrowable("OkHttpRequester","Exception",e);
            if (callback != null) {
                try {
                    callback.onError(3, "网络错误");
                } catch (Exception e1) {
                    Logger.errorWithThrowable("OkHttpRequester", "Exception", e1);
                }
            }
        }

    }

    @Override
    public void download(String url, String destFileDir, String destFileName, boolean streamOnly, @NonNull Callback2 callback) {
        // A download is postForm without extra headers.
        postForm(url,null,destFileDir,destFileName,streamOnly,callback);
    }

    @Override
    public void postForm(String url, HashMap<String, String> headers, final String destFileDir, final String destFileName, final boolean streamOnly, @NonNull final Callback2 callback) {
        Request.Builder builder = new Request.Builder();
        if(headers!=null){
            builder.headers(Headers.of(headers));
        }
        // No method is set on the builder, so OkHttp sends a GET; no network or proxy check comes
        // before the call here.
        Request request = builder.url(url)
                .addHeader("User-Agent", UserAgents.userAgent(context)).build();
        Logger.debug("OkHttpRequester", "request:" + request.toString());
        getClient(30000L)
                .newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(call, e, "下载失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                InputStream is = null; //输入流
                String fileName = destFileName;
                try {
                    // Only status 200 counts; any other code, such as 204 or 206, is reported as a
                    // failure with a null call and exception.
                    if (response.code() == 200) {
                        ResponseBody body = response.body();
                        if (body == null) {
                            callback.onFailure(null, null, "Response not RealResponseBody");
                            return;
                        }
                        String type = response.header("Content-Type");
                        // An HTML type with a parameter, such as a charset, is treated as an error
                        // page and not as the file; a bare "text/html" without parameters passes
                        // this test.
                        if (type != null && type.startsWith("text/html;")) {
                            callback.onFailure(null, null, "Response not File");
                            return;
                        }
                        is = body.byteStream();
                        // In stream mode the callback receives the open body stream and owns it:
                        // the finally block skips closing it, so the callback must read and close
                        // it.
                        if(streamOnly){
                            callback.onStream(is);
                            return;
                        }
                        if (TextUtils.isEmpty(fileName)) {
                            String disposition = response.header("Content-Disposition");
                            if (!TextUtils.isEmpty(disposition)) {
                                // For attachment; filename="a%20b.pdf" the second segment becomes
                                // a%20b.pdf once the prefix and quotes are stripped, then a b.pdf
                                // after URL decoding; only temp[1] is read, so a name in any later
                                // segment is ignored.
                                String[] temp = disposition.split(";");
                                if (temp.length > 1) {
                                    // Only the last path segment of the server-supplied name is used
                                    fileName = new File(URLDecoder.decode(temp[1].trim()
                                            .replaceFirst("filename=", "").
                                                    replace("\"", "").trim(), "utf-8")).getName();
                                }
                            }
                            if (TextUtils.isEmpty(fileName)) {
                                fileName = CacheKeyUtils.generateKey(url);
                                if (url != null && url.lastIndexOf(".") != -1
                                        && url.lastIndexOf(".") > url.lastIndexOf("/")) {
                                    fileName += url.substring(url.lastIndexOf("."));
                                }
                            }
                        }
                        // When shouldRetry returns true for the chosen name, success is reported
                        // at once and nothing is written; the stream is still closed in the
                        // finally block.
                        if(callback.shouldRetry(fileName)){
                            callback.onSuccess(fileName);
                        }else{
                            saveStream(is, destFileDir, fileName, response, callback);
                        }
                    } else {
                        callback.onFailure(null, null, "Response Code Not 200");
                    }
                } catch (FileNotFoundException e) {
                    // This comes before the IOException handler because FileNotFoundException is
                    // its subclass; it arises when saveStream cannot open the output file.
                    callback.onFailure(call, e, "File Not Found");
                } catch (IOException e) {
                    callback.onFailure(call, e, "IOException");
                } catch (NullPointerException | IllegalArgumentException e) {
                    // Errors such as a null destFileDir, which makes new File throw, are reported
                    // with the same message as I/O errors.
                    callback.onFailure(call, e, "IOException");
                }finally {
                    try {
                        if(!streamOnly){
                            if(is!=null){
                                is.close();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void uploadFiles(String url, HashMap<String, String> headers, HashMap<String, String> field, HashMap<String, Uri> files, String fileContentType, ResultListener callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(1001, "无网络");
            }
            return;
        }
        MultipartBody.Builder uploadBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (field != null) {
            for (Map.Entry<String, String> entry : field.entrySet()) {
                uploadBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // A null or empty file map is reported as error 4 without sending, so a form with fields
        // only cannot go through this method.
        if (files != null && !files.isEmpty()) {
            for (Map.Entry<String, Uri> entry : files.entrySet()) {
                try {
                    Logger.debug("OkHttpRequester","fileName:" + entry.getKey());
                    // Each Uri is opened through the ContentResolver while the parts are built,
                    // and its map key becomes the part's filename; if any entry fails to open,
                    // error 4 is reported and nothing is sent.
                    InputStream input = context.getContentResolver().openInputStream(entry.getValue());
                    uploadBodyBuilder.addFormDataPart("file", entry.getKey()
                            , StreamRequestBodies.create(MediaType.parse(fileContentType), input));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(4, "未发现上传文件");
                    }
                    return;
                }
            }
            RequestBody requestBody = uploadBodyBuilder.build();
            Request.Builder builder = new Request.Builder()
                    .addHeader("User-Agent", UserAgents.userAgent(context))
                    .url(url);
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }
            Request request = builder
                    .post(requestBody)
                    .build();
            Logger.debug("OkHttpRequester","request:" + request.toString());
            getClient(30000L)
                    .newCall(request).enqueue(new DefaultHttpCallback(url,callback));
        } else if (callback != null) {
            callback.onError(4, "未发现上传文件");
        }
    }

    /**
     * Copies the body into destFileDir/fileName in 2048-byte chunks and reports progress after
     * each chunk. onSuccess is called only after the file has been flushed and closed. Any
     * IOException propagates to the response callback, which reports it as a failure.
     */
    private void saveStream(InputStream is, String destFileDir, String fileName, Response response, Callback2 callback) throws IOException {
        Logger.error("从网上下载数据！！");
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            // A directory that still cannot be created shows up as a FileNotFoundException when
            // the output stream is opened below.
            dir.mkdirs();
        }
        File file = new File(destFileDir + File.separator + fileName);
        // An existing file with the same name is overwritten.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[2048];
            int len = 0;
            long sum = 0;
            long total = response.body() == null ? 0 : response.body().contentLength();
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is a whole percentage of the declared content length: after 1024 of
                // 4096 bytes it is 25.
                int progress = (int) (sum * 1.0f / total * 100f);
                callback.onProgress(progress);
            }
            fos.flush();
        } finally {
            fos.close();
        }
        callback.onSuccess(fileName);
    }

}
