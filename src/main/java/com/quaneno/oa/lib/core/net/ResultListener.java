/*
 * Reports a request outcome as an integer code and message.
 */
package com.quaneno.oa.lib.core.net;

public interface ResultListener {
    void onSuccess(int code, String msg);

    void onError(int code, String msg);
}
