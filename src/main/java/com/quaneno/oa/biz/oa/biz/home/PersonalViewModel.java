/*
 * Runs the personal page's network requests and publishes each result through its own LiveData.
 * Requests that show progress call postStatus(13) before the call and postStatus(14) on success.
 * On failure they pass the error text to postMessage(17, ...) and post no data. The message count
 * and update checks fail silently. A successful login also stores the auth data and user info
 * before it publishes.
 */
package com.quaneno.oa.biz.oa.biz.home;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.DevVersion;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.bean.MessageCount;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.DeviceUtil;
import com.quaneno.oa.biz.oa.version.CheckUpdateInfo;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

public class PersonalViewModel extends BaseViewModel {
    /**
     * Package-private, so only classes in this package can observe it; it receives whatever the
     * update check returns, null included.
     */
    MutableLiveData<CheckUpdateInfo> updateInfo = new MutableLiveData<>();
    MutableLiveData<Object> resultData = new MutableLiveData<>();
    public MutableLiveData<AuthInfo> authInfo = new MutableLiveData<>();
    public MutableLiveData<DevVersion> devVersion = new MutableLiveData<>();
    public MutableLiveData<MessageCount> messageCount = new MutableLiveData<>();

    /**
     * On error only the message is posted, so devVersion keeps its previous value.
     */
    public void loadDevVersion() {
        postStatus(13);
        OaApi.getInstance().checkFirUpdate(new JsonResponseCallback<DevVersion, DevVersion>() {

            @Override
            public void onSuccess(DevVersion devVersion) {
                PersonalViewModel.this.devVersion.postValue(devVersion);
                postStatus(14);
            }

            @Override
            public void onError(int code, String result) {
                postMessage(17, result);
            }


        });
    }

    public void loadMessageCount() {
        OaApi.getInstance().getMessageCount(new JsonResponseCallback<DefaultResponse<MessageCount>, MessageCount>() {
            @Override
            public void onSuccess(MessageCount messageCount) {
                // A null count is dropped, so observers keep the last count they had rather than
                // receiving null.
                if (messageCount == null) {
                    return;
                }
                PersonalViewModel.this.messageCount.postValue(messageCount);
            }

            @Override
            public void onError(int code, String result) {
            }
        });
    }

    public void loadUpdateInfo() {
        // The number 103 is passed to checkUpdate as is; errors leave updateInfo unchanged.
        OaApi.getInstance().checkUpdate(103, new JsonResponseCallback<DefaultResponse<CheckUpdateInfo>, CheckUpdateInfo>() {
            @Override
            public void onSuccess(CheckUpdateInfo checkUpdateInfo) {
                updateInfo.postValue(checkUpdateInfo);
            }

            @Override
            public void onError(int code, String result) {
            }
        });
    }

    public void login(String account, String password, String phoneCode) {
        postStatus(13);
        UserApi.getInstance().loginWithPassword(account, password, phoneCode, new JsonResponseCallback<DefaultResponse<AuthInfo>, AuthInfo>(false) {
            @Override
            public void onError(int code, String result) {
                postMessage(17, result);
            }

            @Override
            public void onSuccess(AuthInfo authInfo) {
                // Auth data and user info are stored before authInfo is posted, so an observer
                // reacting to the post already finds them in AuthManager and UserCache.
                AuthManager.getInstance().saveAuthInfo(authInfo);
                //存储用户信息
                UserCache.getInstance().setUserInfo(authInfo.userInfo);
                postStatus(14);
                PersonalViewModel.this.authInfo.postValue(authInfo);
            }
        });

    }

    /**
     * The request is UserApi.logout with the given tenant and DeviceUtil.getDeviceId2(); account
     * is not used. Its result data is posted to resultData.
     */
    public void loadUserData(String tenantId, String account) {
        postStatus(13);
        UserApi.getInstance().logout(tenantId, DeviceUtil.getDeviceId2(), new JsonResponseCallback<DefaultResponse<Object>, Object>(false) {
            @Override
            public void onSuccess(Object data) {
                postStatus(14);
                resultData.postValue(data);
            }

            @Override
            public void onError(int code, String result) {
                postMessage(17, result);
            }
        });
    }
}
