/*
 * A listener for Umeng push events that updates the badge, throttles sign-in messages and routes
 * notification taps. onReceiveMessage reads the extras map to set the badge and to decide the
 * return value for types 41 and 42. onDealMessage hands the url, message id and read-set URL to
 * PushRouterActivity. handleExtraJson parses the same fields from a JSON string, sends the reports
 * itself and navigates directly. lastMessageTime is shared by both types, so an accepted message
 * of one type also throttles the other.
 */
package com.quaneno.oa.biz.oa.push;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.biz.oa.user.SignInCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.badge.BadgeManager;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.umeng.push.UmengPushListener;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.protocol.router.core.Router;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushHandler implements UmengPushListener {

    Context context;
    /**
     * Time in ms of the last type 41 or 42 message that returned false. It starts at 0, so the
     * first such message is never throttled.
     */
    long lastMessageTime;
    /**
     * The same home scheme that PushRouterActivity falls back to.
     */
    String defaultUrl = "quaneno://zhizhen.com/oa/home";

    public UmengPushHandler(Context context) {
        this.context = context;
    }

    private void openRouterFromMessage(UMessage msg) {
        if (msg == null) {
            return;
        }
        try {
            String url = "";
            String oaMsgId = "";
            String readSetUrl = "";
            if (msg.extra != null) {
                // A missing key yields null from the map, not the empty default.
                url = msg.extra.get("url");
                oaMsgId = msg.extra.get("oaMsgId");
                readSetUrl = msg.extra.get("readSetUrl");
            }
            // Any exception while starting the activity is logged under the tag "onDealMessage"
            // and not rethrown.
            PushRouterActivity.start(context, defaultUrl, url, oaMsgId, readSetUrl);
        } catch (Exception e) {
            Logger.error("onDealMessage", e.getMessage());
        }
    }

    @Override
    public void onDealMessage(UMessage msg) {
        openRouterFromMessage(msg);
    }

    @Override
    public boolean onReceiveMessage(UMessage msg) {
        // msg must be non-null, because it is dereferenced here.
        Logger.debug("onReceiveMessage", msg.msg_id);

        Map<String, String> extra = msg.extra;
        if (extra != null) {
            String subscript = extra.get("subscript");
            if (!TextUtils.isEmpty(subscript)) {
                try {
                    // A non-numeric subscript is caught and ignored. Negative counts are skipped,
                    // so 0 is the smallest count forwarded.
                    int count = Integer.parseInt(subscript);
                    if (count > -1) {
                        BadgeManager.getInstance().setBadgeCount(context, count);
                    }
                } catch (NumberFormatException e) {
                }
            }

            // Types 41 and 42 return false only when at least 60 s have passed and SignInCache
            // reports the sign-in window. Only that case stamps lastMessageTime. For example,
            // after an accepted message at t=0, a type 42 at t=30 s returns true, and one at t=61
            // s inside the window returns false.
            String type = msg.extra.get("type");
            if ("41".equals(type)) {
                // 距上次处理不足 60 秒时直接返回 true
                if (System.currentTimeMillis() - lastMessageTime < 60 * 1000) {
                    return true;
                }

                if (SignInCache.getInstance().isInSignInWindow()) {
                    lastMessageTime = System.currentTimeMillis();
                    return false;
                }
                return true;
            } else if ("42".equals(type)) {
                if (System.currentTimeMillis() - lastMessageTime < 60 * 1000) {
                    return true;
                }

                if (SignInCache.getInstance().isInSignInWindow()) {
                    lastMessageTime = System.currentTimeMillis();
                    return false;
                }
                return true;
            }
        }
        // Messages with no extras, or with any other type, return false.
        return false;
    }

    @Override
    public Notification buildNotification(UMessage msg) {
        // Returns null for every message, so no custom notification is built here.
        return null;
    }

    @Override
    public void handleExtraJson(Context context, String jsonString) {
        try {

            // A malformed string throws JSONException, which is printed. Both reports and the
            // navigation are then skipped.
            JSONObject json = new JSONObject(jsonString);
            JSONObject extra = json.optJSONObject("extra");
            String url = "";
            if (extra != null) {
                // optString returns an empty string for a missing key, so markOaMessageRead
                // receives "" rather than null.
                url = extra.optString("url");
                String oaMsgId = extra.optString("oaMsgId");
                String readSetUrl = extra.optString("readSetUrl");
                markOaMessageRead(oaMsgId);
                reportReadSet(readSetUrl);
            }
            // Runs even without an extra object, with url left empty.
            navigateTo(context, url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportReadSet(String readSetUrl) {
        if (!TextUtils.isEmpty(readSetUrl)) {
            OaApi.getInstance().fetchUrl(readSetUrl);
        }
    }

    private void markOaMessageRead(String oaMsgId) {
        OaApi.getInstance().markMessageRead(oaMsgId, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
            @Override
            public void onError(int errCode, String message) {
            }

            @Override
            public void onSuccess(Object r) {

            }
        });
    }

    private void navigateTo(Context context, String url) {
        // When the user is logged out, only the login page opens and the url is dropped.
        if (!AuthManager.getInstance().isLoggedIn()) {
            LoginActivity.launcher.start(context);
            return;
        }

        // Unlike PushRouterActivity, home and target open back to back with no delay. The target
        // opens even when it equals the home url.
        if (ActivityStackManager.getInstance().findActivity(HomeActivity.class) == null) {
            Router.open(context, defaultUrl);
        }
        Router.open(context, url);
    }
}
