/*
 * Holds the full list of news columns alongside the user's own list of columns.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class ColumnWrapper extends BaseBean {

    public List<NewsColumn> allColumns;

    public List<NewsColumn> myColumns;
}
