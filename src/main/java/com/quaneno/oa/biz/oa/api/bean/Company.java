/*
 * Describes one company by identifier and name, plus a selection flag.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class Company extends BaseBean {

    public String comId;
    public String comName;

    public boolean isSelected;
}
