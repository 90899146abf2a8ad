/*
 * Bridge between mini-program pages and native code, with the page hosted in any BaseActivity. It
 * offers the same actions as the common bridge: token, user info, scan, location, attachments,
 * images and closing. On top of those it handles dialogs, toasts, contact selection, sharing, a
 * loading indicator, and navigation back through stacked GtMiniWebActivity pages. Most entry
 * points check the activity bound by setActivity, read a JSONObject argument, and then call the
 * IOaService routed at "/oa/service", DeviceHelper, CommonDialog or the activity. The static
 * globalData map is shared by every instance, so values stored by one page can be read by later
 * pages.
 */
package com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.framework.BaseActivity;
import com.quaneno.oa.lib.common.helper.DeviceHelper;
import com.quaneno.oa.lib.common.support.qrcode.ScanCallback;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.ui.web.gtmini.GtMiniWebActivity;
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsCallback;
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.common.util.LocationHelper;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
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
 * Mini程序Api
 */
public class GtMini2Api implements ActivityApi<BaseActivity> {

    /**
     * Assigned by setActivity. Unlike the common bridge, release leaves this reference in place.
     */
    private BaseActivity activity;
    /**
     * Returned verbatim by getPageData.
     */
    private String pageData = "";
    /**
     * Static, so it is shared by all instances for the life of the process. Values are whatever
     * org.json returned for "value", such as a String, Number, JSONObject or JSONObject.NULL.
     * Setting an existing key again replaces its value.
     */
    static HashMap<String, Object> globalData = new HashMap<>();

    //读取标题参数，暂未使用
    @JavascriptInterface
    public void showTitle(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                ((JSONObject) data).getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取初始化数据
    @JavascriptInterface
    public String getPageData(Object data) {
        return pageData;
    }

    //返回上一个页面
    @JavascriptInterface
    public void backToPage(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        if (data == null) {
            activity.finish();
            return;
        }
        if (data instanceof JSONObject) {
            String url = null;
            Object pageShowData = null;
            try {
                url = ((JSONObject) data).getString("url");
                // If "url" exists but "pageShowData" does not, get throws after url is already
                // set. The navigation still happens, and the target receives a null extra.
                pageShowData = ((JSONObject) data).get("pageShowData");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing "url" leaves it null, so the method only closes the current page.
            if (TextUtils.isEmpty(url)) {
                activity.finish();
                return;
            }
            Stack<WeakReference<Activity>> activityStacks = ActivityStackManager.getInstance().getStack();
            if (activityStacks == null) return;
            int index = -1;
            for (int i = activityStacks.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakReference = activityStacks.get(i);
                // The search stops completely at the first cleared reference, and in that case
                // nothing is finished.
                if (weakReference == null || weakReference.get() == null) {
                    return;
                }
                Activity checkActivity = null;
                checkActivity = weakReference.get();
                boolean flag = false;
                if (checkActivity instanceof GtMiniWebActivity) {
                    GtMiniWebActivity GtMiniWebActivity = (GtMiniWebActivity) checkActivity;
                    // "[?]" is a regex character class for a literal question mark, so arr[0] is
                    // the URL before any query. For example, "h/p/list?id=3" becomes "h/p/list".
                    String[] arr = GtMiniWebActivity.getUrl().split("[?]");
                    String pageUrl = null;
                    if (arr.length > 0) {
                        pageUrl = arr[0];
                    }
                    // This is a suffix match, so "list" also matches "h/p/checklist". The topmost
                    // match wins.
                    flag = !TextUtils.isEmpty(pageUrl) && pageUrl.endsWith(url);
                    if (flag) {
                        //找到要返回的页面，给出返回数据
                        GtMiniWebActivity.setExtra(pageShowData);
                        index = i;
                        break;
                    }
                }
            }
            // With no matching page, the stack stays as it is.
            if (index == -1) return;
            int currentIndex = -1;
            // The iterator walks from the bottom, index 0, which is the same numbering as get(i).
            // Using it.remove keeps the iteration valid while entries above the target, including
            // the current page, are dropped and finished.
            Iterator<WeakReference<Activity>> it = activityStacks.iterator();
            while (it.hasNext()) {
                WeakReference<Activity> item = it.next();
                currentIndex++;
                if (currentIndex > index) {
                    it.remove();
                    if (item.get() != null) {
                        item.get().finish();
                    }
                }
            }
        }
    }

    //打开新的页面
    @JavascriptInterface
    public void openNewPage(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                String url = ((JSONObject) data).getString("url");
                String pageData = null;
                if (((JSONObject) data).has("pageData")) {
                    pageData = ((JSONObject) data).getString("pageData");
                }

                WebActivity.Companion.startTitledUrl(activity, url, "流程详情");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取token
    @JavascriptInterface
    public String getAccessToken(Object data) {
        return AuthManager.getInstance().getAccessToken();
    }

    //弹出dialog
    @JavascriptInterface
    public void showDialog(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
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
                //如果取消按钮和确认按钮都不传，退出
                if (TextUtils.isEmpty(cancelText) && TextUtils.isEmpty(confirmText)) {
                    callback.sendResult("按钮为空");
                    return;
                }
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                    callback.sendResult("内容为空");
                    return;
                }
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitleText(title);
                dialog.setContentText(content);
                // Touches outside the dialog do not dismiss it, so the page gets its answer from
                // the buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setNegativeButton(cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.sendResult("cancel");
                    }
                });
                dialog.setPositiveButton(confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.sendResult("confirm");
                    }
                });
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.sendResult("解析失败");
        }
    }

    //选择人员
    @JavascriptInterface
    public void selectAddressBook(Object data, JsCallback<JSONObject> callback) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                boolean orgSelect = true;
                if (((JSONObject) data).has("orgSelect")) {
                    orgSelect = ((JSONObject) data).getBoolean("orgSelect");
                }
                JSONObject addressBook = new JSONObject();
                if (((JSONObject) data).has("addressBook")) {
                    addressBook = ((JSONObject) data).getJSONObject("addressBook");
                }//已选的通讯录
                boolean canSelectSelf = true;
                if (((JSONObject) data).has("canSelectSelf")) {
                    canSelectSelf = ((JSONObject) data).getBoolean("canSelectSelf");
                }

                IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
                if (oaService != null) {
                    oaService.selectAddressBook(activity, addressBook.toString(), orgSelect, canSelectSelf, 2001);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //扫码
    @JavascriptInterface
    public void openScanPage(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        DeviceHelper.getInstance().startScan(activity, new ScanCallback() {
            @Override
            public void onSuccess(String result) {
                if (null != callback) {
                    callback.onResult(result);//回调到前端
                }
            }
        });
    }

    //打开分享
    @JavascriptInterface
    public void openShare(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                String url = ((JSONObject) data).has("url") ? ((JSONObject) data).getString("url") : "";
                String title = ((JSONObject) data).has("title") ? ((JSONObject) data).getString("title") : "";
                String desc = ((JSONObject) data).has("shareDesc") ? ((JSONObject) data).getString("shareDesc") : "";
                IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
                if (oaService != null) {
                    oaService.openShare(activity, url, title, desc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //返回点击，暂无处理
    @JavascriptInterface
    public void backClick(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isInvalid(activity)) {
        }
    }

    //关闭webview
    @JavascriptInterface
    public void closeWebPage(Object data) {
        if (!ActivityUtil.isInvalid(activity)) {
            activity.finish();
        }
    }

    //显示Toast
    @JavascriptInterface
    public void showToast(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                String text = ((JSONObject) data).getString("text");
                ToastUtils.show(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查看附件
    @JavascriptInterface
    public void openAttachment(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                String url = ((JSONObject) data).has("url") ? ((JSONObject) data).getString("url") : "";
                String title = ((JSONObject) data).has("type") ? ((JSONObject) data).getString("type") : "";
                IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
                if (oaService != null) {
                    oaService.openAttachment(activity, url, title);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存数据
    @JavascriptInterface
    public void setGlobalData(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                String key = ((JSONObject) data).getString("key");
                Object value = ((JSONObject) data).get("value");
                globalData.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取保存的数据
    @JavascriptInterface
    public Object getGlobalData(Object data) {
        try {
            if (data instanceof JSONObject) {
                String key = ((JSONObject) data).getString("key");
                Object value = globalData.get(key);
                return value;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //查看图片
    @JavascriptInterface
    public void openImageDetail(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        try {
            if (data instanceof JSONObject) {
                final JSONArray JsonArr = ((JSONObject) data).getJSONArray("images");
                final int position = ((JSONObject) data).has("position") ? ((JSONObject) data).getInt("position") : 0;
                final ArrayList<String> images = new ArrayList<>();
                if (JsonArr != null && JsonArr.length() > 0) {
                    for (int i = 0; i < JsonArr.length(); i++) {
                        String image = (String) JsonArr.get(i);
                        images.add(image);
                    }
                    MainThreads.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
                            if (oaService != null) {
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

    //关闭loading
    @JavascriptInterface
    public void closeLoading(Object data) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        activity.hideLoading();
    }

    //获取用户信息，如id，name等
    @JavascriptInterface
    public String getUserInfo(Object data) {
        IOaService oaService = (IOaService) ServiceRouter.getService("/oa/service");
        if (null != oaService) {
            return oaService.getUserInfo();
        }
        return "";
    }

    @JavascriptInterface
    public void getLocationCoordinate(Object data, final JsCallback<String> callback) {
        if (ActivityUtil.isInvalid(activity)) {
            return;
        }
        DeviceHelper.getInstance().requestLocation(activity, new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation aMapLocation) {
                if (ActivityUtil.isInvalid(activity)) {
                    return;
                }
                if (null != callback) {
                    LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    Gson gson = new Gson();
                    String resultStr = gson.toJson(ll);
                    callback.sendResult(resultStr);
                }
            }

            @Override
            public void onLocationFailed(String errorMsg) {
                if (ActivityUtil.isInvalid(activity)) {
                    return;
                }
                if (null != callback) {
                    ToastUtils.show(errorMsg);
                    callback.sendResult("");
                }
            }
        });
    }


    /**
     * Must be called before the bridge methods have an activity to act on.
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Releases nothing. Both the activity reference and the static globalData map remain.
     */
    public void release() {

    }
}
