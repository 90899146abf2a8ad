/*
 * Describes one screenshot record: device brand, user, page, file, path, version and times, plus a
 * local Uri. toString prints the file name and the Uri.
 */
package com.quaneno.oa.biz.oa.api.bean;

import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class ScreenShot extends BaseBean {
    public int actionType;
    /**
     * Computed when the object is built, from the running device's brand and model joined by a
     * hyphen.
     */
    public String brand = Build.BRAND + "-" + Build.MODEL;
    public long createTime;
    public String empNo;
    public String fileName;
    public String id;
    public String page;
    public String resourcePath;
    public String userName;
    public String version;

    public Uri localUri;

    @Override
    @NonNull
    public String toString() {
        return "fileName:" + this.fileName + "  uri:" + localUri.toString();
    }
}
