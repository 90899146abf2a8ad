package com.quaneno.oa.biz.oa.biz.workflow;

public class WorkflowConstants {
    
    
    public static final Integer INVALID_ID = -1;
}
