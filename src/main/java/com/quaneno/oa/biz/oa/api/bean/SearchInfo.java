package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;

/**
 * 全局搜索实体
 */
public class SearchInfo extends BaseBean {

    /**
     * 公告信息分页
     */
    public PageWrapper<NewsInfo> newsPage;

    /**
     * 流程分页
     */
    public PageWrapper<WorkflowEntranceSearchGroup> workFlowPage;

    /**
     * 待办流程分页
     */
    public PageWrapper<Workflow> requestToDoPage;

    /**
     * 已办流程分页
     */
    public PageWrapper<Workflow> requestDonePage;

    /**
     * 我的请求分页
     */
    public PageWrapper<Workflow> requestMyPage;

    /**
     * 通讯录分页
     */
    public PageWrapper<ContactPeople> addressBookPage;

}
