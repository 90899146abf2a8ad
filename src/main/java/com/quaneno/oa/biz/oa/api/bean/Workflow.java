/*
 * Describes one workflow request, as listed in the to-do, done and my-request pages of SearchInfo.
 * It carries ids, names, times, copy details, a numeric status with a text form, a view type and a
 * user source. The helper methods read these raw codes: viewType for read state, requestLevel for
 * urgency, status for lifecycle stage and userSourceFrom for the company label. avatar is filled
 * from the JSON key "headline".
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.google.gson.annotations.SerializedName;

public class Workflow extends BaseBean {
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 刻度任务超时
     */
    public boolean isTimeOut;
    /**
     * 刻度任务超时提醒
     */
    public int requestLevel;
    /**
     * 判断是否是驳回任务
     */
    public boolean rejected;
    /**
     * 待办的任务名字，暂无
     */
    public String currentUserName;
    /**
     * 待办任务的公司名字，暂无
     */
    public String createCompany;
    /**
     * 流程发起人名字
     */
    public String createName;
    /**
     * 请求流程id
     */
    public String workflowId;
    /**
     * 流程类别名称
     */
    public String workflowName;
    /**
     * 请求流程的id
     */
    public String sysId;
    /**
     * 流程节点名称
     */
    public String requestName;
    /**
     * 请求流程实例id
     */
    public String requestId;

    /** 各种条件的头像，创建人头像, copyHeadline抄送人头像
     *
     */
    @SerializedName(value = "headline")
    public String avatar;

   public String copyHeadline;
    public String goPage;
    /**
     * 抄送流程, 不为空则表示流程是抄送的
     */
    public long copyTime;
    public String copyName;

    /**
     * 浏览类型
     */
    public Integer viewType;
    /**
     * 用户来源
     */
    public Integer userSourceFrom;

    /**
     * 0、未提交
     * 1、审批中
     * 2、执行中
     * 3、已完成
     * -1、已撤回
     */
    public int status;
    public long arriveTime;

    /**
     * 0、未提交
     * 1、审批中
     * 2、执行中
     * 3、已完成
     * -1、已撤回
     */
    public String statusStr;



    /**
     * Both a null viewType and -2 count as read; any other value counts as unread.
     */
    public boolean isRead() {
        return viewType == null || viewType == -2;
    }

    /**
     * Any non-zero requestLevel, negative included, counts as urgent.
     */
    public boolean isUrgent() {
        return requestLevel != 0;
    }
    /**
     * Writes the -2 code that isRead checks for.
     */
    public void setRead() {
        viewType = -2;
    }

    /**
     * These status checks use the int codes documented on status; statusStr is never consulted.
     */
    public boolean isUnSubmit() {
        return status == 0;
    }

    public boolean isApproval() {
        return status == 1;
    }

    public boolean isRevoked() {
        return status == -1;
    }
    public boolean isOver() {
        return status == 3;
    }
    public boolean isExecuting() {
        return status == 2;
    }

    /**
     * null gives "", and 1 and 2 give fixed labels. Any other value, for example 3, falls back to
     * createCompany, which may itself be null.
     */
    public String getCompany() {
        if (userSourceFrom == null) {
            return "";
        } else {
            if (userSourceFrom == 1) {
                return "甲公司";
            } else if (userSourceFrom == 2) {
                return "乙公司";
            }
        }
        return createCompany;
    }
}
