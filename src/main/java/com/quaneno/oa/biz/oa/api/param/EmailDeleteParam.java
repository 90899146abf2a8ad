/*
 * Request body for deleting mail: a delete mode and the affected email ids.
 */
package com.quaneno.oa.biz.oa.api.param;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class EmailDeleteParam extends BaseBean {
    public Integer DeleteMode;
    public List<String> EmailIds;

}
