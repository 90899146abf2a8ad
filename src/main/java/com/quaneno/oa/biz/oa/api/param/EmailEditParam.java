/*
 * Request body naming one email by id for an edit operation.
 */
package com.quaneno.oa.biz.oa.api.param;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class EmailEditParam extends BaseBean {
    public String EmailId;
}
