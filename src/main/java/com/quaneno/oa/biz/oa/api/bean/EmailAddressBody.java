/*
 * Holds a mail body's text along with an integer code for its body type.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class EmailAddressBody extends BaseBean {
    public int BodyType;
    public String Text;
}
