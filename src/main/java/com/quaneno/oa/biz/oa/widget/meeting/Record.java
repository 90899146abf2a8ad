package com.quaneno.oa.biz.oa.widget.meeting;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

/**
 * One booking of a meeting room, as the room's day view shows it.
 */
public class Record extends BaseBean {
    public String title;
    public String creatorId;
    public String creatorName;
    public long startTime;
    public long endTime;
}
