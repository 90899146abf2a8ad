/*
 * Describes one event attendee with identifier, name, avatar URL and whether they created the
 * event.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

public class Attendees extends BaseBean {

    public String id;
    public String name;
    public boolean isCreator;
    public String headUrl;
    /**
     * Gson reads and writes this field under the JSON key "address".
     */
    @SerializedName("address")
    public String email;
}
