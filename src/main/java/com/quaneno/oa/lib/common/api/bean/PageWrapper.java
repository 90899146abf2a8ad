/*
 * One page of results: total, page number and size, the items in data, and a private type-name
 * string reached through getTClassName and setTClassName.
 */
package com.quaneno.oa.lib.common.api.bean;

import java.util.List;

public class PageWrapper<T> extends BaseBean {
    public int totalSize;
    public int pageNo;
    public int pageSize;
    private String tClassName;
    public List<T> data;

    public String getTClassName() {
        return tClassName;
    }

    public void setTClassName(String tClassName) {
        this.tClassName = tClassName;
    }
}
