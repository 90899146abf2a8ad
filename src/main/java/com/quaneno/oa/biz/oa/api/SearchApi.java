/*
 * Sends keyword searches to the search endpoints. Each method puts pageNo, pageSize and the
 * keyword (under the name searchName) into the query string and calls get. The callback receives a
 * page of results, or a single SearchInfo for the combined search. Unlike the other API classes
 * alongside it, this class has no getInstance and keeps the implicit public constructor, so
 * callers create their own instances.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.biz.oa.api.bean.SearchInfo;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceSearchGroup;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;

import java.util.HashMap;

/**
 * The class declares no fields, and each call builds its URL from scratch.
 */
public class SearchApi extends ApiRequest {
    /**
     * 搜索流程请求
     *
     * @param pageNo    页码
     * @param pageSize  每页条数
     * @param type      类型
     * @param keyword   要检索的关键词
     * @param callback 回调
     */

    public void searchWorkflowRequests(int pageNo, int pageSize, String type, String keyword,
                                       JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>> callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        // type is passed through unchanged, and a null value is still put into the map.
        param.put("type", type);
        // In all four searches the keyword is sent under the parameter name searchName.
        param.put("searchName", keyword);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/search/request/list");
        url = buildUrl(url, param);
        get(url, callback);
    }

    /**
     * 搜索通讯录
     *
     * @param pageNo    页码
     * @param pageSize  每页条数
     * @param keyword   要检索的关键词
     * @param callback 回调
     */
    public void searchAddressBook(int pageNo, int pageSize, String keyword,
                                  JsonResponseCallback<DefaultResponse<PageWrapper<ContactPeople>>, PageWrapper<ContactPeople>> callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        // Unlike searchWorkflowRequests, there is no type parameter here.
        param.put("searchName", keyword);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/search/addressBook/list");
        url = buildUrl(url, param);
        get(url, callback);
    }

    /**
     * 搜索工作流程入口
     *
     * @param pageNo    页码
     * @param pageSize  每页条数
     * @param keyword   要检索的关键词
     * @param callback 回调
     */
    public void searchWorkflows(int pageNo, int pageSize, String keyword,
                                JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowEntranceSearchGroup>>, PageWrapper<WorkflowEntranceSearchGroup>> callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        // The parameters are the same as in searchAddressBook; only the path and the result type
        // differ.
        param.put("searchName", keyword);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/search/workflow/list");
        url = buildUrl(url, param);
        get(url, callback);
    }


    /**
     * 综合搜索
     *
     * @param pageNo    页码
     * @param pageSize  每页条数
     * @param keyword   要检索的关键词
     * @param callback 回调
     */
    public void searchAll(int pageNo, int pageSize, String keyword,
                                JsonResponseCallback<DefaultResponse<SearchInfo>,SearchInfo> callback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageNo", String.valueOf(pageNo));
        param.put("pageSize", String.valueOf(pageSize));
        // The result is one SearchInfo rather than a PageWrapper, but pageNo and pageSize are
        // still sent.
        param.put("searchName", keyword);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/search/all/list");
        url = buildUrl(url, param);
        get(url, callback);
    }
}
