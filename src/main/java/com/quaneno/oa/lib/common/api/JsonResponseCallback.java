/*
 * Handles a 200 body passed on by ApiCallback. Gson parses it into the type given as the first
 * type argument of the subclass. The callback then calls onSuccess with the data or onError with
 * the code and message. It must be subclassed with concrete arguments, for example new
 * JsonResponseCallback<DefaultResponse<UserInfo>, UserInfo>() {}.
 */
package com.quaneno.oa.lib.common.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonResponseCallback<T extends BaseResponse<K>, K> extends ApiCallback {

    public JsonResponseCallback() {
    }

    public JsonResponseCallback(boolean logoutOnAuthError) {
        super(logoutOnAuthError);
    }

    @Override
    public void handleResponse(int responseCode, String responseString) {
        T response = parseResponse(responseString);
        if (response == null) {
            // Gson returns null for an empty body, so onSuccess gets null data.
            onSuccess(null);
            return;
        }
        if (response.isSuccess(responseCode)) {
            onSuccess(response.getResultData());
        } else {
            onError(response.getResultCode(), response.getErrorMsg());
        }
    }

    public abstract void onSuccess(K k);

    private T parseResponse(String responseString) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(responseString, getResponseType(getClass()));
    }

    // Reads the concrete response type from the subclass's generic superclass
    private Type getResponseType(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            // A raw subclass has no type arguments to read.
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Index 0 is T, the full response type; K is only its data.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}
