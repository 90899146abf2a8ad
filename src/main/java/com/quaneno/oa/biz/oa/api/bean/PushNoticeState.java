/*
 * Carries a single boolean status for push notices.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class PushNoticeState extends BaseBean {

    public boolean status;
}
