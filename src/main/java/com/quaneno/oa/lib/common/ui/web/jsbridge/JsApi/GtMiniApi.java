/*
 * Serves the bridge calls of a GtMini page hosted in GtMiniWebActivity: navigation, loading and
 * title control, dialogs, toasts, sharing, contact picking, scanning, location, and a key-value
 * store shared across pages. Calls arrive as JSON objects; a missing required field throws
 * JSONException, which is caught and usually ends the call silently. backClick and
 * selectAddressBook only store a JsCallback, which the host fires later through handleBack and
 * onContactSelected, so these work in two steps. setActivity must come before bridge calls, and
 * releaseActivity and clearCallbacks drop the references. setPageData supplies what getPageData
 * returns, and notifyPageShow pushes data to the page's GTMINI.pageShow handler.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.helper.DeviceHelper;
import com.quaneno.oa.lib.common.support.qrcode.ScanCallback;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.common.util.LocationHelper;
import com.quaneno.oa.lib.common.ui.web.gtmini.GtMiniWebActivity;
import com.quaneno.oa.lib.common.ui.web.jsbridge.DsBridgeWebView;
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsCallback;
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.protocol.ServiceRouter;
import com.quaneno.oa.lib.protocol.router.IOaService;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed to GtMiniWebActivity so it can call that screen's hideLoading, getUrl and setExtra.
 */
public class GtMiniApi implements ActivityApi<GtMiniWebActivity> {

    /**
     * Host page, set by setActivity and cleared by releaseActivity.
     */
    private GtMiniWebActivity activity;

    /**
     * Static, so a value stored by setGlobalData on one page can be read by getGlobalData on any
     * other GtMini page in the process; entries outlive releaseActivity and clearCallbacks.
     */
    static HashMap<String, Object> globalData = new HashMap<>();


    /**
     * Nulls both stored callbacks, so handleBack and onContactSelected return false until the page
     * registers new ones.
     */
    public void clearCallbacks() {
        backCallback = null;
        addressBookCallback = null;
    }


    /**
     * Set by backClick and fired by handleBack; it stays set after firing.
     */
    private JsCallback backCallback = null;

    /**
     * Only records the callback, replacing any earlier one; from then on back presses go to the
     * page through handleBack.
     */
    @JavascriptInterface
    public void backClick(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        //设置返回逻辑
        backCallback = callback;

    }


    @JavascriptInterface
    public void backToPage(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        // A null argument, like an empty url below, just finishes this page.
        if (data == null) {
            activity.finish();
            return;
        }

        if (data instanceof JSONObject) {
            String url = null;
            Object pageShowData = null;
            try {
                // If url is present but pageShowData is missing, get throws after url was read, so
                // the search still runs with a null pageShowData. A missing url stays null and
                // finishes the page.
                url = ((JSONObject) data).getString("url");
                pageShowData = ((JSONObject) data).get("pageShowData");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(url)) {
                activity.finish();
                return;
            }

            //寻找需要关闭的数据 并关闭
            Stack<WeakReference<Activity>> stack = ActivityStackManager.getInstance().getStack();
            if (stack == null) {
                return;
            }
            int id = -1;
            // Scans from the top of the stack down and stops at the first GtMiniWebActivity whose
            // url, without its query part, ends with the requested url. A cleared reference met on
            // the way ends the whole call without closing anything.
            for (int i = stack.size() - 1; i >= 0; i--) {
                WeakReference<Activity> activityWeakReference = stack.get(i);
                if (activityWeakReference == null || activityWeakReference.get() == null) {
                    return;
                }
                Activity activity = activityWeakReference.get();
                if (activity instanceof GtMiniWebActivity) {
                    GtMiniWebActivity webActivity = (GtMiniWebActivity) activity;
                    String urlRaw = webActivity.getUrl();
                    String adaptUrl = null;
                    // Splitting on a literal question mark keeps only the path:
                    // ".../app/list?id=3" becomes ".../app/list", which matches a url of "list" or
                    // "app/list".
                    if (urlRaw.split("[?]").length > 0) {
                        adaptUrl = urlRaw.split("[?]")[0];
                    }
                    if (!TextUtils.isEmpty(adaptUrl)) {
                        if (adaptUrl.endsWith(url)) {
                            id = i;

                            //将 pageShowData 传给目标页面
                            webActivity.setExtra(pageShowData);
                            break;
                        }
                    }
                }
            }
            // No match means nothing is closed.
            if (id == -1)
                return;

            // Second pass from the bottom: i counts positions, and every entry above the matched
            // one is removed from the stack and finished. Example: in the stack [Home, List,
            // Detail, Edit], List matches at index 1, so Detail and Edit are removed and finished
            // and List is left on top with pageShowData set.
            int i = -1;
            Iterator<WeakReference<Activity>> it = stack.iterator();
            while (it.hasNext()) {
                WeakReference<Activity> ele = it.next();
                i++;
                if (i > id) {
                    it.remove();
                    if (ele.get() != null) {
                        ele.get().finish();
                    }

                }
            }
        }
    }


    /**
     * Drops the activity reference; later bridge calls then see a null activity.
     */
    public void releaseActivity() {
        this.activity = null;
    }


    @JavascriptInterface
    public void closeLoading(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        activity.hideLoading();

    }


    /**
     * Finishes only the current page; backToPage is the call that can close several.
     */
    @JavascriptInterface
    public void closeWebPage(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        activity.finish();
    }


    @JavascriptInterface
    public String getAccessToken(Object data) {
        return AuthManager.getInstance().getAccessToken();
    }

    /**
     * Needs no activity. Returns null when the argument is not a JSONObject, has no key field, or
     * names a key that was never stored.
     */
    @JavascriptInterface
    public Object getGlobalData(Object data) {
        try {
            if (data instanceof JSONObject) {
                String key = null;
                key = ((JSONObject) data).getString("key");
                return globalData.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @JavascriptInterface
    public void getLocationCoordinate(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        DeviceHelper.getInstance().requestLocation(activity, new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation location) {
                // Checked again because the fix arrives later. Success sends Gson's LatLng JSON;
                // failure shows a toast and sends an empty string.
                if (ActivityUtil.isDestroyed(activity))
                    return;
                if (callback != null) {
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
                    ToastUtils.show(errorMessage);
                    callback.onResult("");
                }
            }
        });
    }


    /**
     * Returned as is by getPageData; it starts empty and is filled by setPageData.
     */
    private String pageData = "";

    @JavascriptInterface
    public String getPageData(Object data) {
        return pageData;
    }


    @JavascriptInterface
    public String getUserInfo(Object data) {
        // Empty string when the OA service is not registered.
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
            // A missing url or type is passed on as an empty string.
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
                // images is required, while position defaults to 0: for example, {images:[a,b]}
                // opens at the first image.
                JSONArray jsonArray = ((JSONObject) data).getJSONArray("images");
                int position = 0;
                if (((JSONObject) data).has("position")) {
                    position = ((JSONObject) data).getInt("position");
                }


                final ArrayList<String> images = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        images.add((String) jsonArray.get(i));
                    }
                    // position is reassigned above, so it is copied into a final variable that the
                    // posted runnable can capture.
                    final int startPosition = position;
                    MainThreads.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
                            if (iOaService != null) {
                                iOaService.openImageDetail(activity, images, startPosition);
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
    public void openNewPage(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        try {
            if (data instanceof JSONObject) {
                // url is required, and a missing one throws so no page opens; pageData is optional
                // and is passed as null when absent.
                String url = ((JSONObject) data).getString("url");
                String pageData = null;
                if (((JSONObject) data).has("pageData")) {
                    pageData = ((JSONObject) data).getString("pageData");
                }

                GtMiniWebActivity.Companion.start(activity, url, pageData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void openScanPage(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        // Only onSuccess is handled, so the page receives the scanned text only after a successful
        // scan.
        DeviceHelper.getInstance().startScan(activity, new ScanCallback() {
            @Override
            public void onSuccess(String msg) {
                if (callback != null) {
                    callback.onResult(msg);
                }
            }
        });
    }


    @JavascriptInterface
    public void openShare(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        try {
            // A missing url, title or shareDesc is sent as an empty string.
            if (data instanceof JSONObject) {
                String url = "";
                if (((JSONObject) data).has("url")) {
                    url = ((JSONObject) data).getString("url");
                }
                String title = "";
                if (((JSONObject) data).has("title")) {
                    title = ((JSONObject) data).getString("title");
                }

                String shareDesc = "";
                if (((JSONObject) data).has("shareDesc")) {
                    shareDesc = ((JSONObject) data).getString("shareDesc");
                }

                IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
                if (iOaService != null) {
                    iOaService.openShare(activity, url, title, shareDesc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set by selectAddressBook and read by onContactSelected; it is not cleared after a result is
     * delivered.
     */
    private JsCallback<JSONObject> addressBookCallback = null;

    @JavascriptInterface
    public void selectAddressBook(Object data, JsCallback<JSONObject> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        // The callback is stored before parsing, so it is kept even when the argument is invalid
        // and no picker opens.
        addressBookCallback = callback;

        try {
            if (data instanceof JSONObject) {
                // Defaults are orgSelect true, canSelectSelf true and an empty addressBook object,
                // which is handed on as its JSON text.
                boolean orgSelect = true;
                if (((JSONObject) data).has("orgSelect")) {
                    orgSelect = ((JSONObject) data).getBoolean("orgSelect");
                }

                JSONObject addressBook = new JSONObject();
                if (((JSONObject) data).has("addressBook")) {
                    addressBook = ((JSONObject) data).getJSONObject("addressBook");
                }

                boolean canSelectSelf = true;
                if (((JSONObject) data).has("canSelectSelf")) {
                    canSelectSelf = ((JSONObject) data).getBoolean("canSelectSelf");
                }

                IOaService iOaService = (IOaService) ServiceRouter.getService("/oa/service");
                if (iOaService != null) {
                    // The selection does not come back here: 2001 is passed to the service, and
                    // the host later hands the result to onContactSelected.
                    iOaService.selectContacts(activity, addressBook.toString(), orgSelect, canSelectSelf, 2001);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @JavascriptInterface
    public void setGlobalData(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        try {
            if (data instanceof JSONObject) {
                // Both key and value are required. The value keeps the type JSON parsing gave it,
                // so getGlobalData may return a nested object or a number, and a repeated key
                // overwrites the older value.
                String key = ((JSONObject) data).getString("key");
                Object value = ((JSONObject) data).get("value");
                globalData.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void showDialog(Object data, JsCallback<String> callback) {
        if (ActivityUtil.isDestroyed(activity))
            return;

        // Problems are reported through the callback as strings: "按钮为空" when both button texts are
        // empty, "内容为空" when title and content are both empty, and "解析失败" on a JSON error. An
        // argument that is not a JSONObject gets no answer at all.
        try {
            if (data instanceof JSONObject) {
                String cancelText = null;
                if (((JSONObject) data).has("cancelText")) {
                    cancelText = ((JSONObject) data).getString("cancelText");
                }

                String confirmText = null;
                if (((JSONObject) data).has("confirmText")) {
                    confirmText = ((JSONObject) data).getString("confirmText");
                }

                String title = null;
                if (((JSONObject) data).has("title")) {
                    title = ((JSONObject) data).getString("title");
                }

                String content = null;
                if (((JSONObject) data).has("content")) {
                    content = ((JSONObject) data).getString("content");
                }

                if (TextUtils.isEmpty(cancelText) && TextUtils.isEmpty(confirmText)) {
                    callback.onResult("按钮为空");
                    return;
                }

                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                    callback.onResult("内容为空");
                    return;
                }

                // Outside touches are disabled, so only a button closes the dialog; the page then
                // receives "cancel" or "confirm".
                CommonDialog commonDialog = new CommonDialog(activity);
                commonDialog.setTitleText(title);
                commonDialog.setContent(content);
                commonDialog.setCanceledOnTouchOutside(false);//禁用点击外部取消功能
                commonDialog.setCancelButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onResult("cancel");
                    }
                });
                commonDialog.setConfirmButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onResult("confirm");
                    }
                });
                commonDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult("解析失败");
        }

    }


    @JavascriptInterface
    public void showTitle(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        try {
            if (data instanceof JSONObject) {
                // title is required; a missing one throws and leaves the title unchanged.
                String title = ((JSONObject) data).getString("title");
                activity.setTitle(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void showToast(Object data) {
        if (ActivityUtil.isDestroyed(activity))
            return;
        try {
            if (data instanceof JSONObject) {
                // text is required; a missing one throws and shows no toast.
                String text = ((JSONObject) data).getString("text");
                ToastUtils.show(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setActivity(GtMiniWebActivity activity) {
        this.activity = activity;
    }


    /**
     * Returns false when no page handler is registered. Otherwise it sends 1 to the page through
     * onData and reports the back press as handled.
     */
    public boolean handleBack() {
        if (backCallback == null)
            return false;
        JsCallback jsCallback = backCallback;
        jsCallback.onData(1);
        return true;
    }

    /**
     * Turns the result into JSON with Gson and then into a JSONObject for the page's callback.
     * Returns false when no picker request is pending or the conversion fails, and true once the
     * data is sent.
     */
    public boolean onContactSelected(ContactSelectResult contactSelectResult) {
        if (addressBookCallback == null)
            return false;
        Gson gson = new Gson();
        String json = gson.toJson(contactSelectResult);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            addressBookCallback.onData(jsonObject);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the string that getPageData later returns to the page.
     */
    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    /**
     * Calls the page's GTMINI.pageShow handler with data as its only argument and no reply
     * handler, so nothing comes back to Java.
     */
    public void notifyPageShow(DsBridgeWebView webView, Object data) {
        webView.callHandler("GTMINI.pageShow"
                , new Object[]{data}, null);
    }

}
