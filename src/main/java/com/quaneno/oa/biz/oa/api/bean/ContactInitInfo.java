/*
 * Carries one URL string paired with one ts string, both plain text fields.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class ContactInitInfo extends BaseBean {
    public String url;
    public String ts;
}
