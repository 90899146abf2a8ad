/*
 * Serializable holder of common request fields; the Context constructor sets nothing, so every
 * field starts null.
 */
package com.quaneno.oa.lib.common.api;

import android.content.Context;

import java.io.Serializable;

public class BaseParam implements Serializable {

    public String userNo;

    public String accessToken;

    public String clientId;

    public String secret;

    public String OSType;

    public String clientVersion;

    public String version;

    public BaseParam() {
        this(null);
    }

    public BaseParam(Context context) {

    }
}
