/*
 * Issues news requests and returns parsed DefaultResponse results through callbacks. Lookups by id
 * and the column list use get with query strings. Paging through a column posts a map body that
 * also reads the news filter flag from AppCache. Callers share the object returned by getInstance.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.biz.oa.api.bean.ColumnWrapper;
import com.quaneno.oa.biz.oa.api.bean.NewsDetail;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;

import java.util.HashMap;

public class NewsApi extends ApiRequest {

    /**
     * This is the lazily created shared object, reachable only through getInstance because the
     * constructor is private.
     */
    private static NewsApi instance;

    private NewsApi() {
    }

    public static NewsApi getInstance() {
        if (instance == null) {
            instance = new NewsApi();
        }
        return instance;
    }

    /**
     * Signing uses a GET with the id in the query string, not a posted body.
     */
    public void signNews(String id, JsonResponseCallback<DefaultResponse<String>, String> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/news/sign");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);

    }

    public void getNewsDetail(String id, JsonResponseCallback<DefaultResponse<NewsDetail>, NewsDetail> jsonResponseCallback) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", id);
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/news/detail");
        url = buildUrl(url, param);
        get(url, jsonResponseCallback);
    }

    public void getAllColumns(JsonResponseCallback<DefaultResponse<ColumnWrapper>, ColumnWrapper> jsonResponseCallback) {
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/news/allColumns");
        get(url, jsonResponseCallback);
    }

    public void getNewsList(String columnId, int pageNo, JsonResponseCallback<DefaultResponse<PageWrapper<NewsInfo>>, PageWrapper<NewsInfo>> jsonResponseCallback) {
        // The map holds Object values, so the page numbers and the filter flag are stored as
        // Integer and Boolean rather than as text.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("columnId", columnId);
        // The page size is fixed at 30, so callers choose only the page number.
        param.put("pageSize", 30);
        param.put("pageNo", pageNo);
        // The filter flag is read from AppCache on each call, so a change to it applies to the
        // next page request.
        param.put("isFilter", AppCache.getInstance().hasNewsFilter());
        String url = joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/news");
        post(url, param, jsonResponseCallback);
    }
}
