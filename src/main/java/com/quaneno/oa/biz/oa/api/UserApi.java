/*
 * Wraps the app's user, device and check-in endpoints as request methods on one shared object,
 * reached only through getInstance because the constructor is private. Each request method joins a
 * fixed path onto ServerUrls.getApiUrl(), packs any arguments into a map or a param object, and
 * passes them with the caller's callback to the inherited get or post, so results arrive only
 * through that callback. Two static helpers instead build URLs on the getAbsUrl and getSafetyUrl
 * bases and return them without sending anything. The check-in and sign-in setting paths are each
 * shared by a GET and a POST method.
 */
package com.quaneno.oa.biz.oa.api;

import com.quaneno.oa.biz.oa.api.bean.SignInInfo;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.api.param.LoginParam;
import com.quaneno.oa.biz.oa.api.param.SignInParam;
import com.quaneno.oa.lib.common.api.ApiCallback;
import com.quaneno.oa.lib.common.api.ApiRequest;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.api.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserApi extends ApiRequest {
    /**
     * Held statically once created, so every caller of getInstance shares the same object.
     */
    private static UserApi instance;

    private UserApi() {
    }

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    /**
     * 获取map数据的url
     */
    public static String getMapUrl(String token, String orgId) {
        // Token and orgId are inserted as given, with orgId sent under the userId key; e.g. token
        // "t1" and orgId "9" give "/QiyePro/getMapInfo.do?token=t1&userId=9" before joining.
        String url = "/QiyePro/getMapInfo.do?token=" + token + "&userId=" + orgId;
        // Joins onto the getAbsUrl base rather than the API base and only returns the string; no
        // request is made here.
        return ApiRequest.joinUrl(ServerUrls.getAbsUrl(), url);
    }

    public void getUserInfo(JsonResponseCallback<DefaultResponse<UserInfo>, UserInfo> callback) {
        this.get(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/user/info"), (ApiCallback) callback);
    }

    public static String getMissPasswordWeb() {
        // Returns the password-reset page address on the getSafetyUrl base; everything after the #
        // is a URL fragment, not part of the server path.
        return ApiRequest.joinUrl(ServerUrls.getSafetyUrl(), "/#/pwd/reset/login");
    }

    public void login(LoginParam param, JsonResponseCallback callback){
        // Posts the caller-filled LoginParam as is; loginByPhone uses the same param type but a
        // different path.
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/internal/app/user/login"), param, callback);
    }

    public void unbindDevice(String deviceToken, String deviceIdentifier, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        // Both values go in a POST body map, whereas logout sends the same two keys through
        // buildUrl as GET parameters.
        Map<String, String> map = new HashMap<>();
        map.put("deviceToken", deviceToken);
        map.put("deviceIdentifier", deviceIdentifier);
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/internal/relation/destroy"), (Object) map, (ApiCallback) callback);
    }

    /**
     * Same path as getSignInInfo; this one POSTs a body, the other GETs with none.
     */
    public void checkIn(SignInParam param, JsonResponseCallback<DefaultResponse<SignInInfo>, SignInInfo> callback) {
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/app/checkin"), param, callback);
    }

    public void getSignInInfo(JsonResponseCallback<DefaultResponse<SignInInfo>, SignInInfo> callback) {
        this.get(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-dependencies-api/v1/app/checkin"), (ApiCallback) callback);
    }

    public void logout(String deviceToken, String deviceIdentifier, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceToken", deviceToken);
        map.put("deviceIdentifier", deviceIdentifier);
        map.put("operaSystem", "2");
        // The map, including operaSystem fixed at "2" (the same value initRelation sends), goes
        // through buildUrl into the GET address instead of a body.
        this.get(buildUrl(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/user/logout"), map), (ApiCallback) callback);
    }

    public void loginWithDevice(String deviceToken, String deviceIdentifier, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        // Delegates to logout with the same arguments and callback, so the request sent is
        // identical to logout's.
        logout(deviceToken, deviceIdentifier, callback);
    }

    public void getSignInSetting(JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo> callback) {
        // Reads from the same path that saveSignInSetting posts to.
        this.get(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/checkin/setting"), (ApiCallback) callback);
    }

    public void loginWithPassword(String username, String passWord, String deviceToken, JsonResponseCallback<DefaultResponse<AuthInfo>, AuthInfo> callback) {
        Map<String, String> map = new HashMap<>();
        // The username argument travels under the empNo key.
        map.put("empNo", username);
        map.put("password", passWord);
        map.put("deviceToken", deviceToken);
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/app/user/login/model/test"), (Object) map, (ApiCallback) callback);
    }

    public void sendLoginCode(String phone, JsonResponseCallback<DefaultResponse<String>, String> callback) {
        Map<String, String> map = new HashMap<>();
        // Posts a one-key map holding only the phone number; the reply is typed as a String
        // payload.
        map.put("phone", phone);
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/internal/user/login/sendCode"), (Object) map, (ApiCallback) callback);
    }

    public void loginByPhone(String phone, String code, String deviceToken, JsonResponseCallback<DefaultResponse<AuthInfo>, AuthInfo> callback) {
        // Only phone, code and deviceToken are set; any other LoginParam fields keep their
        // defaults.
        LoginParam param = new LoginParam();
        param.phone = phone;
        param.code = code;
        param.deviceToken = deviceToken;
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v2/internal/user/login/phone"), param, callback);
    }

    public void initRelation(String deviceToken, String deviceIdentifier, String phoneModel, String huaweiDeviceToken, JsonResponseCallback<DefaultResponse<Object>, Object> callback) {
        // Sends five keys including the fixed operaSystem "2"; null arguments still go into the
        // map, since HashMap accepts null values.
        Map<String, String> map = new HashMap<>();
        map.put("deviceToken", deviceToken);
        map.put("operaSystem", "2");
        map.put("phoneModel", phoneModel);
        map.put("huaweiDeviceToken", huaweiDeviceToken);
        map.put("deviceIdentifier", deviceIdentifier);
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/relation/init"), (Object) map, (ApiCallback) callback);
    }

    public void saveSignInSetting(SignInSettingInfo info, JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo> callback) {
        // Posts the whole SignInSettingInfo as the body; the callback is typed for a
        // SignInSettingInfo reply.
        this.post(ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/checkin/setting"), info, callback);
    }
}
