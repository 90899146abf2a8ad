/*
 * Describes one meeting room device by id, name and icon.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class RoomDeviceInfo extends BaseBean {

    public String deviceId;
    public String deviceName;
    public String icon;
}
