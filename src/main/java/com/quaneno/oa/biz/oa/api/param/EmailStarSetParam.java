/*
 * Request body for star settings: status, type, one id and email ids.
 */
package com.quaneno.oa.biz.oa.api.param;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class EmailStarSetParam extends BaseBean {
    public Integer Status;

    public Integer type;
    public String Id;

    public List<String> emailIds;

}
