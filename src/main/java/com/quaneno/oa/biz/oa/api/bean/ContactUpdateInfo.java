/*
 * Groups a list of contact people and a list of organization contacts with a single ts string that
 * accompanies both lists.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;

import java.util.List;

public class ContactUpdateInfo extends BaseBean {
    public List<ContactPeople> users;
    public List<Contact> organizations;
    public String ts;
}
