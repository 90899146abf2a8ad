/*
 * Summarizes one news item and classifies its attachments when it has no text content. All three
 * attachment checks require empty or null content and a non-null attachment list.
 */
package com.quaneno.oa.biz.oa.api.bean;

import android.text.TextUtils;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsInfo extends BaseBean {

    public String id;
    public String image;
    public String title;
    @SerializedName("publishTime")
    public long time;
    public String typename;
    public String content;
    @SerializedName("orgName")
    public String company;
    /**
     * Gson reads "read" or, if absent, "isRead", and writes only "read".
     */
    @SerializedName(value = "read", alternate = {"isRead"})  //primary field
    public boolean isRead;
    public int type;
    public String miniAppUrl;
    public String banner;

    public List<Attachment> attachs;

    /**
     * True for exactly one attachment, zip or not. For example, empty content with one ".zip"
     * attachment passes both this and isZipAttachment.
     */
    public boolean isSingleAttachment() {
        return TextUtils.isEmpty(content) && attachs != null && attachs.size() == 1;
    }

    public boolean isZipAttachment() {
        return TextUtils.isEmpty(content) && attachs != null && attachs.size() == 1 && attachs.get(0).isZip();
    }

    /**
     * Needs at least two attachments, so it never overlaps the single-attachment checks.
     */
    public boolean isMultiAttachment() {
        return TextUtils.isEmpty(content) && attachs != null && attachs.size() > 1;
    }

    public String getNewsTypeStr() {
        return typename;
    }
}
