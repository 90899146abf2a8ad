/*
 * Shows a web page in an embedded AgentWeb view, opened through ARouter with the page URL passed
 * in as an extra. onCreate injects that URL, looks up the title bar and back button, and builds
 * AgentWeb with two callbacks: one copies the page title into the title bar, the other shows the
 * back button once a page finishes loading. It then loads the URL and adjusts the WebView
 * settings. agentWeb is assigned only in onCreate, so the back key and the pause, resume and
 * destroy handlers depend on onCreate having completed first.
 */
package com.quaneno.oa.lib.common.ui.web;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.framework.BaseActivity;
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

/**
 * Callers open this screen by this path and pass the URL under key_jsbridge_url.
 */
@Route(path = "/jsbridge/NormalWebActivity")
public class NormalWebActivity extends BaseActivity{

    /**
     * Set by the ARouter inject call in onCreate, and left null if the caller leaves out the
     * extra.
     */
    @Autowired(name = "key_jsbridge_url")
    public String jsBridgeUrl;

    private CommonTitleBar titleBar;

    private ImageView backButton;

    private AgentWeb agentWeb;

    private void initContentView() {
        titleBar = (CommonTitleBar) findViewById(R.id.title_view);
        backButton = findViewById(R.id.iv_back_home);
        // This button closes the screen at once, without stepping back through the page history
        // the way the system back key does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_noraml_web;
    }

    @Override
    public void onBackPressed() {
        // back() returns true when AgentWeb handled the press itself, for example by going back a
        // page; only on false does the activity close.
        if(!agentWeb.back()){
            super.onBackPressed();
        }
    }

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before go(jsBridgeUrl) below, or the page load and the host check in the auth
        // callback would read an unset field.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.common_activity_noraml_web);

        // Runs before the clients are created, because their callbacks write to titleBar and
        // backButton.
        initContentView();

        AgentWeb.CommonBuilder c= AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.web_parent),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator();
        c.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setTitle(title);
            }
        });

        c.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page load, including later navigations, not just the
                // first.
                backButton.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The built-in account goes only to the host of the page this screen opened;
                // any other host's request is cancelled by the default handling below.
                if (host != null && host.equalsIgnoreCase(Uri.parse(jsBridgeUrl).getHost())) {
                    handler.proceed("YOUR_HTTP_AUTH_USER","YOUR_HTTP_AUTH_PASSWORD");
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on every certificate error, so no page with an SSL error is
                // shown.
                handler.cancel();
            }
        });

        // ready() prepares the WebView and go() starts loading; agentWeb becomes non-null only
        // here.
        AgentWeb.PreAgentWeb agentWebPrepare=c.createAgentWeb();
        agentWebPrepare.ready();
        agentWeb = agentWebPrepare.go(jsBridgeUrl);

        // These settings are applied after go() has already begun loading the page.
        WebSettings ws = agentWeb.getWebCreator().getWebView().getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowFileAccess(false);
        ws.setDomStorageEnabled(true);
        ws.setAllowContentAccess(true);
        ws.setDatabaseEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setBlockNetworkImage(false);
        ws.setGeolocationEnabled(true);
        // setMixedContentMode exists only from API 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onDestroy() {
        // Each lifecycle override passes the event to AgentWeb first and then calls the
        // superclass.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public String getPageName() {
        return "NormalWebActivity";
    }

}
