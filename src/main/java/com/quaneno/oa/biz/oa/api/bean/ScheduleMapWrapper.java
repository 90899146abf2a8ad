/*
 * Holds two string-keyed maps, one to ScheduleDay per day and one to Calendar. Both start empty,
 * not null.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.quaneno.oa.lib.common.ui.widgets.calendar.Calendar;

import java.util.HashMap;
import java.util.Map;

public class ScheduleMapWrapper extends BaseBean {

    /**
     * 每天对应的日程
     */
    public HashMap<String, ScheduleDay> scheduleDays = new HashMap<>();

    public Map<String, Calendar> calendarMap = new HashMap<>();
}
