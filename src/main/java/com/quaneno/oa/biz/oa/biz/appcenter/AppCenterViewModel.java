/*
 * Loads the app center's two app collections and saves a new app selection, reporting progress
 * through BaseViewModel status codes and LiveData. loadAppCenter calls listMyApps and, only after
 * that succeeds, listOtherApps. Once both have answered, it passes every non-empty list to
 * NormalViewModel.removeCurrentApp and posts the lists together as one MyAppWrapper. saveAppList
 * sends the given app ids and reports only success or failure.
 */
package com.quaneno.oa.biz.oa.biz.appcenter;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.bean.AppClassifyWrapper;
import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.api.bean.OtherAppWrapper;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.biz.home.normal.NormalViewModel;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class AppCenterViewModel extends BaseViewModel {

    /**
     * Receives the combined result only when both requests succeed; a failure in either leaves it
     * unchanged and posts status 17 instead.
     */
    MutableLiveData<MyAppWrapper> appListLiveData=new MutableLiveData<>();
    /**
     * true when editMyApps succeeds, false on any error.
     */
    MutableLiveData<Boolean> actionResultLiveData=new MutableLiveData<>();

    public void loadAppCenter(){
        postStatus(15);
        OaApi.getInstance().listMyApps(new JsonResponseCallback<DefaultResponse<ArrayList<AppInfo>>, ArrayList<AppInfo>>() {
            @Override
            public void onSuccess(ArrayList<AppInfo> appInfos) {
                // The second request starts inside the first one's success callback, so the two
                // never overlap, and other apps are never fetched when the my-apps request fails.
                OaApi.getInstance().listOtherApps(new JsonResponseCallback<DefaultResponse<OtherAppWrapper>, OtherAppWrapper>() {
                    @Override
                    public void onSuccess(OtherAppWrapper appInfo) {
                        // The filtering runs only after both responses are in, so all lists go
                        // through removeCurrentApp in the same pass.
                        if(appInfos!=null && appInfos.size()>0){
                            NormalViewModel.removeCurrentApp(appInfos);
                        }
                        if(appInfo!=null){
                            if(appInfo.recommendApp!=null && appInfo.recommendApp.size()>0){
                                NormalViewModel.removeCurrentApp(appInfo.recommendApp);
                            }
                            if(appInfo.classifiedApp!=null && appInfo.classifiedApp.size()>0){
                                List<AppInfo> groupList;
                                // Each category's list is handled on its own; a null or empty
                                // category list is skipped.
                                for(AppClassifyWrapper classifyWrapper:appInfo.classifiedApp){
                                    groupList=classifyWrapper.appList;
                                    if(groupList!=null && groupList.size()>0){
                                        NormalViewModel.removeCurrentApp(classifyWrapper.appList);
                                    }
                                }
                            }
                        }
                        postStatus(16);
                        // Both parts are stored as received, so an observer may see a null my-apps
                        // list or a null other-apps wrapper.
                        MyAppWrapper wrapper=new MyAppWrapper();
                        wrapper.mMyApp=appInfos;
                        wrapper.mOtherWrapper=appInfo;
                        appListLiveData.postValue(wrapper);
                    }

                    @Override
                    public void onError(int code, String message) {
                        postStatusDetail(17,code,message);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                postStatusDetail(17,code,message);
            }
        });

    }


    public void saveAppList(List<String> appIds){
        // Status 13 is always followed by status 14, on success and on error alike, before the
        // boolean result is posted.
        postStatus(13);
        OaApi.getInstance().editMyApps(appIds, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object o) {
                postStatus(14);
                actionResultLiveData.postValue(true);
            }

            @Override
            public void onError(int code, String message) {
                postStatus(14);
                actionResultLiveData.postValue(false);

            }
        });
    }


}
