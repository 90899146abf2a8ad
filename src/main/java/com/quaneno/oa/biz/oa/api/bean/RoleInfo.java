/*
 * Describes one role with user, company and department, a selection flag and a type code.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class RoleInfo extends BaseBean {

    public String bpmUserId;
    public String bpmUserName;

    public String comId;
    public String comName;
    public String depId;
    public String depName;

    public int type;

    public boolean isSelected;

    /**
     * Joins company and department with a hyphen, so "Sales" and "East" give "Sales-East"; if
     * either is null the result is empty.
     */
    public String getRoleName() {
        if (comName != null && depName != null) {
            return comName + "-" + depName;
        }
        return "";
    }

    /**
     * 是否是主要兼调
     */
    public boolean isMain() {
        return type == 0;
    }
}
