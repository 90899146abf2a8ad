/*
 * Maps the mail-exchange envelope (Success, Code, Message, Data, Timing) onto BaseResponse.
 * Success comes from the Success flag, and the code argument passed to isSuccess is ignored.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.lib.common.api.BaseResponse;

public class EmailResponse<T> implements BaseResponse<T> {
    public boolean Success;
    public int Code;
    public String Message;
    public T Data;
    public String Timing;

    @Override
    public Boolean isSuccess(int code) {
        return Success;
    }

    @Override
    public String getErrorMsg() {
        return Message;
    }

    @Override
    public int getResultCode() {
        return Code;
    }

    @Override
    public T getResultData() {
        return Data;
    }
}
