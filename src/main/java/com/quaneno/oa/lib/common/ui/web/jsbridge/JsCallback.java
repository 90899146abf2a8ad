/*
 * Declares the page's callback for one bridge call; sendResult and onData only forward to onResult
 * and sendProgress, so implementers write the three abstract methods and both names reach the same
 * code.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge;

/**
 * The page's callback of one JS bridge call. A result (or complete()) answers the call and ends
 * it; progress and data reach the page and keep the callback for more.
 */
public interface JsCallback<T> {

    /**
     * Answers the call with its result; the callback ends.
     */
    void onResult(T result);

    /**
     * Sends the page a value and keeps the callback.
     */
    void sendProgress(T data);

    /**
     * Ends the call without a value.
     */
    void complete();

    default void sendResult(T result) {
        onResult(result);
    }

    default void onData(T data) {
        sendProgress(data);
    }
}
