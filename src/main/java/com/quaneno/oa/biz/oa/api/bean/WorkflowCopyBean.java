/*
 * Describes one copied workflow item: request and workflow ids and names, sender id and name,
 * remark, read flag and arrival time.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class WorkflowCopyBean extends BaseBean {

    public String requestName;
    /**
     * 当前用户头像
     */
    public String avatar;
    public String goPage;
    public String workflowId;
    public String workflowName;
    public long id;
    public boolean isRead;
    public String remark;
    public long sendUserId;
    /**
     * 抄送人
     */
    public String sendUserName;
    public long arrivedTime;

}
