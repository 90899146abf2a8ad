/*
 * Groups WorkflowEntrance items under one workflow type id and name.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class WorkflowEntranceGroup extends BaseBean {
    public String workflowTypeId;
    public String workflowTypeName;
    public List<WorkflowEntrance> data;
}
