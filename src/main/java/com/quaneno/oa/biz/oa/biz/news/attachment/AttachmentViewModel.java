/*
 * Loads a news detail and sends a request for an attachment URL, publishing each result through
 * its own LiveData field. Both calls post a status before starting, then 16 on success or 17 with
 * the server code and message on error, so the shared status alone does not say which call
 * finished.
 */
package com.quaneno.oa.biz.oa.biz.news.attachment;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.NewsApi;
import com.quaneno.oa.biz.oa.api.bean.NewsDetail;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

public class AttachmentViewModel extends BaseViewModel {

    public MutableLiveData<NewsDetail> detail = new MutableLiveData<>();

    public MutableLiveData<Boolean> deleteResult = new MutableLiveData<>();

    public AttachmentViewModel() {
        new MutableLiveData<>();
    }

    public void loadDetail(String id) {
        postStatus(15);

        NewsApi.getInstance().getNewsDetail(id, new JsonResponseCallback<DefaultResponse<NewsDetail>, NewsDetail>() {

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(NewsDetail o) {
                detail.postValue(o);
                postStatus(16);
            }
        });
    }


    /**
     * The URL goes to NewsApi.signNews and the response string is ignored; success only sets
     * deleteResult to true. Unlike loadDetail, this call starts with status 13 instead of 15.
     */
    public void deleteAttachment(String url) {

        postStatus(13);

        NewsApi.getInstance().signNews(url, new JsonResponseCallback<DefaultResponse<String>, String>() {
            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(String o) {
                deleteResult.postValue(true);
                postStatus(16);
            }
        });
    }


}
