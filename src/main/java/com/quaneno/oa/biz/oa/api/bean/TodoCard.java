package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;

/**
 * One home to-do card, with its colours kept as strings and its items as a paged list.
 */
public class TodoCard extends BaseBean {

    public String typeName;
    public int type;
    public String endColor;
    public int cardType;
    public String jumpUrlApp;
    public String contentColor;
    public String startColor;

    public PageWrapper<TodoItem> data;
}
