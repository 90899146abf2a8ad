/*
 * Holds home-screen state in LiveData for user info, home theme and portal config, each filled by
 * an API callback, and registers the device push token with the server. Theme and config results
 * are also stored in HomeThemeManager before being posted, and loadHomeConfig compares new results
 * against that stored config. UserCache and PushTokenStore keep the last uploaded tokens, so
 * refresh can run on every resume and upload only when a token differs. Errors are ignored
 * everywhere except loadUserInfo, which posts status codes.
 */
package com.quaneno.oa.biz.oa.biz.home;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.bean.HomeTheme;
import com.quaneno.oa.biz.oa.api.bean.ValueLists;
import com.quaneno.oa.biz.oa.push.PushTokenStore;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.DeviceUtil;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.common.framework.BaseViewModel;
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager;
import com.google.gson.Gson;

public class HomeViewModel extends BaseViewModel {
    MutableLiveData<UserInfo> userInfo = new MutableLiveData<>();
    MutableLiveData<HomeTheme> homeTheme = new MutableLiveData<>();
    MutableLiveData<ValueLists> homeConfig = new MutableLiveData<>();

    public void registerPushToken() {
        final String token = UmengPushManager.getInstance().readDeviceToken();
        // deviceInfo joins brand and model with a dash, so brand B and model M give "B-M". For
        // that manufacturer, the method returns early only when the vendor token is non-null and
        // equals the cached one; otherwise both tokens go to uploadPushToken. For other devices,
        // an empty token or one equal to the cached token skips the call. The token is cached only
        // after the server accepts it, so a failed upload is sent again on the next call.
        String deviceInfo = Build.BRAND + "-" + Build.MODEL;
        // Huawei devices also upload their vendor push token
        if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            final String token2 = PushTokenStore.getInstance().getToken();
            if (token2 != null && token2.equals(UserCache.getInstance().getHwDeviceToken())) {
                return;
            }

            uploadPushToken(token, deviceInfo, token2);
        } else {
            if (TextUtils.isEmpty(token)) {
                return;
            }

            if (token.equals(UserCache.getInstance().getDeviceToken())) {
                return;
            }

            UserApi.getInstance().initRelation(token, DeviceUtil.getDeviceId2(), deviceInfo, "", new JsonResponseCallback<DefaultResponse<Object>, Object>() {

                @Override
                public void onError(int status, String message) {

                }

                @Override
                public void onSuccess(Object o) {
                    UserCache.getInstance().setDeviceToken(token);
                }
            });
        }
    }

    /**
     * On every resume: the push token (sent only when it changed) and the portal config.
     */
    public void refresh() {
        registerPushToken();
        loadHomeConfig();
    }

    public void loadHomeTheme() {
        OaApi.getInstance().getHomeTheme(new JsonResponseCallback<DefaultResponse<HomeTheme>, HomeTheme>() {
            @Override
            public void onError(int status, String message) {

            }

            @Override
            public void onSuccess(HomeTheme homeTheme) {
                HomeThemeManager.getInstance().setTheme(homeTheme);
                HomeViewModel.this.homeTheme.postValue(homeTheme);
            }
        });
    }

    public void loadHomeConfig() {
        OaApi.getInstance().getPortalInfo(new JsonResponseCallback<DefaultResponse<ValueLists>, ValueLists>() {
            @Override
            public void onError(int status, String message) {

            }

            @Override
            public void onSuccess(ValueLists valueLists) {
                // Configs are compared by their JSON form. Gson renders null as "null", so a null
                // result after a null config counts as unchanged, while a non-null result is
                // always published when no config was stored.
                Gson gson = new Gson();
                ValueLists oldConfig = HomeThemeManager.getInstance().getConfig();
                // Only publish when the config actually changed
                if (oldConfig == null && valueLists != null ||
                        !gson.toJson(valueLists).equals(gson.toJson(oldConfig))) {
                    HomeThemeManager.getInstance().setConfig(valueLists);
                    HomeViewModel.this.homeConfig.postValue(valueLists);
                }
            }
        });
    }

    public void loadUserInfo() {
        UserApi.getInstance().getUserInfo(new JsonResponseCallback<DefaultResponse<UserInfo>, UserInfo>() {
            @Override
            public void onError(int status, String message) {
                // On failure, status 17 is posted with the server status and message. On success,
                // status 16 is posted, then the user is cached and published.
                postStatusDetail(17, status, message);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                postStatus(16);
                UserCache.getInstance().setUserInfo(userInfo);
                HomeViewModel.this.userInfo.postValue(userInfo);
            }
        });
    }

    private void uploadPushToken(final String deviceToken, String deviceInfo,
                                 final String hwToken) {

        UserApi.getInstance().initRelation(deviceToken, DeviceUtil.getDeviceId2(),
                deviceInfo, hwToken, new JsonResponseCallback<DefaultResponse<Object>, Object>() {

                    @Override
                    public void onSuccess(final Object data) {

                        // Both tokens are saved only on success, so registerPushToken sends them
                        // again the next time it runs if this upload fails.
                        PushTokenStore.getInstance().setToken(hwToken);
                        UserCache.getInstance().setDeviceToken(deviceToken);
                    }

                    @Override
                    public void onError(final int status, final String message) {

                    }
                });
    }
}
