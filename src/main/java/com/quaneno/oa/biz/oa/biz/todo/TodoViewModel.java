/*
 * Loads the to-do cards and the sort list through OaApi and saves a new order, publishing results
 * through three LiveData fields. Each request first posts status 15 through BaseViewModel, then 16
 * on success, or 17 with the error code and message on failure.
 */
package com.quaneno.oa.biz.oa.biz.todo;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.TodoCard;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.List;

public class TodoViewModel extends BaseViewModel {

    public MutableLiveData<List<TodoCard>> todoCards = new MutableLiveData<>();
    public MutableLiveData<List<TodoCard>> otherCards = new MutableLiveData<>();
    /**
     * Set to true only on success; a failed save leaves it unchanged.
     */
    public MutableLiveData<Boolean> submitSuccess = new MutableLiveData<>();

    //OA: 获取待办列表信息
    public void loadTodoCards() {
        postStatus(15);
        OaApi.getInstance().listTodoCards(new JsonResponseCallback<DefaultResponse<List<TodoCard>>, List<TodoCard>>() {
            @Override
            public void onError(final int code, final String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(final List<TodoCard> cards) {
                postStatus(16);
                // postValue may be called from any thread, so these callbacks need no main-thread
                // hop.
                todoCards.postValue(cards);
            }
        });
    }

    //OA: 获取待办列表排序
    public void loadOtherCards() {
        postStatus(15);
        OaApi.getInstance().sortTodoCards(new JsonResponseCallback<DefaultResponse<List<TodoCard>>, List<TodoCard>>() {
            @Override
            public void onError(final int code, final String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(final List<TodoCard> cards) {
                postStatus(16);
                otherCards.postValue(cards);
            }
        });
    }

    //OA: 保存待办列表排序
    public void submitSortOrder(List<Integer> orderList) {
        postStatus(15);
        OaApi.getInstance().setTodoCardSort(orderList, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(final Object o) {
                // Here the value is posted before status 16, the reverse of the two loads.
                submitSuccess.postValue(true);
                postStatus(16);
            }

            @Override
            public void onError(final int code, final String message) {
                postStatusDetail(17, code, message);
            }
        });
    }
}
