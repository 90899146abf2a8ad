/*
 * A trampoline activity opened from push notifications that routes to a target scheme and then
 * closes itself. start packs four strings into a new-task intent. onCreate reads them, fires the
 * read-mark and read-set reports, and fills in defaults. It then does one of three things:
 * redirects to login, opens the home scheme and then the target after a delay, or opens the target
 * directly. Every path ends in finish. getLayoutId returns 0 and initViews is empty, so no content
 * of its own is shown.
 */
package com.quaneno.oa.biz.oa.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.biz.home.HomeActivity;
import com.quaneno.oa.biz.oa.biz.login.LoginActivity;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.framework.BaseActivity;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.protocol.router.core.Router;

@Route(path = "/oa/push/router")
public class PushRouterActivity extends BaseActivity {

    private String homeScheme;
    private String targetScheme;
    private String oaMsgId;
    private String readSetUrl;

    public static void start(Context context, String homeScheme, String targetScheme, String oaMsgId, String readSetUrl) {
        Intent intent = new Intent(context, PushRouterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity context, such as the
        // push handler.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("homeScheme", homeScheme);
        intent.putExtra("targetScheme", targetScheme);
        intent.putExtra("oaMsgId", oaMsgId);
        intent.putExtra("readSetUrl", readSetUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }

    private void initContentView() {
        Router.open(this, targetScheme);
        finish();
    }

    private void openTargetDelayed() {

        // The Handler is created on the main thread inside onCreate, so the runnable runs on the
        // main looper.
        Handler handler = new Handler();
        // The 500 ms delay makes the target open after the home scheme that was just opened.
        // finish waits until the target is opened.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Router.open(PushRouterActivity.this, targetScheme);
                finish();
            }

        }, 500);
    }

    private void reportReadSet(){
        // An empty or missing readSetUrl sends no request.
        if (!TextUtils.isEmpty(readSetUrl)) {
            OaApi.getInstance().fetchUrl(readSetUrl);
        }
    }

    private void markMessageRead(){
        if (!TextUtils.isEmpty(oaMsgId)) {
            // Both callbacks ignore the outcome, so a failed read-mark is not retried.
            OaApi.getInstance().markMessageRead(oaMsgId, new JsonResponseCallback<DefaultResponse<Object>, Object>() {
                @Override
                public void onError(int errCode, String message) {

                }

                @Override
                public void onSuccess(Object r) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeScheme = getIntent().getStringExtra("homeScheme");
        targetScheme = getIntent().getStringExtra("targetScheme");
        oaMsgId = getIntent().getStringExtra("oaMsgId");
        readSetUrl = getIntent().getStringExtra("readSetUrl");

        // Both reports run before the login check, so they are sent even when the user is
        // redirected to login.
        markMessageRead();
        reportReadSet();

        if (TextUtils.isEmpty(homeScheme)) {
            // This fallback guarantees homeScheme is non-null for the equals call further down.
            homeScheme = "quaneno://zhizhen.com/oa/home";
        }

        if (TextUtils.isEmpty(targetScheme)) {
            // Falls back to the intent's data URI, so a deep link can launch this route without
            // extras.
            Uri uri = getIntent().getData();
            if (uri != null) {
                targetScheme = uri.toString();
            }
        }

        // When the user is not logged in, the target is dropped and only the login page opens.
        if (!AuthManager.getInstance().isLoggedIn()) {
            LoginActivity.launcher.start(this);
            finish();
            return;
        }

        // 首页不在栈中时先打开首页，再延迟打开目标页
        if (ActivityStackManager.getInstance().findActivity(HomeActivity.class) == null && !homeScheme.equals(targetScheme)) {
            Router.open(this, homeScheme);
            openTargetDelayed();
        } else {
            // Reached when home is already in the stack or the target is the home scheme. The
            // target opens immediately and the activity finishes.
            initContentView();
        }
    }

    @Override
    public String getPageName() {
        return "推送路由";
    }
}
