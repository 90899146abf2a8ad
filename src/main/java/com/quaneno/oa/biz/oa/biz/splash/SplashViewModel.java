/*
 * Prefetches data during the splash screen. loadAdvertisement stores the start-up ad in AppCache,
 * or clears it when the response is missing or has no image, and preloads the image at 1080x1920
 * into the image loader's cache. loadSignInSettingForSplash stores the sign-in settings in
 * SignInCache. Neither posts a success status; only an ad failure posts 17.
 */
package com.quaneno.oa.biz.oa.biz.splash;

import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.bean.Advertisement;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.biz.oa.user.SignInCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.common.framework.BaseViewModel;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;

public class SplashViewModel extends BaseViewModel {
    public void loadAdvertisement() {
        OaApi.getInstance().fetchAppStart(new JsonResponseCallback<DefaultResponse<Advertisement>, Advertisement>() {
            @Override
            public void onSuccess(Advertisement data) {
                // Clearing rather than keeping the old value means a removed ad is not shown from
                // a stale cache.
                if (data == null || TextUtils.isEmpty(data.image)) {
                    AppCache.getInstance().setAdvertisement((Advertisement) null);
                } else {
                    AppCache.getInstance().setAdvertisement(data);
                    // load cache
                    ImageLoaderFactory.getInstance().getLoader().preload(BaseApplication.getInstance(), data.image, 1080, 1920);
                }
            }


            @Override
            public void onError(int errorCode, String rawResponse) {
                postStatusDetail(17, errorCode, rawResponse);
            }
        });
    }

    public void loadSignInSettingForSplash() {
        UserApi.getInstance().getSignInSetting(new JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo>() {
            @Override
            public void onSuccess(SignInSettingInfo data) {
                SignInCache.getInstance().setSettings(data);
            }

            @Override
            public void onError(int errorCode, String rawResponse) {

            }
        });
    }
}
