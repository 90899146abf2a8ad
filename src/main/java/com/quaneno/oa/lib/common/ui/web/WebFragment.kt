/*
 * Shows one web page inside a fragment, taking its URL from the "url" argument or from an
 * environment-based default. initViews sets up the page clients, the user agent, download
 * handling, the token cookie and the JS objects, but the page itself loads only in
 * onFirstUserVisible; later visibility calls a page script instead. A file request from the page
 * is stored in one of two callback fields and answered in onActivityResult under request code
 * 1002. A URL holding the return marker reloads the original URL, and load errors switch to a
 * bundled asset page; both clear history after a delay.
 */
package com.quaneno.oa.lib.common.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.quaneno.oa.lib.common.R
import com.quaneno.oa.lib.common.config.AppConfig
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi.DefaultJsApi
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi.GtMini2Api
import com.quaneno.oa.lib.common.ui.widgets.SmoothProgressBar
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import com.quaneno.oa.lib.protocol.ServiceRouter
import com.quaneno.oa.lib.protocol.router.IOaService
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * 承载BaseWebView的Fragment
 */
class WebFragment : HiddenVisibleFragment() {
    /**
     * Assigned in initViews and read by syncTokenCookie, onFirstUserVisible and reloadOriginalUrl,
     * so those must run after initViews.
     */
    private var url: String? = null
    private var pageTitle: String? = null
    /**
     * In onReceivedTitle, a true value makes the title reported by the page win; when it is false,
     * a non-empty pageTitle overrides the page title.
     */
    private var titleFixed = false

    /**
     * 是否启用JS原生交互
     */
    private val isJsBridgeEnabled: Boolean
        /**
         * The getter returns true, so registerJsBridge always turns the bridge on.
         */
        private get() = true
    /**
     * Found again from the current view on each access, so it is null before the view exists and
     * after it is destroyed; the !! uses below assume the view is present.
     */
    val webView: WebView?
        get() = view?.findViewById(R.id.web_view)

    /**
     * Each cast assumes the layout's web_view is a BaseWebView, or it throws ClassCastException.
     * The two objects are exposed to page scripts under the names "common" and "GTMINI".
     */
    private fun registerJsBridge() {
        (webView as BaseWebView).setJsBridgeEnabled(isJsBridgeEnabled)
        (webView as BaseWebView).addJsObject(commonJsApi, "common")
        (webView as BaseWebView).addJsObject(gtMiniJsApi, "GTMINI")
    }

    /**
     * The array form is filled by onShowFileChooser and the single form by openFileChooser; each
     * is nulled once answered so a callback is not called twice.
     */
    private var uploadCallbackArray: ValueCallback<Array<Uri>>? = null
    private var uploadCallback: ValueCallback<Uri>? = null

    private fun openFileChooser2() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        startActivityForResult(Intent.createChooser(i, "选择文件"), 1002)
    }

    private fun syncTokenCookie() {
        url ?: return
        if (!url!!.startsWith("http://") && !url!!.startsWith("https://")) return
        val cookies = HashMap<String, String>()
        cookies["token"] = AuthManager.getInstance().token
        setAuthCookies(requireContext(), url, cookies)
    }

    override fun onVisibleAgain() {
        super.onVisibleAgain()
        // Runs resetFlowList, a function the loaded page must define; if it is not defined, the
        // script error stays inside the page.
        webView?.loadUrl("javascript: window.resetFlowList();")
    }

    override fun onFirstUserVisible() {
        super.onFirstUserVisible()
        // The first load waits for this callback instead of initViews, so the token cookie set
        // there is already in place.
        webView!!.loadUrl(url)
    }

    fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Example: with titleFixed false and pageTitle "Approval", any page title is
                // replaced by "Approval"; with pageTitle empty, the page's own title is passed on.
                if (titleFixed) {
                    updateTitle(title)
                    return
                }
                if (!TextUtils.isEmpty(pageTitle)) {
                    updateTitle(pageTitle)
                } else {
                    updateTitle(title)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Passes progress 0 to 100 to the bar; ?. skips the update when the fragment has
                // no view.
                this@WebFragment.view?.findViewById<SmoothProgressBar>(R.id.web_progress)?.setShowProgress(newProgress)
            }

            override fun onCreateWindow(
                    view: WebView?, isDialog: Boolean, isUserGesture: Boolean,
                    resultMsg: Message?
            ): Boolean {
                view ?: return false
                val result = view.hitTestResult
                // extra is the link of the tapped element; it loads in this same WebView, and
                // returning false means no new window is created.
                val data = result.extra ?: return false
                webView!!.loadUrl(data)
                return false
            }

            override fun onShowFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {

                // Returning true tells the WebView that the app will answer later, through
                // onActivityResult.
                uploadCallbackArray = filePathCallback
                openFileChooser2()
                return true
            }

            override fun openFileChooser(
                valueCallback: ValueCallback<Uri>, acceptType: String?,
                capture: String?
            ) {
                // The older single-file path stores its callback in the other field.
                this@WebFragment.uploadCallback = valueCallback
                openFileChooser2()
            }
        }
    }

    /**
     * 可能需要特殊的WebViewClient来拦截
     */
    protected fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                    webView: WebView, webResourceRequest: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest)
            }

            override fun onReceivedError(
                    webView: WebView,
                    webResourceRequest: WebResourceRequest,
                    webResourceError: WebResourceError
            ) {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedHttpError(
                    webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse)
            }

            override fun onReceivedSslError(
                view: WebView?,
                sslErrorHandler: SslErrorHandler,
                sslError: SslError?
            ) {
                // Cancelling stops any page whose certificate check fails from loading.
                sslErrorHandler.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // 命中返回标记（且不是作为returnUrl参数）时重新加载原始页面
                if (!url!!.contains("&returnUrl=" + WebActivity.returnMarker)) {
                    if (url.contains(WebActivity.returnMarker)) {
                        reloadOriginalUrl()
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Each error reported through this callback replaces the page with the bundled
                // asset page.
                reloadErrorPage()
            }
        }
    }

    fun reloadErrorPage() {
        webView?.loadUrl("file:///android_asset/index.html")
        // History is cleared after 500 ms rather than at once, so the asset page is the current
        // entry first and Back cannot return to the failed page.
        webView?.postDelayed(Runnable { webView?.clearHistory() }, 500)
    }

    fun reloadOriginalUrl() {
        webView?.loadUrl(url)
        // The same delayed clear drops the pages visited before the return marker was hit.
        webView?.postDelayed(Runnable { webView?.clearHistory() }, 500)
    }

    private fun updateTitle(title: String?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Other request codes are left to the superclass.
        if (requestCode == 1002) {
            if (uploadCallback == null && uploadCallbackArray == null) {
                return
            }
            // A cancel or a missing result sends null to the waiting callback, which tells the
            // page that nothing was chosen.
            if (intent == null || resultCode != Activity.RESULT_OK) {
                if (uploadCallbackArray != null) {
                    uploadCallbackArray?.onReceiveValue(null)
                    uploadCallbackArray = null
                } else if (uploadCallback != null) {
                    uploadCallback?.onReceiveValue(null)
                    uploadCallback = null
                }
                return
            }
            val result: Uri? = intent.data //选择单个文件时的结果
            if (uploadCallbackArray != null) { //由onShowFileChooser设置
                val results: MutableList<Uri> = ArrayList()
                val dataString = intent.dataString
                // One pick arrives as dataString. Several picks arrive only in clipData; if both
                // are empty, an empty array is delivered.
                if (!TextUtils.isEmpty(dataString)) { //选取单个文件时
                    results.add(Uri.parse(dataString))
                } else { //选择多个文件时
                    val clipData = intent.clipData
                    if (clipData != null) {
                        for (i in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(i)
                            results.add(item.uri)
                        }
                    }
                }
                uploadCallbackArray?.onReceiveValue(results.toTypedArray<Uri>())
                uploadCallbackArray = null
            } else if (uploadCallback != null) { //由openFileChooser设置
                // The single-file callback gets intent.data, which may be null.
                uploadCallback?.onReceiveValue(result)
                uploadCallback = null
            }
        }
    }

    /**
     * These live as long as the fragment, not the view. The activity is given to them in onAttach,
     * and they are released in onDestroy and onDetach.
     */
    private val commonJsApi: DefaultJsApi = DefaultJsApi()
    private val gtMiniJsApi: GtMini2Api = GtMini2Api()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        commonJsApi.setActivity(getActivity())
        // The cast throws if the host activity is not a BaseActivity.
        gtMiniJsApi.setActivity(getActivity() as BaseActivity?)
    }

    override fun onDestroy() {
        gtMiniJsApi.release()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        commonJsApi.release()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_web
    }

    override fun onDestroyView() {
        // Teardown runs before super so the WebView is still reachable through view while it is
        // destroyed.
        webView?.stopLoading()
        webView?.removeAllViews()
        webView?.destroy()
        super.onDestroyView()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun initViews(view: View?) {
        StatusBarHelper.applyWhiteStatusBarForFragment(this, requireView().findViewById<LinearLayout>(R.id.title_bar))
        //收到事件时重新加载Workflow的网页
        EventBus.channel<String>("event_reload_workflow_url").observe(this, Observer<String> { reloadOriginalUrl() })
        // A missing or null "url" argument falls back to the environment default.
        url = arguments?.getString("url") ?: getDefaultUrl()
        webView!!.setWebChromeClient(createChromeClient())
        webView!!.setWebViewClient(createWebViewClient())
        val agent = webView!!.settings.getUserAgentString()
        // Keeps the engine's own agent string and adds CommonUtils.getUserAgent() after a space.
        webView!!.getSettings().setUserAgentString("$agent ${CommonUtils.getUserAgent()}")
        //下载回调的监听接口
        webView!!.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                //下载文件
                val oaService: IOaService? = ServiceRouter.getService("/oa/service") as IOaService?
                val cookie: String? = CookieManager.getInstance().getCookie(url)
                if (oaService != null) {
                    oaService!!.downloadFile(requireActivity(), url, cookie)
                }
            }
        })
        // The cookie is written here, before the page load that happens later in
        // onFirstUserVisible.
        syncTokenCookie()
        registerJsBridge()
    }



    private fun setAuthCookies(
            context: Context, url: String?,
            cookies: Map<String, String>
    ) {
        CookieSyncManager.createInstance(context)
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        // removeSessionCookie clears all session cookies, not only those for this URL, before the
        // new entries are written; sync then saves them.
        manager.removeSessionCookie()
        for ((key, value) in cookies) {
            manager.setCookie(url, "$key=$value")
        }
        CookieSyncManager.getInstance().sync()
    }

    companion object Factory {
        /**
         * The URL travels in the arguments Bundle under "url", where initViews reads it.
         */
        fun newInstance(url: String?): WebFragment {
            val fragment = WebFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Any value other than 0, for example 2, gets the http pre-release address.
         */
        fun getDefaultUrl(): String {
            val config = AppConfig.getInstance()
            // 0 为正式环境，其余为预发布环境
            return if (config.getEnvironment() == 0) {
                "https://app.company.example/workflow/"
            } else "http://pre-app.company.example/workflow/"
        }
    }
}
