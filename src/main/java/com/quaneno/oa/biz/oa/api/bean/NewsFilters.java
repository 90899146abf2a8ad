/*
 * Lists the filter choices for news types and for organizations.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class NewsFilters extends BaseBean {

    public List<FilterItem> newsType;
    public List<FilterItem> org;
}
