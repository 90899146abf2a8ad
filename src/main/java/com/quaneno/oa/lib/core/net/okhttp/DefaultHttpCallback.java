/*
 * Adapts OkHttp's asynchronous callback to a ResultListener, and OkHttpRequester uses it for JSON
 * posts, GETs and multipart uploads. A transport failure becomes an error code. A completed
 * response is read fully into a string and passed on with its HTTP status. An exception thrown
 * while reading the body or by the listener becomes error 4. An exception thrown by onError itself
 * is only logged, so nothing escapes onto OkHttp's callback thread.
 */
package com.quaneno.oa.lib.core.net.okhttp;

import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.core.net.ResultListener;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DefaultHttpCallback implements Callback {
    private String url;
    private ResultListener callback;

    public DefaultHttpCallback(String url, ResultListener _callback) {
        this.url = url;
        callback = _callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.error("DefaultHttpCallBack","IOException " + url);
        try {
            Logger.errorWithThrowable("DefaultHttpCallBack", "IOException", e);
            if (callback != null) {
                // Only a SocketTimeoutException gets code 5; any other IOException, such as a
                // refused connection, gets code 3.
                if (e instanceof SocketTimeoutException) {
                    callback.onError(5, "请求超时");
                } else {
                    callback.onError(3, "网络错误");
                }
            }
        } catch (Exception e2) {
            Logger.errorWithThrowable("DefaultHttpCallBack", "Exception", e);
            if (callback != null) {
                try {
                    callback.onError(3, "网络错误");
                } catch (Exception e1) {
                    Logger.errorWithThrowable("DefaultHttpCallBack", "Exception", e1);
                }
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String resp="null";
            if(response.body()!=null){
                // string() reads the whole body into memory and closes it; when there is no body,
                // the literal text "null" is passed on instead.
                resp = response.body().string();
            }
            Logger.debug("DefaultHttpCallBack","url:" + response.request().url().toString() +"\n responseCode:"+response.code() + "\n body:" +resp) ;
            if(callback!=null){
                // Statuses outside 2xx also arrive here as success, so the listener has to check
                // the code itself.
                callback.onSuccess(response.code(), resp);
            }
        } catch (Exception e) {
            Logger.error("DefaultHttpCallBack","Exception " + url);
            Logger.errorWithThrowable("DefaultHttpCallBack", "Exception", e);
            if(callback!=null){
                try {
                    callback.onError(4, "请求失败");
                } catch (Exception e1) {
                    Logger.errorWithThrowable("DefaultHttpCallBack", "Exception", e1);
                }
            }
        }
    }
}
