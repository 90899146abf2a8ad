/*
 * Holds a mail flag's integer status and its completion, start and due dates as strings.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class EmailFlag extends BaseBean {
    public int FlagStatus;
    public String CompleteDate;
    public String StartDate;
    public String DueDate;
}
