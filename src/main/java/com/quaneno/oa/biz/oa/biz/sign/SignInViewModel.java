/*
 * Exposes three LiveData streams filled from UserApi callbacks on background threads, hence
 * postValue. signInInfo carries the user's punch areas with their coordinate strings parsed into
 * LatLng lists for SignInGeoUtils; signInResult carries the check-in response; signInSetting
 * carries the settings after a load or save. Each path also reports a status through
 * BaseViewModel: the settings calls post 15 before the request, successes post 16 (14 for a
 * settings load), and failures post 17, with sub-codes 4097 and 4098 telling a failed info load
 * apart from a failed check-in.
 */
package com.quaneno.oa.biz.oa.biz.sign;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.bean.SignInAddress;
import com.quaneno.oa.biz.oa.api.bean.SignInInfo;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.api.param.SignInParam;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

public class SignInViewModel extends BaseViewModel {
    public MutableLiveData<SignInInfo> signInInfo = new MutableLiveData<>();
    public MutableLiveData<SignInInfo> signInResult = new MutableLiveData<>();
    public MutableLiveData<SignInSettingInfo> signInSetting = new MutableLiveData<>();

    public void signIn(SignInParam param) {
        UserApi.getInstance().checkIn(param, new JsonResponseCallback<DefaultResponse<SignInInfo>, SignInInfo>() {
            @Override
            public void onSuccess(SignInInfo data) {
                postStatus(16);
                signInResult.postValue(data);
            }

            @Override
            public void onError(int errorCode, String rawResponse) {
                // Clears the cookie of the last successful result in place, without posting a new
                // value, so observers are not notified.
                SignInInfo signInInfo = signInResult.getValue();
                if (signInInfo != null) {
                    signInInfo.cookie = null;
                }
                postStatusWithSubCode(4098, 17, rawResponse);
            }
        });
    }

    public void loadSignInInfo() {
        UserApi.getInstance().getSignInInfo(new JsonResponseCallback<DefaultResponse<SignInInfo>, SignInInfo>() {
            @Override
            public void onSuccess(SignInInfo data) {
                if (data != null) {
                    // userData must be non-null here. Coordinates arrive as "lng,lat|lng,lat" and
                    // are swapped into LatLng(lat, lng), e.g. "120.1,30.2|120.3,30.4" gives
                    // (30.2,120.1) and (30.4,120.3). A pair without a comma throws.
                    for (SignInAddress address : data.userData) {
                        if (!TextUtils.isEmpty(address.coordinates)) {
                            String[] latlngs = address.coordinates.split("\\|");
                            for (String latlng : latlngs) {
                                String lng = latlng.split(",")[0];
                                String lat = latlng.split(",")[1];
                                LatLng realPoint = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                                // Points are appended without clearing the list first.
                                address.coordinatesList.add(realPoint);
                            }
                        }
                    }
                }
                // The status is posted before the data, so a status observer runs ahead of the
                // signInInfo observer.
                postStatus(16);
                signInInfo.postValue(data);
            }

            @Override
            public void onError(int errorCode, String rawResponse) {
                postStatusWithSubCode(4097, 17, rawResponse);
            }
        });
    }

    public void loadSignInSetting() {
        // Same 15-then-result pattern as saveSignInSetting, but a successful load posts 14 where a
        // save posts 16.
        postStatus(15);
        UserApi.getInstance().getSignInSetting(new JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo>() {
            @Override
            public void onSuccess(SignInSettingInfo data) {
                signInSetting.postValue(data);
                postStatus(14);
            }

            @Override
            public void onError(int errorCode, String rawResponse) {
                postStatusDetail(17, errorCode, rawResponse);
            }
        });
    }

    public void saveSignInSetting(SignInSettingInfo info) {
        postStatus(15);
        UserApi.getInstance().saveSignInSetting(info, new JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo>() {
            @Override
            public void onSuccess(SignInSettingInfo data) {
                signInSetting.postValue(data);
                postStatus(16);
            }

            @Override
            public void onError(int errorCode, String rawResponse) {
                postStatusDetail(17, errorCode, rawResponse);
            }
        });
    }
}
