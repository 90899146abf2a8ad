/*
 * Describes one app category by identifier, display name and integer rank.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class AppClassify extends BaseBean {

    public String id;
    public String classifyName;
    public int rank;
}
