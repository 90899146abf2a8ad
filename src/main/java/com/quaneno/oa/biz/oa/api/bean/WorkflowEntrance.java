/*
 * Describes one workflow entry point: workflow id and name, icon URL, target page, and the owning
 * system's id and name.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class WorkflowEntrance extends BaseBean {
    public String workflowId;//请求流程id
    public String workflowName;//流程类别名称
    public String iconUrl;//流程类别icon url
    public String goPage;
    public Long sysId;
    public String sysName;//系统名称
}
