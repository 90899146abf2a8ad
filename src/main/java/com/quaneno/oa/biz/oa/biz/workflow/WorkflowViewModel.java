/*
 * Sends workflow, copy, role, entrance and count requests through WorkflowApi and SearchApi, and
 * publishes each result on a public MutableLiveData for observers. Every call creates a new Api
 * instance and returns at once. Results arrive in callbacks and are delivered with postValue, so
 * they may be set from background threads. Paged list calls ask for 30 items per page. Status
 * codes go through postStatus and postStatusDetail: 15 before some requests, 16 on success, and 17
 * with the server code and message on error.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.SearchApi;
import com.quaneno.oa.biz.oa.api.WorkflowApi;
import com.quaneno.oa.biz.oa.api.bean.RoleInfo;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCount;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceGroup;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceSearchGroup;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.List;

/**
 * <h1> 工作流 ViewModel</h1>
 *
 */
public class WorkflowViewModel extends BaseViewModel {
    
    /**
     * Shared by loadWorkflows, loadDoneWorkflows, loadLaunchedWorkflows, loadTodoWorkflows and
     * searchWorkflows, so the last response to arrive wins and observers can't tell which call
     * produced it.
     */
    public MutableLiveData<PageWrapper<Workflow>> workflowPage = new MutableLiveData<>();
    public MutableLiveData<List<RoleInfo>> roleList = new MutableLiveData<>();
    public MutableLiveData<List<WorkflowEntranceGroup>> entranceGroups = new MutableLiveData<>();
    public MutableLiveData<PageWrapper<WorkflowEntranceSearchGroup>> entranceSearchResults = new MutableLiveData<>();
    /**
     * Filled only by searchWorkflowsByKeyword; loadWorkflowsThen makes the same request but hands
     * the result to a callback instead.
     */
    public MutableLiveData<PageWrapper<Workflow>> workflowSearchPage = new MutableLiveData<>();
    /**
     * Sent copies from loadCopyWorkflows; received copies go to copyReadPage and searched copies
     * to copySearchPage.
     */
    public MutableLiveData<PageWrapper<WorkflowCopyBean>> copyPage = new MutableLiveData<>();
    public MutableLiveData<PageWrapper<WorkflowCopyBean>> copyReadPage = new MutableLiveData<>();
    public MutableLiveData<PageWrapper<WorkflowCopyBean>> copySearchPage = new MutableLiveData<>();
    /**
     * Set only when requestAction succeeds; failures post nothing here.
     */
    public MutableLiveData<Boolean> actionResult = new MutableLiveData<>();
    public MutableLiveData<WorkflowCount> workflowCount = new MutableLiveData<>();
    
    /**
     * Sponsored requests for roleId; unlike loadRoles, status 15 is not posted before the call.
     */
    public void loadWorkflows(Integer roleId, int page) {
        new WorkflowApi().getSponsoredRequests(roleId, page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                postStatus(16);
                workflowPage.postValue(result);
            }
        });
    }
    
    
    public void loadDoneWorkflows(Integer roleId, int page) {
        new WorkflowApi().getDoneRequests(roleId, page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                postStatus(16);
                workflowPage.postValue(result);
            }
        });
    }
    
    /**
     * Fetches through getTodoRequests and posts into the shared workflowPage.
     */
    public void loadLaunchedWorkflows(Integer roleId, int page) {
        new WorkflowApi().getTodoRequests(roleId, page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                postStatus(16);
                workflowPage.postValue(result);
            }
        });
    }
    
    
    public void loadCopyWorkflows(int page) {
        new WorkflowApi().getSentCopyDistributions(page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowCopyBean>>, PageWrapper<WorkflowCopyBean>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<WorkflowCopyBean> result) {
                postStatus(16);
                copyPage.postValue(result);
            }
        });
    }
    
    /**
     * Searches by name and checkOutType; success posts only the page and no status 16.
     */
    public void searchWorkflows(int page, String workflowName, String checkOutType) {
        new SearchApi().searchWorkflowRequests(page, 30, workflowName, checkOutType, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                workflowPage.postValue(result);
            }
        });
    }
    
    
    /**
     * Fetches through getCopyRequests and returns Workflow pages, not copy beans, into
     * workflowPage.
     */
    public void loadTodoWorkflows(int page) {
        new WorkflowApi().getCopyRequests(page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                postStatus(16);
                workflowPage.postValue(result);
            }
        });
    }
    
    /**
     * Received copy distributions go to copyReadPage, separate from the sent list in copyPage.
     */
    public void loadReadCopies(int page) {
        new WorkflowApi().getReceivedCopyDistributions(page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowCopyBean>>, PageWrapper<WorkflowCopyBean>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<WorkflowCopyBean> result) {
                postStatus(16);
                copyReadPage.postValue(result);
            }
        });
    }
    
    public void loadRoles() {
        postStatus(15);
        new WorkflowApi().getRoleInfos(new JsonResponseCallback<DefaultResponse<List<RoleInfo>>, List<RoleInfo>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(List<RoleInfo> infoList) {
                // Moves the first role whose isMain() is true to index 0 and keeps the rest in
                // order: [A, B(main), C] becomes [B, A, C]. The list is changed in place, so it
                // must be mutable; a null list is posted as null.
                RoleInfo mainInfo = null;
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        if (infoList.get(i).isMain()) {
                            mainInfo = infoList.get(i);
                            infoList.remove(i);
                            break;
                        }
                    }
                }
                if (mainInfo != null) {
                    infoList.add(0, mainInfo);
                }
                
                roleList.postValue(infoList);
                postStatus(16);
            }
        });
    }
    
    /**
     * Errors are ignored: no status is posted and workflowCount keeps its last value.
     */
    public void loadWorkflowCount() {
        new WorkflowApi().getWorkflowCount(new JsonResponseCallback<DefaultResponse<WorkflowCount>, WorkflowCount>() {
            @Override
            public void onError(int code, String msg) {
            
            }
            
            @Override
            public void onSuccess(WorkflowCount result) {
                workflowCount.postValue(result);
            }
        });
    }
    
    public void searchEntrances(String keyword) {
        postStatus(15);
        // Always requests page 1 with a page size of 2000 in a single call; there is no paging
        // parameter.
        new SearchApi().searchWorkflows(1, 2000, keyword, new JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowEntranceSearchGroup>>, PageWrapper<WorkflowEntranceSearchGroup>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<WorkflowEntranceSearchGroup> result) {
                postStatus(16);
                entranceSearchResults.postValue(result);
            }
        });
    }
    
    /**
     * keywordIn is passed straight to getWorkflowEntranceGroups; the result is a plain list, not a
     * page.
     */
    public void loadEntranceGroups(String keywordIn) {
        postStatus(15);
        new WorkflowApi().getWorkflowEntranceGroups(keywordIn, new JsonResponseCallback<DefaultResponse<List<WorkflowEntranceGroup>>, List<WorkflowEntranceGroup>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(List<WorkflowEntranceGroup> result) {
                postStatus(16);
                entranceGroups.postValue(result);
            }
        });
        
    }
    
    /**
     * Same refreshRequests call as loadWorkflowsThen, but the result is published on
     * workflowSearchPage.
     */
    public void searchWorkflowsByKeyword(String workflowName, String configId, String pageType) {
        postStatus(15);
        new WorkflowApi().refreshRequests(workflowName, configId, pageType, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                postStatus(16);
                workflowSearchPage.postValue(result);
            }
        }
        );
    }
    
    /**
     * Returns name and configId with the result so the caller can match a response to its request;
     * callback must not be null, or success throws.
     */
    public void loadWorkflowsThen(String name, String configId, String pageType, OnWorkflowLoaded callback) {
        postStatus(15);
        new WorkflowApi().refreshRequests(name, configId, pageType, new JsonResponseCallback<DefaultResponse<PageWrapper<Workflow>>, PageWrapper<Workflow>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<Workflow> result) {
                postStatus(16);
                callback.onLoaded(name, configId, result);
            }
        }
        );
        
    }
    
    /**
     * Copy search by searchId with paging; results go to copySearchPage, separate from the other
     * copy lists.
     */
    public void loadCopies(String searchId, int page) {
        postStatus(15);
        new WorkflowApi().searchCopyDistributions(searchId, page, 30, new JsonResponseCallback<DefaultResponse<PageWrapper<WorkflowCopyBean>>, PageWrapper<WorkflowCopyBean>>() {
            @Override
            public void onError(int code, String msg) {
                postStatusDetail(17, code, msg);
            }
            
            @Override
            public void onSuccess(PageWrapper<WorkflowCopyBean> result) {
                postStatus(16);
                copySearchPage.postValue(result);
            }
        }
        );
        
    }
    
    /**
     * Marks copy id as read through markCopyRead; the server's Boolean goes to actionResult and
     * errors are dropped.
     */
    public void requestAction(long id) {
        new WorkflowApi().markCopyRead(id, new JsonResponseCallback<DefaultResponse<Boolean>, Boolean>() {
            @Override
            public void onError(int code, String msg) {
            
            }
            
            @Override
            public void onSuccess(Boolean result) {
                actionResult.postValue(result);
            }
        });
    }
    
    /**
     * Receives the name and configId given to loadWorkflowsThen together with the page that came
     * back.
     */
    public interface OnWorkflowLoaded {
        void onLoaded(String name, String configId, PageWrapper<Workflow> dataIn);
    }
}
