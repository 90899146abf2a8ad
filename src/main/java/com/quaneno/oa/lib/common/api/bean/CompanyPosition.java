/*
 * An employee's company, department and position; ContactPeople.initMainPosition picks the isMain
 * entry.
 */
package com.quaneno.oa.lib.common.api.bean;

//公司岗位
public class CompanyPosition extends BaseBean {

    public String companyName;//公司名称

    public String depName;//部门名称

    public String position;//员工职位

    public boolean isMain;

}
