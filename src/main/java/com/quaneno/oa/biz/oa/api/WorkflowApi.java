/*
 * Wraps the workflow list, count and copy-distribution endpoints as request methods, each issuing
 * a GET with the caller's callback so results arrive only through that callback. Methods with
 * arguments fill a HashMap of string parameters and hand it, with a path joined onto
 * ServerUrls.getApiUrl(), to buildUrl; the two methods without arguments send the joined URL
 * directly. Paging methods turn pageNo and pageSize into decimal strings, and optional status and
 * sysId filters are left out of the map when absent. Paths are spread across the bpm,
 * workflow-center and service gateways.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.biz.oa.api.bean.RoleInfo;
import com.quaneno.oa.biz.oa.api.bean.ThirdWorkflowCount;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCount;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceGroup;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.lib.common.api.ApiCallback;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;

import java.util.HashMap;
import java.util.List;

/**
 * Has only the implicit public constructor, so each new WorkflowApi() is a separate object.
 */
public class WorkflowApi extends ApiRequest {

    public void getDoneRequests(Integer status, int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // A null or -1 status leaves the key out: status -1, pageNo 1, pageSize 20 yields only
        // pageNo "1" and pageSize "20", while status 3 adds status "3".
        if (status != null && status.intValue() != -1) {
            params.put("status", String.valueOf(status));
        }
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/request/done/list"), params), (ApiCallback) callback);
    }

    public void getSponsoredRequests(Integer status, int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        // Same filter rule as getDoneRequests; the null test must come first because intValue() on
        // a null Integer throws NullPointerException.
        if (status != null && status.intValue() != -1) {
            params.put("status", String.valueOf(status));
        }
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/request/sponsor/list"), params), (ApiCallback) callback);
    }

    public void getTodoRequests(Integer status, int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/request/todo/list"), params), (ApiCallback) callback);
    }

    /**
     * Lists sent copy distributions under the jyms path, typed as WorkflowCopyBean pages rather
     * than the Workflow pages of getCopyRequests.
     */
    public void getSentCopyDistributions(int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowCopyBean>>, PageWrapper<WorkflowCopyBean>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/list/send"), map), (ApiCallback) callback);
    }

    /**
     * Returns Workflow pages from request/copy/list, a different path and item type from the jyms
     * copy-distribution methods.
     */
    public void getCopyRequests(int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/request/copy/list"), params), (ApiCallback) callback);
    }

    public void getWorkflowCount(JsonResponseCallback<DefaultResponse<WorkflowCount>, WorkflowCount> callback) {
        // Takes no parameters, so the joined URL goes straight to get without buildUrl.
        this.get(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/request/count"), (ApiCallback) callback);
    }

    public void getThirdWorkflowCount(String systemIdentifier, JsonResponseCallback<DefaultResponse<ThirdWorkflowCount>, ThirdWorkflowCount> callback) {
        HashMap<String, String> params = new HashMap<>();
        // A null identifier omits sysId; for a non-null one the empty-string concatenation leaves
        // the value unchanged.
        if (systemIdentifier != null) {
            params.put("sysId", "" + systemIdentifier);
        }
        // Uses the workflow-center gateway, whose path has no version segment, unlike the bpm and
        // service paths.
        this.get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-workflow-center-api/request/todocenter/count"), params), (ApiCallback) callback);

    }

    public void getWorkflowEntranceGroups(String accountId, JsonResponseCallback<DefaultResponse<List<WorkflowEntranceGroup>>, List<WorkflowEntranceGroup>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // accountId is put under bpmUserId even when null; what reaches the server then depends on
        // how buildUrl treats a null value.
        params.put("bpmUserId", accountId);
        this.get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/workflow/userInfo/all"), params), (ApiCallback) callback);
    }

    public void getReceivedCopyDistributions(int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowCopyBean>>, PageWrapper<WorkflowCopyBean>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/list/received"), map), (ApiCallback) callback);
    }

    public void getRoleInfos(JsonResponseCallback<DefaultResponse<List<RoleInfo>>, List<RoleInfo>> callback) {
        // Same userInfo prefix as getWorkflowEntranceGroups but the list endpoint, sent with no
        // parameters.
        this.get(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/workflow/userInfo/list"), (ApiCallback) callback);
    }

    public void refreshRequests(String requestIds, String requestType, String systemIdentifier, JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("requestType", requestType);
        // requestIds goes in as one string under the singular requestId key, so combining several
        // ids is left to the caller.
        params.put("requestId", requestIds);
        // sysId follows the same null rule as getThirdWorkflowCount.
        if (systemIdentifier != null) {
            params.put("sysId", systemIdentifier);
        }
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/request/list/refresh"), params), (ApiCallback) callback);
    }

    public void searchCopyDistributions(String keyword, int pageNo, int pageSize, JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowCopyBean>>, PageWrapper<WorkflowCopyBean>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        // The keyword goes under key even when null or empty; the paging keys match the list
        // methods.
        map.put("key", keyword);
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/search"), map), (ApiCallback) callback);
    }

    public void markCopyRead(Long receivedId, JsonResponseCallback<DefaultResponse<Boolean>, Boolean> callback) {
        HashMap<String, String> map = new HashMap<>();
        // String.valueOf on a null Long returns "null", so a missing id is sent as that text
        // rather than failing here.
        map.put("receivedId", String.valueOf(receivedId));
        get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-bpm-api/v1/jyms/request/copy/distribute/read"), map), (ApiCallback) callback);
    }
}
