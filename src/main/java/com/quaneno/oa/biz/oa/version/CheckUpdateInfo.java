/*
 * Holds the update-check result that VersionChecker and VersionAlertDialog read; Gson maps the
 * JSON keys versionDesc and isForce onto desc and force.
 */
package com.quaneno.oa.biz.oa.version;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

public class CheckUpdateInfo extends BaseBean {
    public boolean isUpdate;
    public int versionCode;
    public String versionName;
    @SerializedName("versionDesc")
    public String desc;
    @SerializedName("isForce")
    public boolean force;
    public String url;
    public long fileLength;
}
