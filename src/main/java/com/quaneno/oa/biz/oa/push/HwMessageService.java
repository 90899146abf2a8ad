/*
 * Receives new push tokens from HMS and registers them with the backend. onNewToken drops empty
 * tokens. registerToken skips a token equal to the cached Huawei device token, persists it in
 * PushTokenStore, then calls UserApi.initRelation with the Umeng device token, a device id and a
 * brand-model name. Only a successful response caches both tokens in UserCache. A failed call
 * therefore leaves the cache unchanged, and the same token is sent again the next time it arrives.
 */
package com.quaneno.oa.biz.oa.push;

import android.os.Build;
import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.DeviceUtil;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager;
import com.quaneno.oa.lib.core.log.Logger;
import com.huawei.hms.push.HmsMessageService;

/**
 * 需要监听 Token 在 HMS 中的更新，需要根据实际情况，
 * 选择性在本类的 onNewToken 中重写相应逻辑。
 */
public class HwMessageService extends HmsMessageService {

    private void registerToken(final String token) {
        if (token.equals(UserCache.getInstance().getHwDeviceToken())) {
            return;
        }

        //存下token
        PushTokenStore.getInstance().setToken(token);
        // Read once before the request so that the exact value sent is also the one cached on
        // success.
        final String deviceToken = UmengPushManager.getInstance().getDeviceToken();
        // For example, brand X and model Y give "X-Y".
        String deviceName = Build.BRAND + "-" + Build.MODEL;
        UserApi.getInstance().initRelation(deviceToken, DeviceUtil.getDeviceId2(), deviceName, token, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onError(int errCode, String message) {
            }

            @Override
            public void onSuccess(Object r) {
                UserCache.getInstance().setDeviceToken(deviceToken);
                UserCache.getInstance().setHwDeviceToken(token);
            }
        });
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.debug("HwMessageService", "onNewToken");
        // Guards registerToken, which calls token.equals and would throw on null.
        if(!TextUtils.isEmpty(s)){
            registerToken(s);
        }
    }
}
