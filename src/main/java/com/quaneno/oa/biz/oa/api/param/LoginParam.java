/*
 * Login request body whose device fields are filled when the object is built. They hold the
 * operating-system code, a brand-hyphen-model string and the device id. It also carries the vendor
 * push token, but only when Build.MANUFACTURER matches the checked vendor ignoring case, and an
 * empty string otherwise. The caller sets the phone, code, account, password and deviceToken.
 */
package com.quaneno.oa.biz.oa.api.param;

import android.os.Build;

import com.quaneno.oa.biz.oa.push.PushTokenStore;
import com.quaneno.oa.biz.oa.utils.DeviceUtil;

import java.io.Serializable;

public class LoginParam implements Serializable {
    public String operaSystem = "2";
    public String phoneModel = Build.BRAND + "-" + Build.MODEL;
    public String deviceIdentifier = DeviceUtil.getDeviceId2();
    /**
     * 华为手机token
     */
    public String huaweiDeviceToken = "Huawei".equalsIgnoreCase(Build.MANUFACTURER) ?
            PushTokenStore.getInstance().getToken() : "";
    public String deviceToken;
    public String phone;
    public String code;
    public String account;
    public String password;
}
