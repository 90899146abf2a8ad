/*
 * Loads the news column list and each column's paged news, publishing both through LiveData. The
 * column list and the first page of each column are also stored in UserCache.
 */
package com.quaneno.oa.biz.oa.biz.news;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.NewsApi;
import com.quaneno.oa.biz.oa.api.bean.ColumnWrapper;
import com.quaneno.oa.biz.oa.api.bean.NewsColumn;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.List;

public class NewsHomeViewModel extends BaseViewModel {
    public MutableLiveData<PageWrapper<NewsInfo>> newsPages = new MutableLiveData<>();
    public MutableLiveData<List<NewsColumn>> columns = new MutableLiveData<>();

    public void loadNews(final String columnId, final int page) {
        NewsApi.getInstance().getNewsList(columnId, page, new JsonResponseCallback<DefaultResponse<PageWrapper<NewsInfo>>, PageWrapper<NewsInfo>>() {
            @Override
            public void onError(int code, String message) {
                postMessage(17, message);
            }

            @Override
            public void onSuccess(PageWrapper<NewsInfo> responseData) {
                // Only page 1 with non-null data is cached, keyed by columnId, so the cache holds
                // the first page of each column. For example, page 2 is posted but not cached.
                if (responseData != null && responseData.pageNo == 1 && responseData.data != null) {
                    UserCache.getInstance().setNewsCache(columnId, responseData.data);
                }
                // Posted even when the body is null.
                newsPages.postValue(responseData);
            }
        });
    }

    public void loadColumns() {
        // Status 15 is posted before the request, and status 16 is posted on success.
        postStatus(15);
        NewsApi.getInstance().getAllColumns(new JsonResponseCallback<DefaultResponse<ColumnWrapper>, ColumnWrapper>() {
            @Override
            public void onError(int code, String message) {
                postMessage(17, message);
            }

            @Override
            public void onSuccess(ColumnWrapper responseData) {
                postStatus(16);
                // A null body posts null columns and leaves the cache untouched.
                List<NewsColumn> allColumns = responseData != null ? responseData.allColumns : null;
                if (responseData != null) {
                    UserCache.getInstance().setNewsColumns(allColumns);
                }
                columns.postValue(allColumns);
            }
        });
    }
}
