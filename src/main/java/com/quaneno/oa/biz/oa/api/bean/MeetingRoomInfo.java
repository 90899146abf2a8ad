/*
 * Describes one meeting room: its capacity, its devices, approval need and the neighbouring
 * booking times.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class MeetingRoomInfo extends BaseBean {

    public String meetingRoomId;
    public String meetingRoomName;
    public int maximum;
    public List<RoomDeviceInfo> deviceList;
    public String deviceNameListString;
    /**
     * These are boxed Long values, so they stay null when unknown instead of defaulting to 0.
     */
    public Long nextStartTime;
    public Long lastEndTime;
    public boolean needApproval = false;

}
