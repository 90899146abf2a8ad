package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class WorkflowCount extends BaseBean {
    /**
     * 待办事宜 未读的数量
     */
    public int todoCount;
    /**
     * 待办事宜 科技云流程 prc待办数量
     */
    public int cpcTodoCount;


    /**
     * 已办事宜 已读数量
     */
    public int doneCount;

    /**
     * 我的请求 未读的数量
     */
    public int myCount;

    /**
     * log 云流程待办数量
     */
    public int kgTodoCount;
    /**
     * log 云流程准备跳转的路径
     */
    public String kgAppJumpUrl;


    /**
     * The log-cloud total adds doneCount, the other total adds myCount; cpcTodoCount and
     * kgTodoCount are never counted.
     */
    public int getUnReadCount(boolean isLogCloud) {
        return isLogCloud ? todoCount + doneCount : todoCount + myCount;
    }
}
