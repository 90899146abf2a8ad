/*
 * Request body pairing a source email id with an integer operation code.
 */
package com.quaneno.oa.biz.oa.api.param;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class EmailInitParam extends BaseBean {
    public String SourceEmailId;
    public int Operate;
}
