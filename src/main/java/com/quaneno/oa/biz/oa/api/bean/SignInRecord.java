/*
 * Holds one clock-in record with date and time strings and a numeric source type.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class SignInRecord extends BaseBean {
    /**
     * 打卡机打卡的信息
     */

    public String date;
    public String time;
    public Integer type;

    /**
     * Types 0, 1 and 2 map to the machine, make-up and mobile labels. null and any other value
     * give the unknown label.
     */
    public String getTypeStr() {
        if (type == null) {
            return "未知";
        }
        switch (type) {
            case 0:
                return "考勤机";
            case 1:
                return "补签打卡";
            case 2:
                return "移动打卡";
            default:
                return "未知";
        }
    }
}
