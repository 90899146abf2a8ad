/*
 * Backs the push screens: it loads the category list, one category's paged messages and its
 * notification setting, marks a message read and changes the setting. Each request answers into
 * its own LiveData field, while progress and errors go through the shared status. A request posts
 * 15 before it starts, 16 after success and 17 with the code and message on error. The fields are
 * package-private, so only classes in this package can observe them.
 */
package com.quaneno.oa.biz.oa.biz.push;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.PushMessage;
import com.quaneno.oa.biz.oa.api.bean.PushNoticeState;
import com.quaneno.oa.biz.oa.api.bean.PushType;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.List;

public class PushViewModel extends BaseViewModel {

    /**
     * Each loaded page replaces the previous value rather than appending to it, with 20 items per
     * page.
     */
    MutableLiveData<PageWrapper<PushMessage>> messages = new MutableLiveData<>();
    /**
     * Set to true only by deleteMessage after the server accepts the read marking, and never
     * posted as false.
     */
    MutableLiveData<Boolean> deleteResult = new MutableLiveData<>();

    MutableLiveData<List<PushType>> types = new MutableLiveData<>();


    MutableLiveData<Boolean> noticeSetResult = new MutableLiveData<>();
    /**
     * Holds only the status flag taken from PushNoticeState, while noticeSetResult only ever
     * receives true.
     */
    MutableLiveData<Boolean> noticeState = new MutableLiveData<>();

    /**
     * 加载推送分类
     */
    public void loadPushTypes() {
        // This call posts no 15 or 16, so loading categories shows no progress state, and only a
        // failure posts 17.
        OaApi.getInstance().listPushTypes(new JsonResponseCallback<DefaultResponse<List<PushType>>, List<PushType>>() {
            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(List<PushType> o) {
                types.postValue(o);
            }
        });
    }


    public void loadNoticeState(int id) {
        postStatus(15);
        OaApi.getInstance().getPushSetting(id, new JsonResponseCallback<DefaultResponse<PushNoticeState>, PushNoticeState>() {
            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(PushNoticeState o) {
                noticeState.postValue(o.status);
                postStatus(16);
            }
        });
    }


    /**
     * 加载某分类的消息列表
     */
    public void loadMessages(int id, final int page) {
        postStatus(15);
        OaApi.getInstance().listPushMessages(id, page, 20, new JsonResponseCallback<DefaultResponse<PageWrapper<PushMessage>>, PageWrapper<PushMessage>>() {
            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(PageWrapper<PushMessage> value) {
                messages.postValue(value);
                postStatus(16);
            }
        });
    }

    /**
     * 设置已读消息
     */
    public void deleteMessage(Integer id) {
        // The request sent is setMessageRead. On success, status 16 is posted before deleteResult.
        postStatus(15);
        OaApi.getInstance().setMessageRead(id, new JsonResponseCallback<DefaultResponse<Object>, Object>() {

            @Override
            public void onSuccess(Object o) {
                postStatus(16);
                deleteResult.postValue(true);
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }
        });
    }

    /**
     * 设置推送通知状态
     */
    public void setNotice(int id, boolean status) {
        postStatus(15);
        // noticeSetResult carries only true, so the value actually saved is the status argument
        // passed in here.
        OaApi.getInstance().setPushSetting(id, status, new JsonResponseCallback<DefaultResponse<Object>, Object>() {

            @Override
            public void onSuccess(Object o) {
                noticeSetResult.postValue(true);
                postStatus(16);
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }
        });
    }

}
