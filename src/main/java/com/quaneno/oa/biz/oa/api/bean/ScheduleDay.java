package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

/**
 * One day of schedules split into three lists; any of them may be null.
 */
public class ScheduleDay extends BaseBean {

    public String day;

    public List<ScheduleInfo> list;
    public List<ScheduleInfo> overList;
    public List<ScheduleInfo> todoList;

}
