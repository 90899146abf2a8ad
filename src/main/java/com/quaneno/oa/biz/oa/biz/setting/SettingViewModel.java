/*
 * Wraps four OaApi calls for the settings screens and passes their results to observers through
 * MutableLiveData: feedback submission, two kinds of attachment upload and the auth-info list.
 * Each call posts status 15 before the request, 16 on success, and 17 on error. The two uploads
 * also report a failure by posting the failed Uri to imageUri. Results go out with postValue, so
 * the network callbacks can run on any thread.
 */
package com.quaneno.oa.biz.oa.biz.setting;

import android.net.Uri;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.AuthInfo;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.List;

public class SettingViewModel extends BaseViewModel {
    /**
     * This is package-private, unlike the other LiveData fields, so only code in this package can
     * observe feedback results.
     */
    MutableLiveData<Object> submitResult = new MutableLiveData<>();
    public MutableLiveData<ImageUploadResult> uploadResult = new MutableLiveData<>();
    /**
     * This is set only when an upload fails, and carries the Uri whose upload failed.
     */
    public MutableLiveData<Uri> imageUri = new MutableLiveData<>();
    public MutableLiveData<List<AuthInfo>> authInfos = new MutableLiveData<>();

    public void submit(String content, int type, List<Long> attaIds) {
        postStatus(15);
        // The submission sends the current time, the device brand and model joined by a hyphen,
        // and the fixed platform string "android", along with the attachment ids.
        OaApi.getInstance().commitFeedback(content, System.currentTimeMillis(), type, Build.BRAND + "-" + Build.MODEL, "android", attaIds, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onSuccess(Object result) {
                postStatus(16);
                submitResult.postValue(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                postMessage(17, errorMsg);
            }
        });
    }

    public void uploadImage(final Uri uri, String uploadPath) {
        postStatus(15);
        OaApi.getInstance().uploadAttachment(uri, uploadPath, new JsonResponseCallback<DefaultResponse<ImageUploadResult>, ImageUploadResult>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                postMessage(17, errorMsg);
                imageUri.postValue(uri);
            }

            @Override
            public void onSuccess(ImageUploadResult result) {
                postStatus(16);
                // The local Uri is stamped onto the result so observers can match the uploaded
                // result to the picked image; the keyed upload below does not do this.
                result.localUri = uri;
                uploadResult.postValue(result);
            }
        });
    }

    public void uploadImageWithKey(String key, final Uri uri) {
        postStatus(15);

        OaApi.getInstance().uploadNamedAttachment(key, uri, new JsonResponseCallback<DefaultResponse<ImageUploadResult>, ImageUploadResult>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                postMessage(17, errorMsg);
                imageUri.postValue(uri);
            }

            @Override
            public void onSuccess(ImageUploadResult result) {
                postStatus(16);
                uploadResult.postValue(result);
            }
        });
    }

    public void loadAuthInfo() {
        postStatus(15);
        OaApi.getInstance().listAuthInfo(new JsonResponseCallback<DefaultResponse<List<AuthInfo>>, List<AuthInfo>>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Unlike the other error paths, this one passes the error code along with the
                // message.
                postStatusDetail(17, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<AuthInfo> result) {
                // Here the data is posted before status 16, the reverse order of the other success
                // paths.
                authInfos.postValue(result);
                postStatus(16);
            }
        });
    }
}
