/*
 * Holds shared workflow sentinels: -1 for an invalid id and for the all-status filter.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

public class WorkflowConstants {
    
    
    public static final Integer INVALID_ID = -1;

    /** The "all" status filter of the workflow lists: no status is sent. */
    public static final int STATUS_ALL = -1;
}
