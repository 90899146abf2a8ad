/*
 * Runs a paged keyword search for news and publishes each returned page to results. Each call asks
 * for 20 items of the given page. On success it posts status 16 before the page. An error posts 17
 * with the server code and message and leaves results unchanged.
 */
package com.quaneno.oa.biz.oa.biz.news.search;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

/**
 * @Description 搜索新闻
 */
public class SearchNewsViewModel extends BaseViewModel {

    public MutableLiveData<PageWrapper<NewsInfo>> results = new MutableLiveData<>();

    /**
     * 根据关键词搜索新闻
     */
    public void searchNews(final String keyword, final int page) {
        postStatus(15);
        OaApi.getInstance().searchNews(page, 20, keyword, new JsonResponseCallback<DefaultResponse<PageWrapper<NewsInfo>>, PageWrapper<NewsInfo>>() {

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17, code, message);
            }

            @Override
            public void onSuccess(PageWrapper<NewsInfo> value) {
                postStatus(16);
                // Pages are not merged here, because each successful call replaces the value.
                // Appending earlier pages is therefore left to the observer.
                results.postValue(value);
            }
        });
    }

}
