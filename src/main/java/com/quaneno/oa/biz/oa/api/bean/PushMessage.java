/*
 * Describes one push message. Gson maps the JSON keys text, pushTime and jumpUrl onto desc, time
 * and scheme.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

public class PushMessage extends BaseBean {

    public int type;
    public String id;
    public String title;
    @SerializedName("text")
    public String desc;
    @SerializedName("pushTime")
    public long time;
    public boolean readStatus;
    public String typeName;
    /**
     * 跳转url
     */
    @SerializedName("jumpUrl")
    public String scheme;
    /**
     * 跳转字段
     */
    public String jumpText;
    /**
     * A plain string, with no key remapping.
     */
    public String readSetUrl;
}
