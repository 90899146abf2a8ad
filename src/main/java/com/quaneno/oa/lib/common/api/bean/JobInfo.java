/*
 * One job of a user; isMain equal to 1 marks the main job, and any other value does not.
 */
package com.quaneno.oa.lib.common.api.bean;

public class JobInfo extends BaseBean {

    public String companyName;

    public String orgName;

    public String positionName;

    public int isMain;

    public boolean isMainJob() {
        return 1 == isMain;
    }
}
