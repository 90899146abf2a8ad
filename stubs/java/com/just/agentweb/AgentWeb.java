// Stand-in for AgentWeb (com.just.agentweb), which is not served here, with the renamed members
// the app calls: AgentWeb.a(activity).a(parent, params).a() gives the builder c_2, which takes the
// chrome client (s0) and the web view client (b1); c_2.a() gives f_2, whose a() puts a plain
// android.webkit.WebView into the parent and whose a(url) loads the url and gives the AgentWeb.
// On it a() goes back in the page history (false when there is none), g().c() is the WebView and
// h() passes pause, resume and destroy on to it.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder a(Activity activity) {
        return new AgentBuilder(activity);
    }

    public boolean a() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebCreator g() {
        return new WebCreator(webView);
    }

    public WebLifeCycle h() {
        return new WebLifeCycle(webView);
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder a(ViewGroup parent, ViewGroup.LayoutParams params) {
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

        public c_2 a() {
            return new c_2(activity, parent, params);
        }
    }

    public static class c_2 {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams params;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;

        c_2(Activity activity, ViewGroup parent, ViewGroup.LayoutParams params) {
            this.activity = activity;
            this.parent = parent;
            this.params = params;
        }

        public c_2 a(s0 chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public c_2 a(b1 webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public f_2 a() {
            return new f_2(this);
        }
    }

    public static class f_2 {
        private final c_2 builder;
        private WebView webView;

        f_2(c_2 builder) {
            this.builder = builder;
        }

        public f_2 a() {
            if (webView == null) {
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

        public AgentWeb a(String url) {
            a();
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

        public WebView c() {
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
