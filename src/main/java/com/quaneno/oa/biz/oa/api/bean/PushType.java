/*
 * Summarizes one push category: its latest title, text and time, app icon and unread counts.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class PushType extends BaseBean {

    public int type;
    public String title;
    public long pushTime;
    public String text;
    public String typeName;
    public String iconApp;
    public int unReadCount;
    public int unReadNoDisturbCount;
}
