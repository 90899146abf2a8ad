/*
 * Exposes native features to a generic web page through @JavascriptInterface methods. Each method
 * takes the page's argument as an Object, and the asynchronous ones answer through a JsCallback.
 * The host must pass in the Activity with setActivity before the calls that open screens. Most
 * methods return early once ActivityUtil reports that activity as destroyed, and release drops it.
 * Attachment, image, scan-screen and user-info requests go to the IOaService registered under
 * "/oa/service", while location and scan-result requests go through DeviceHelper and answer later.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.helper.DeviceHelper;
import com.quaneno.oa.lib.common.support.qrcode.ScanCallback;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsCallback;
import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.common.util.LocationHelper;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.bus.EventBus;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Activity-holding interface with a plain Activity, so any host screen can be
 * attached.
 */
public class DefaultJsApi implements ActivityApi<Activity> {

    /**
     * Host screen, set by setActivity and cleared by release; it is the target of every call that
     * opens a screen.
     */
    private Activity activity;
    private HashMap<String, JsCallback> callbacks = new HashMap<>();


    /**
     * Closes nothing itself: it posts "1" on the event_reload_workflow_url bus channel and leaves
     * the reaction to that channel's observers. The argument is ignored.
     */
    @JavascriptInterface
    public void closeWebPage(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        //通知重新加载流程页面
        EventBus.get("event_reload_workflow_url").postValue("1");
    }

    /**
     * Answers synchronously with AuthManager's token and skips the destroyed-activity check.
     */
    @JavascriptInterface
    public String getAccessToken(Object data) {
        return AuthManager.getInstance().getAccessToken();
    }

    @JavascriptInterface
    public void getLocationCoordinate(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        DeviceHelper.getInstance().requestLocation(activity, new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation location) {
                // Checked again because the location arrives later, when the screen may already be
                // finished.
                if (ActivityUtil.isDestroyed(activity))
                    return;
                if (callback != null) {
                    // On success the page receives Gson's JSON of a LatLng built from the fix's
                    // latitude and longitude.
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    Gson gson = new Gson();
                    String json = gson.toJson(latLng);
                    callback.onResult(json);
                }
            }

            @Override
            public void onLocationFailed(String errorMessage) {
                if (ActivityUtil.isDestroyed(activity))
                    return;
                if (callback != null) {
                    // On failure the user sees the error as a toast and the page receives an empty
                    // string; with a null callback neither happens.
                    ToastUtils.show(errorMessage);
                    callback.onResult("");
                }
            }
        });
    }

    @JavascriptInterface
    public String getUserInfo(Object data) {
        // Returns the service's JSON string, or an empty string when nothing is registered under
        // "/oa/service".
        IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
        if (iOaService != null) {
            String json = iOaService.getUserInfo();
            return json;
        }
        return "";
    }

    @JavascriptInterface
    public void openAttachment(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        try {
            // Arguments that are not a JSONObject are ignored, and a missing url or type is passed
            // on as an empty string instead of failing.
            if (data instanceof JSONObject) {
                String url = "";
                if (((JSONObject) data).has("url")) {
                    url = ((JSONObject) data).getString("url");
                }
                String type = "";
                if (((JSONObject) data).has("type")) {
                    type = ((JSONObject) data).getString("type");
                }

                IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
                if (iOaService != null) {
                    iOaService.openAttachment(activity, url, type);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void openImageDetail(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        try {
            if (data instanceof JSONObject) {
                // Both images and position are required here: if either is missing a JSONException
                // is thrown, caught and only logged, so nothing opens.
                JSONArray jsonArray = ((JSONObject) data).getJSONArray("images");
                int position = ((JSONObject) data).getInt("position");

                final ArrayList<String> images = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is cast to String; an empty images array opens
                        // nothing.
                        images.add((String) jsonArray.get(i));
                    }

                    // The viewer is started from a runnable posted to the main thread, which
                    // captures the final image list and position.
                    MainThreads.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
                            if (iOaService != null) {
                                iOaService.openImageDetail(activity, images, position);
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
    public void openScan(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        // Opens the service's own scan screen; unlike openScanPage, no result is returned to the
        // page.
        IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
        if (iOaService != null) {
            iOaService.openScan(activity);
        }
    }

    @JavascriptInterface
    public void openScanPage(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        // Only onSuccess is handled, so the page hears back only after a successful scan, with the
        // raw scanned text.
        DeviceHelper.getInstance().startScan(activity, new ScanCallback() {
            @Override
            public void onSuccess(String msg) {
                if (callback != null) {
                    callback.onResult(msg);
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Empties and drops the callbacks map and the activity reference; setActivity must be called
     * again before the screen-opening calls can reach an activity.
     */
    public void release() {
        callbacks.clear();
        callbacks = null;
        activity = null;
    }
}
