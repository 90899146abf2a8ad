/*
 * Holds the auto check-in settings: a permission flag, an on/off status, on-duty and off-duty time
 * windows and a push window. All times are kept as "HH:mm" strings and are not parsed here.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class SignInSettingInfo extends BaseBean {
    /**
     * canAutoCheckin : true
     * status : 2
     * autoCheckinSetting : {"onDutyStartTime":"01:00","onDutyEndTime":"12:00","offDutyStartTime":"18:00","offDutyEndTime":"20:00"}
     * pushSetting : {"startTime":"09:00","endTime":"18:00"}
     */
    public boolean canAutoCheckin;
    /**
     * 配置是否开启自动签到,0：关闭，2：开启
     */
    public int status;

    /**
     * 考勤时间
     */
    public AutoSignInSetting autoCheckinSetting;
    /**
     * 推送时间
     */
    public PushSetting pushSetting;


    /**
     * Both conditions must hold: canAutoCheckin is true and status is exactly 2. Status 0, or any
     * other value such as 1, gives false even when auto check-in is allowed.
     */
    public boolean isAutoCheckIn() {
        return canAutoCheckin && status == 2;
    }

    /**
     * Four time strings that bound the on-duty and off-duty check-in windows, for example "01:00"
     * to "12:00".
     */
    public static class AutoSignInSetting extends BaseBean {
        /**
         * onDutyStartTime : 01:00
         * onDutyEndTime : 12:00
         * offDutyStartTime : 18:00
         * offDutyEndTime : 20:00
         */
        public String onDutyStartTime;
        public String onDutyEndTime;
        public String offDutyStartTime;
        public String offDutyEndTime;
    }

    /**
     * Start and end time strings of the push window, for example "09:00" to "18:00".
     */
    public static class PushSetting extends BaseBean {
        /**
         * startTime : 09:00
         * endTime : 18:00
         */

        public String startTime;
        public String endTime;

    }
}
