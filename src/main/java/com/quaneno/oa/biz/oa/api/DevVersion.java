/*
 * Holds version details (version strings, build number, name and changelog) and acts as its own
 * response wrapper. getResultData returns the object itself, and success means only that the code
 * is 200.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.lib.common.api.BaseResponse;

public class DevVersion implements BaseResponse<DevVersion> {

    public String version;
    public String versionShort;
    public int build;
    public String name;
    public String changelog;

    @Override
    public Boolean isSuccess(int code) {
        return code == 200;
    }

    @Override
    public int getResultCode() {
        return 0;
    }

    @Override
    public String getErrorMsg() {
        return null;
    }

    @Override
    public DevVersion getResultData() {
        // Returning this makes the parsed fields the result data, with no separate envelope.
        return this;
    }
}
