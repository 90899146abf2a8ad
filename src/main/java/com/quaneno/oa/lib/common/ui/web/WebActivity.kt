/*
 * Hosts a web page whose URL, title and optional POST body come from either a deep-link URI or
 * intent extras. It sets a token cookie, enables JavaScript and a bridge object, then loads the
 * page with auth headers or posts the body. A chrome client drives the progress bar, the title and
 * file choosers, whose callbacks wait in fields until onActivityResult answers them. A view client
 * toggles the close button, closes the page on a marker URL and hands download URLs with their
 * cookies to the routed IOaService. Companion launchers build the intents that initViews reads.
 */
package com.quaneno.oa.lib.common.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.quaneno.oa.lib.common.R
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi.CommonApi
import com.quaneno.oa.lib.common.ui.widgets.SmoothProgressBar
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.core.log.Logger
import com.quaneno.oa.lib.protocol.ServiceRouter
import com.quaneno.oa.lib.protocol.router.IOaService
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebActivity : BaseActivity() {
    private var currentUrl: String? = null
    private var pageTitle: String? = null
    private var showTitle = false
    /**
     * Set when the cpcEncrypt extra supplied the AuthToken header; from then on onReceivedTitle
     * always shows the page's own title.
     */
    private var authTokenUsed = false
    /**
     * Set on the first intercepted file.FileDownload URL and cleared only in onRestart, so later
     * download links get default handling until then.
     */
    private var downloading = false
    /**
     * Pending chooser callbacks, single-Uri for openFileChooser and array for onShowFileChooser;
     * onActivityResult answers whichever is set and clears it.
     */
    private var filePathCallback: ValueCallback<Uri>? = null
    private var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * Registered in setupWebView, given this activity on window attach and released on detach.
     */
    private val jsApi = CommonApi()

    override fun getLayoutId(): Int =
        R.layout.common_activity_web
    /**
     * Falls back to the URL when no title is known, for example a deep link without a title
     * parameter.
     */
    override fun getPageName(): String? =
        if (TextUtils.isEmpty(pageTitle)) currentUrl else pageTitle

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun initViews() {
        var postData: String? = null
        // There are two entry modes: a deep-link URI in intent.data, or the url, title, show_title
        // and params extras written by the companion launchers. Only the extras can carry a POST
        // body.
        val deepLinkUri = intent.data
        if (deepLinkUri != null) {
            val rawPayload = deepLinkUri.toString()
            currentUrl = CommonUtils.extractUrlParam(rawPayload)
            val zhizhenToken = deepLinkUri.getBooleanQueryParameter("zhizhenToken", false)
            pageTitle = deepLinkUri.getQueryParameter("title")
            showTitle = !TextUtils.isEmpty(pageTitle)
            if (zhizhenToken) {
                val parsedUrl = Uri.parse(currentUrl)
                val urlBuilder = parsedUrl.buildUpon()
                urlBuilder.appendQueryParameter("token", AuthManager.getInstance().token)
                currentUrl = urlBuilder.toString()
            }
        } else {
            currentUrl = intent.getStringExtra("url")
            pageTitle = intent.getStringExtra("title")
            // show_title defaults to true, so startWithParams, which never sets it, still shows
            // its title.
            showTitle = intent.getBooleanExtra("show_title", true)
            postData = intent.getStringExtra("params")
        }
        // Uses the showTitle known now; the cpcEncrypt branch below forces showTitle only for
        // later title updates.
        updateTitle(pageTitle)
        findViewById<BaseWebView>(R.id.web_view).setWebChromeClient(initContentView())
        findViewById<BaseWebView>(R.id.web_view).setWebViewClient(createWebViewClient())
        // Downloads started by the page go to the routed IOaService with the cookies held for that
        // URL; nothing happens if no service is registered.
        findViewById<BaseWebView>(R.id.web_view).setDownloadListener { url, _, _, _, _ ->
            val oaService = ServiceRouter.getService("/oa/service") as IOaService?
            val cookies = CookieManager.getInstance().getCookie(url)
            if (oaService != null) {
                oaService.downloadFile(this@WebActivity, url, cookies)
            }
        }
        // Cookies and the JavaScript bridge are set before any load, so the first request and the
        // first script already see them.
        applyAuthCookies()
        setupWebView()
        // A params extra means a POST with the string as a UTF-8 body, and no auth headers are
        // sent.
        if (postData != null) {
            findViewById<BaseWebView>(R.id.web_view).postUrl(
                currentUrl,
                postData.toByteArray(Charsets.UTF_8)
            )
        } else {
            val headers = HashMap<String, String>()
            val encryptedToken = intent.getStringExtra("cpcEncrypt")
            // An encrypted token replaces the plain headers; otherwise the same AuthManager token
            // is sent as both token and Authorization.
            if (encryptedToken != null) {
                headers["AuthToken"] = encryptedToken
                authTokenUsed = true
                showTitle = true
            } else {
                headers["token"] = AuthManager.getInstance().token
                headers["Authorization"] = AuthManager.getInstance().token
            }
            findViewById<BaseWebView>(R.id.web_view).loadUrl(currentUrl, headers)
        }

    }


    /**
     * Builds the chrome client that feeds progress, titles, new-window requests and file choosers
     * back into this activity.
     */
    fun initContentView(): WebChromeClient {

        return object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // No new window is created. The link under the touch (hit-test extra) loads in the
                // existing view, and false reports that no window was opened.
                if (view == null) return false
                val result = view.hitTestResult
                val data = result.extra
                if (data != null) {
                    findViewById<BaseWebView>(R.id.web_view).loadUrl(data)
                }
                return false
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                findViewById<SmoothProgressBar>(R.id.web_progress).setShowProgress(newProgress)
            }

            /**
             * With authTokenUsed the page title wins. Otherwise a caller title is kept, except
             * that the common_meike_title page switches to the page title once its URL contains
             * application/new. With no caller title, the page title is used.
             */
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (authTokenUsed) {
                    updateTitle(title)
                    return
                }
                val currentTitle = pageTitle
                if (!TextUtils.isEmpty(currentTitle)) {
                    if (currentTitle.equals(resources.getString(R.string.common_meike_title)) &&
                        view != null && view.url != null &&
                        view.url.contains("application/new")
                    ) {
                        updateTitle(title)
                    } else {
                        updateTitle(pageTitle)
                    }
                    return
                }
                updateTitle(title)
            }

            override fun onShowFileChooser(
                view: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: FileChooserParams?
            ): Boolean {
                // Returning true commits to answering later, which onActivityResult does with the
                // picked URIs or null.
                filePathCallbacks = callback
                launchFilePicker()
                return true
            }

            override fun openFileChooser(
                valueCallback: ValueCallback<Uri>,
                acceptType: String?,
                capture: String?
            ) {
                filePathCallback = valueCallback
                launchFilePicker()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1002 matches the request code used by launchFilePicker.
        if (requestCode == 1002) {
            if (filePathCallback == null && filePathCallbacks == null) return
            if (data != null && resultCode == RESULT_OK) {
                val resultData = data.data
                // A single picked item arrives as dataString; otherwise each clipData item is
                // added, and if neither is present an empty array is sent.
                if (filePathCallbacks != null) {
                    val multipleResults = ArrayList<Uri>()
                    var singleUri = data.dataString
                    if (!TextUtils.isEmpty(singleUri)) multipleResults.add(Uri.parse(singleUri))
                    else {
                        val clipData = data.clipData
                        if (clipData != null) {
                            for (i in 0 until clipData.itemCount) {
                                multipleResults.add(clipData.getItemAt(i).uri)
                            }
                        }
                    }
                    filePathCallbacks!!.onReceiveValue(multipleResults.toTypedArray())
                    filePathCallbacks = null
                } else if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(resultData)
                    filePathCallback = null
                }
            } else if (filePathCallbacks != null) {
                filePathCallbacks!!.onReceiveValue(null)
                filePathCallbacks = null
            } else if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        jsApi.setActivity(this)
    }

    public override fun onBackPressed() {
        // Back walks the page history first and closes the activity only when there is nothing to
        // go back to.
        if (findViewById<BaseWebView>(R.id.web_view).canGoBack()) {
            findViewById<BaseWebView>(R.id.web_view).goBack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_HARDWARE_ACCELERATED must be set before the window's views are attached, hence
        // before super.onCreate; isTranslucentEnabled is always true.
        if (isTranslucentEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        window.setFormat(PixelFormat.TRANSLUCENT)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The WebView is stopped and emptied before destroy, all before super.onDestroy, while the
        // view can still be found.
        findViewById<BaseWebView>(R.id.web_view).stopLoading()
        findViewById<BaseWebView>(R.id.web_view).removeAllViews()
        findViewById<BaseWebView>(R.id.web_view).destroy()
        super.onDestroy()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        jsApi.release()
    }

    override fun onRestart() {
        super.onRestart()
        // Re-arms download interception when the user returns to this activity.
        downloading = false
    }

    protected fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The close button appears once there is history, letting the user leave in one
                // tap; a null view throws here.
                if (view!!.canGoBack()) {
                    findViewById<CommonTitleBar>(R.id.title_view).showCloseButton()
                } else {
                    findViewById<CommonTitleBar>(R.id.title_view).hideCloseButton()
                }
                // On the common_meike_title page, injects a style that hides the last tab of the
                // page's bottom navigation bar.
                if (pageTitle.equals(resources.getString(R.string.common_meike_title))) {
                    view.evaluateJavascript(
                        "var style = document.createElement('style'); style.innerHTML = '.mk-nav-bar_navbar .am-tab-bar-tab:last-child { display: none; }'; document.head.appendChild(style);",
                        null
                    )
                }
            }

            public override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            public override fun onReceivedError(
                webView: WebView,
                webResourceRequest: WebResourceRequest,
                webResourceError: WebResourceError
            ) {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
            }

            public override fun onReceivedHttpError(
                view: WebView?, request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            public override fun onReceivedSslError(
                view: WebView?,
                sslErrorHandler: SslErrorHandler,
                error: SslError?
            ) {
                // Any SSL error cancels the load instead of proceeding.
                sslErrorHandler.cancel()
                super.onReceivedSslError(view, sslErrorHandler, error)
            }

            public override fun shouldOverrideUrlLoading(
                webView: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest)
            }

            public override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!url!!.contains("&returnUrl=" + returnMarker) && url.endsWith(
                        returnMarker
                    )
                ) {
                    finish()
                    return true
                } else if (url.contains("file.FileDownload") && !downloading) {
                    downloading = true
                    Logger.verbose("开始拦截泛微下载,url====", url)
                    val oaService = ServiceRouter.getService("/oa/service") as IOaService?
                    val cookies = CookieManager.getInstance().getCookie(url)
                    if (oaService != null) {
                        oaService.downloadFile(this@WebActivity, url, cookies)
                    }
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    /**
     * With showTitle false the bar is blanked whatever title is passed.
     */
    private fun updateTitle(title: String?) {
        if (showTitle) {
            findViewById<CommonTitleBar>(R.id.title_view).setTitle(title)
        } else {
            findViewById<CommonTitleBar>(R.id.title_view).setTitle("")
        }
    }

    /**
     * Replaces the title bar's end views with one action: a square image sized to the bar height
     * when image is non-empty, else a text button, both using listener.
     */
    fun setTitleBarAction(title: String, image: String, listener: View.OnClickListener) {
        findViewById<CommonTitleBar>(R.id.title_view).clearEndViews()
        if (!TextUtils.isEmpty(image)) {
            val imageView = ImageView(this)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.layoutParams = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.common_titlebar_height),
                resources.getDimensionPixelSize(R.dimen.common_titlebar_height)
            )
            imageView.setOnClickListener(listener)
            findViewById<CommonTitleBar>(R.id.title_view).addEndView(imageView)
            val imageLoader = ImageLoaderFactory.getInstance().createLoader()
            imageLoader.setModel(image)
            imageLoader.setScaleType(ImageView.ScaleType.FIT_XY)
            imageLoader.displayInActivity(this, imageView)
        } else {
            findViewById<CommonTitleBar>(R.id.title_view).addEndText(title, listener)
        }
    }

    protected val isTranslucentEnabled: Boolean
        get() = true


    /**
     * Session cookies are cleared first, then each entry is set as name=value for the URL and
     * synced.
     */
    private fun setCookies(context: Context, url: String?, params: HashMap<String, String>) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        for (entry in params.entries) {
            cookieManager.setCookie(url, entry.key + "=" + entry.value)
        }
        CookieSyncManager.getInstance().sync()
    }


    private fun applyAuthCookies() {
        // Only http and https URLs receive the token cookie.
        if (currentUrl != null && (currentUrl!!.startsWith("http://") || currentUrl!!.startsWith("https://"))) {
            val cookieMap = HashMap<String, String>()
            val token: String = AuthManager.getInstance().token
            cookieMap["token"] = token
            setCookies(this, currentUrl, cookieMap)
        }
    }

    private fun setupWebView() {
        findViewById<BaseWebView>(R.id.web_view).setJavascriptEnabled(isJavascriptEnabled())
        // Exposed to page scripts under the name common.
        findViewById<BaseWebView>(R.id.web_view).addJavascriptObject(jsApi, "common")
    }

    private fun isJavascriptEnabled(): Boolean {
        return true
    }

    // -- Private helpers --

    private fun launchFilePicker() {
        // Accepts any openable content of any MIME type through a chooser; the result returns to
        // onActivityResult under 1002.
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
        galleryIntent.type = "*/*"
        startActivityForResult(
            Intent.createChooser(galleryIntent, "选择文件"),
            1002
        )
    }

    companion object {
        private var backToWorkflowMarker: String = "backToWorkflowCenter"

        /**
         * Shows title text; a null title is stored as an empty string, which the title bar then
         * displays as blank.
         */
        fun startUrl(c: Context, url: String) {
            startPage(c, null, url, true)
        }

        fun startTitledUrl(c: Context, url: String, title: String?) {
            startPage(c, title, url, true)
        }

        fun startPage(c: Context, pageTitle: String?, url: String, showTitle: Boolean) {
            launchIntent(c, pageTitle, url, showTitle)
        }

        /**
         * Sets params, so initViews posts it as the body instead of loading with headers.
         */
        fun startWithParams(
            context: Context,
            pageTitle: String?,
            url: String,
            params: String
        ) {
            val launchIntent = Intent(context, WebActivity::class.java)
            launchIntent.putExtra("title", if (pageTitle != null) pageTitle else "")
            launchIntent.putExtra("params", params)
            launchIntent.putExtra("url", url)
            context.startActivity(launchIntent)
        }

        private fun launchIntent(
            context: Context,
            title: String?,
            url: String?,
            showTitle: Boolean
        ) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", if (title != null) title else "")
            intent.putExtra("url", url)
            intent.putExtra("show_title", showTitle)
            context.startActivity(intent)
        }

        // A URL ending with this marker closes the page
        val returnMarker: String
            get() = backToWorkflowMarker
    }
}
