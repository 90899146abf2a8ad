/*
 * Runs the sign-in requests and publishes their outcomes through LiveData. login and
 * loginEncrypted each post status 15 first, then on success save the returned auth, cache its user
 * info and post it to authInfo. verifyToken sets loginSuccess when sendLoginCode succeeds. Request
 * failures go to postMessage. uploadPushToken sends the push token and device id to unbindDevice
 * and clears the cached device token on success.
 */
package com.quaneno.oa.biz.oa.biz.login;

import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.api.param.LoginParam;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.DeviceUtil;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.framework.BaseViewModel;
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager;
import com.quaneno.oa.lib.core.crypto.EncryptUtils;

public class LoginViewModel extends BaseViewModel {
  /**
   * These fields are package-private, so views in this package observe them directly.
   */
  MutableLiveData<AuthInfo> authInfo = new MutableLiveData<>();
  MutableLiveData<Boolean> loginSuccess = new MutableLiveData<>();

  public void login(String username, String password, String pushToken) {
    LoginParam param = new LoginParam();
    param.account = username;
    param.deviceToken = pushToken;
    param.password = password;
    postStatus(15);
    UserApi.getInstance()
        .login(
            param,
            new JsonResponseCallback<DefaultResponse<AuthInfo>, AuthInfo>(false) {
              @Override
              public void onError(int code, String message) {
                postMessage(17, message);
              }

              @Override
              public void onSuccess(AuthInfo info) {
                // The auth is saved before authInfo is posted, so observers already find the
                // stored credentials.
                AuthManager.getInstance().saveAuth(info);
                UserCache.getInstance().setUserInfo(info.userInfo);
                postStatus(14);
                authInfo.postValue(info);
              }
            });
  }

  public void loginEncrypted(String token, String account, String pushToken) {
    postStatus(15);
    try {
      // The token's bytes, in the platform default charset, are encrypted with the Base64-decoded
      // public key from ServerUrls, then converted with bcdToStr, and the result replaces token.
      // An exception during decoding or encryption skips the request and goes to the catch block.
      token = EncryptUtils.bcdToStr(EncryptUtils.encryptWithPublicKey(token.getBytes(), Base64.decode(ServerUrls.getRsaPublicKey(), Base64.DEFAULT)));
      UserApi.getInstance()
          .loginByPhone(
              token,
              account,
              pushToken,
              new JsonResponseCallback<DefaultResponse<AuthInfo>, AuthInfo>(false) {
                @Override
                public void onError(int code, String message) {
                  postMessage(17, message);
                }

                @Override
                public void onSuccess(AuthInfo info) {
                  AuthManager.getInstance().saveAuth(info);
                  UserCache.getInstance().setUserInfo(info.userInfo);
                  postStatus(14);
                  authInfo.postValue(info);
                }
              });
    } catch (Exception e) {
      e.printStackTrace();
      // Encryption failures are reported with the same message code as request errors.
      postMessage(17, "加密失败");
    }
  }

  public void verifyToken(String token) {
    postStatus(15);
    UserApi.getInstance()
        .sendLoginCode(
            token,
            new JsonResponseCallback<DefaultResponse<String>, String>() {
              @Override
              public void onError(int code, String message) {
                postMessage(17, message);
              }

              @Override
              public void onSuccess(String info) {
                // loginSuccess is only ever set to true, and it is posted before status 16.
                loginSuccess.postValue(true);

                postStatus(16);
              }
            });
  }

  public void uploadPushToken() {
    // The token and device id are passed to unbindDevice.
    String pushToken = UmengPushManager.getInstance().getToken();
    String deviceId = DeviceUtil.getDeviceId2();
    UserApi.getInstance()
        .unbindDevice(
            pushToken,
            deviceId,
            new JsonResponseCallback<DefaultResponse<Object>, Object>(false) {
              @Override
              public void onSuccess(Object responseData) {
                // Only a successful call clears the cached device token; an error leaves it in
                // place.
                UserCache.getInstance().setHwDeviceToken(null);
              }

              @Override
              public void onError(int errorCode, String message) {}
            });
  }
}
