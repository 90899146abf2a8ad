/*
 * Names one news column; id and name start empty rather than null.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class NewsColumn extends BaseBean {

    public String id = "";
    public String name = "";
}
