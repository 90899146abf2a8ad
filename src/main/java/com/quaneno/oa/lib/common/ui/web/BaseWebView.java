/*
 * Adds DOM storage, turned on at construction, and thin switches to DsBridgeWebView:
 * setJavascriptEnabled toggles page scripts, addJsObject registers bridge API objects, and
 * setDebugEnabled turns web contents debugging on or off.
 */
package com.quaneno.oa.lib.common.ui.web;

import android.content.Context;
import android.util.AttributeSet;

import com.quaneno.oa.lib.common.ui.web.jsbridge.DsBridgeWebView;

/**
 * The app's web view: the X5 WebView with the JS bridge, and switches for JavaScript, the bridge
 * and remote debugging.
 */
public class BaseWebView extends DsBridgeWebView {

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setDomStorageEnabled(true);
    }

    public void setJavascriptEnabled(boolean enabled) {
        // The bridge object is reached from page scripts, so turning JavaScript off also cuts the
        // page off from the bridge.
        getSettings().setJavaScriptEnabled(enabled);
    }

    /**
     * Lets desktop developer tools inspect the app's web pages.
     */
    public void setDebugEnabled(boolean enabled) {
        // This is the static switch of the system android.webkit.WebView, so it applies to every
        // system web view in the process rather than to this instance alone.
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void addJsObject(Object object, String namespace) {
        addJavascriptObject(object, namespace);
    }
}
