/*
 * Profile of a user together with the list of their jobs.
 */
package com.quaneno.oa.lib.common.api.bean;

import java.util.List;

public class UserInfo extends BaseBean {

    public String id;

    public String name;

    public String email;

    public Integer gender;

    public String headline;

    public String empNo;

    public int dayJoin;

    public long dayToday;

    public List<JobInfo> list;

    public boolean isLeader;

    public String birthDate;

    public String birthImageUrl;

    /**
     * Returns the first job whose isMain is 1. It returns null when the list is null, empty or has
     * no main job.
     */
    public JobInfo getJob() {
        if (list == null) {
            return null;
        }

        for (JobInfo info : list) {
            if (info.isMainJob()) {
                return info;
            }
        }
        return null;
    }
}
