/*
 * Splits meeting rooms into those available and those whose bookings conflict.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class MeetingRoomListWrapper extends BaseBean {

    public List<MeetingRoomInfo> availableMeetingRoomList;
    public List<MeetingRoomInfo> conflictMeetingRoomList;

}
