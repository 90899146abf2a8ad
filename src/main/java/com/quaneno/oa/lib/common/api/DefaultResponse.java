/*
 * Gson-filled body with code, msg and data. Success depends only on the HTTP status being 200, not
 * on the code field.
 */
package com.quaneno.oa.lib.common.api;

import java.net.HttpURLConnection;

public class DefaultResponse<T> implements BaseResponse<T> {

    public int code;

    public String msg;

    public T data;

    public T getResultData() {
        return data;
    }

    public String getErrorMsg() {
        return msg;
    }

    public Boolean isSuccess(int responseCode) {
        return HttpURLConnection.HTTP_OK == responseCode;
    }

    @Override
    public int getResultCode() {
        return 0;
    }
}
