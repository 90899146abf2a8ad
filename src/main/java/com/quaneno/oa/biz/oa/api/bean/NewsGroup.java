/*
 * Groups news items under a named column identified by columnId.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class NewsGroup extends BaseBean {

    public String name;
    public String columnId;

    public List<NewsInfo> news;
}
