/*
 * Describes one meeting attendee: address, name, mailbox type, response code and last response
 * time.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class EmailAttendee extends BaseBean {
    public int MailboxType; // 1:收件  2：抄送   3：密送
    public String RoutingType;
    public Email.ItemId Id;
    public String Address;
    public String Name;
    public int ResponseType;
    public String LastResponseTime;
}
