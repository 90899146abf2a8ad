/*
 * ArrayList fields, unlike List, are Serializable types, which matches the Serializable BaseBean.
 */
package com.quaneno.oa.lib.common.api.bean;

import java.util.ArrayList;

/**
 *
 * 选择通讯录 页面的通讯录数据：人员和组织
 */
public class ContactSelectResult extends BaseBean {

    public ArrayList<ContactPeople> contacts;

    public ArrayList<Contact> organizations;
}
