// Stand-in for AgentWeb (com.just.agentweb), which is not served here, with the members the app
// calls: AgentWeb.with(activity).setAgentWebParent(parent, params).useDefaultIndicator() gives the
// CommonBuilder, which takes the chrome client and the web view client; createAgentWeb() gives
// the PreAgentWeb, whose ready() puts a plain android.webkit.WebView into the parent and whose
// go(url) loads the url and gives the AgentWeb. On it back() goes back in the page history (false
// when there is none), getWebCreator().getWebView() is the WebView and getWebLifeCycle() passes
// pause, resume and destroy on to it.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebCreator getWebCreator() {
        return new WebCreator(webView);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle(webView);
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            return new IndicatorBuilder(activity, parent, params);
        }
    }

    public static class IndicatorBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams params;

        IndicatorBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams params) {
            this.activity = activity;
            this.parent = parent;
            this.params = params;
        }

        public CommonBuilder useDefaultIndicator() {
            // No progress bar is added to the page here, unlike AgentWeb's default indicator,
            // which shows loading progress along the top of the web view.
            return new CommonBuilder(activity, parent, params);
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams params;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams params) {
            this.activity = activity;
            this.parent = parent;
            this.params = params;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(this);
        }
    }

    public static class PreAgentWeb {
        private final CommonBuilder builder;
        private WebView webView;

        PreAgentWeb(CommonBuilder builder) {
            this.builder = builder;
        }

        public PreAgentWeb ready() {
            if (webView == null) {
                // The WebView keeps Android's default settings, so JavaScript stays off, whereas
                // AgentWeb applies its own default settings, which turn JavaScript on.
                webView = new WebView(builder.activity);
                if (builder.chromeClient != null) {
                    webView.setWebChromeClient(builder.chromeClient);
                }
                if (builder.webViewClient != null) {
                    webView.setWebViewClient(builder.webViewClient);
                }
                builder.parent.addView(webView, builder.params);
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            if (url != null) {
                webView.loadUrl(url);
            }
            return new AgentWeb(webView);
        }
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
