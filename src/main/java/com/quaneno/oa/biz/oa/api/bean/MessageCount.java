/*
 * Holds two unread counts, one of them for no-disturb messages.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class MessageCount extends BaseBean {

    public int unReadNoDisturbCount;

    public int unReadCount;
}
