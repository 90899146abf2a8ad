/*
 * Holds a full news article: subject, content, author, organization, time, click count,
 * attachments and tags.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class NewsDetail extends BaseBean {

    public String id;
    public String subject;
    public String content;
    public String createBy;
    public String orgName;
    public long createTime;
    public int clickCount;

    public List<Attachment> attachment;

    public List<String> newsTag;

    /**
     * Both sign-in fields start as false when not set.
     */
    public boolean isNeedSign = false;
    public boolean isSigned = false;
}
