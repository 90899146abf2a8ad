/*
 * Exposes native features to a page loaded in a WebActivity: QR scanning, location, access token
 * and user info, a title-bar action button, attachment and image viewing, and closing the page.
 * Every entry point acts on the activity bound by setActivity and returns early when ActivityUtil
 * reports it invalid. Work goes to the IOaService found under the route "/oa/service", to
 * DeviceHelper, or to the activity itself. Asynchronous answers return through the JsCallback
 * argument. View changes are posted with MainThreads so they run on the main thread whatever
 * thread made the bridge call.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.helper.DeviceHelper;
import com.quaneno.oa.lib.common.support.qrcode.ScanCallback;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsCallback;
import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.common.util.LocationHelper;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to WebActivity rather than a general activity type because actionButton needs
 * setTitleBarAction.
 */
public class CommonApi implements ActivityApi<WebActivity> {

    private HashMap<String, JsCallback> callbacks = new HashMap<>();

    /**
     * Assigned by setActivity and nulled by release, so callbacks that finish later check it again
     * before touching it.
     */
    private WebActivity activity;


    @JavascriptInterface
    public void openScan(Object data) {
        if(ActivityUtil.isInvalid(activity)){
            return;
        }
        IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
        if(oaService != null){
            oaService.openScan(activity);
        }
    }

    @JavascriptInterface
    public void openScanPage(Object data, final JsCallback<String> callback) {
        if(ActivityUtil.isInvalid(activity)){
            return;
        }
        DeviceHelper.getInstance().startScan(activity, new ScanCallback() {
            @Override
            public void onSuccess(String result) {
                if(null != callback) {
                    callback.sendResult(result);
                }
            }
        });
    }

    @JavascriptInterface
    public void getLocationCoordinate(Object data, final JsCallback<String> callback){
        if(ActivityUtil.isInvalid(activity)){
            return;
        }
        DeviceHelper.getInstance().requestLocation(activity, new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation aMapLocation) {
                // The location answer may arrive after the page has closed, so validity is checked
                // again before any reply.
                if(ActivityUtil.isInvalid(activity)){
                    return;
                }
                if(null != callback){
                    LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    Gson gson = new Gson();
                    String resultStr = gson.toJson(ll);
                    callback.sendResult(resultStr);
                }
            }

            @Override
            public void onLocationFailed(String errorMsg) {
                if(ActivityUtil.isInvalid(activity)){
                    return;
                }
                if(null != callback){
                    // The toast appears only when a callback exists, matching the success path.
                    ToastUtils.show(errorMsg);
                    callback.sendResult("");
                }
            }
        });
    }

    @JavascriptInterface
    public String getAccessToken(Object data) {
        return AuthManager.getInstance().getAccessToken();
    }

    @JavascriptInterface
    public String getUserInfo(Object data) {
        IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
        if(null != oaService){
            return oaService.getUserInfo();
        }
        return "";
    }

    @JavascriptInterface
    public void actionButton(Object data, final JsCallback<String> callback) {
        if(ActivityUtil.isInvalid(activity)){
            return;
        }
        if (data instanceof JSONObject) {
            try {
                final String title = ((JSONObject) data).getString("title");
                final String image = ((JSONObject) data).getString("image");
                MainThreads.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task can run after the page is gone, so the check is
                        // repeated.
                        if(ActivityUtil.isInvalid(activity)){
                            return;
                        }
                        activity.setTitleBarAction(title, image, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(null != callback) {
                                    callback.sendProgress("");
                                }
                            }
                        });

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void openAttachment(Object data) {
        if(ActivityUtil.isInvalid(activity)){
            return;
        }
        try {
            if (data instanceof JSONObject) {
                // A missing "url" or "type" becomes an empty string. Note that "type" is passed as
                // the title argument.
                String url = ((JSONObject) data).has("url") ? ((JSONObject) data).getString("url") : "";
                String title = ((JSONObject) data).has("type") ? ((JSONObject) data).getString("type") : "";
                IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
                if(oaService != null){
                    oaService.openAttachment(activity, url, title);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openImageDetail(Object data) {
        if(ActivityUtil.isInvalid(activity)){
            return;
        }
        try {
            if (data instanceof JSONObject) {
                final JSONArray JsonArr = ((JSONObject) data).getJSONArray("images");
                final int position = ((JSONObject) data).getInt("position");
                final ArrayList<String> images = new ArrayList<>();
                if (JsonArr != null && JsonArr.length() > 0) {
                    for (int i=0; i<JsonArr.length(); i++) {
                        String image = (String) JsonArr.get(i);
                        images.add(image);
                    }
                    MainThreads.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
                            if(oaService != null){
                                oaService.openImageDetail(activity, images, position);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void closeWebPage(Object data) {
        if(!ActivityUtil.isInvalid(activity)) {
            activity.finish();
        }
    }

    /**
     * Must be called before any bridge call has an activity to act on.
     */
    public void setActivity(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * Call once only. After this, callbacks is null, and a second call would dereference it at the
     * clear.
     */
    public void release() {
        callbacks.clear();
        callbacks = null;
        activity = null;
    }
}
