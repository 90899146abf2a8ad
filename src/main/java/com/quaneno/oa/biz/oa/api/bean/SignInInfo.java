/*
 * Carries a sign-in response: a cookie, whether the user is within the allowed range, past records
 * and the user's allowed addresses.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class SignInInfo extends BaseBean {

    public String cookie;
    // 是否在允许范围
    public boolean isIn;
    public List<SignInRecord> origalData;
    // 用户签到地址列表
    public List<SignInAddress> userData;
}
