/*
 * Contract that lets JsonResponseCallback test a parsed response, then take its data or its error
 * code and message.
 */
package com.quaneno.oa.lib.common.api;

import java.io.Serializable;

public interface BaseResponse<T> extends Serializable {

    String getErrorMsg();

    int getResultCode();

    T getResultData();

    /**
     * 标示是否业务最后请求成功，这是基于http返回的数据进行判断的。
     *
     * @param responseCode
     *            :http请求返回的code
     */
    Boolean isSuccess(int responseCode);
}
