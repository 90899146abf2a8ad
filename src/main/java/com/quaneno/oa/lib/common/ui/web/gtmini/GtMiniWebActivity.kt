/*
 * Shows a web page in a Tencent SDK WebView under a title bar and exposes a JavaScript bridge
 * object to it under the name "GTMINI". initViews takes the URL from the launch intent, builds and
 * configures the view, writes the auth token as a cookie, registers the bridge and then loads the
 * page with auth headers. File inputs on the page go through onShowFileChooser, which keeps the
 * page's callback in filePathCallback; the camera, the album or the system picker then reports
 * back to onActivityResult under request code 1002 or 1003. Every path must hand that callback one
 * value and then clear it. jsApi gets the activity on window attach, loses it on detach, is told
 * of restarts and has its callbacks cleared on destroy.
 */
package com.quaneno.oa.lib.common.ui.web.gtmini

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.quaneno.oa.lib.common.R
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.image.AlbumImageEngine
import com.quaneno.oa.lib.common.ui.web.BaseWebView
import com.quaneno.oa.lib.common.ui.web.FileDialog
import com.quaneno.oa.lib.common.ui.web.jsbridge.JsApi.GtMiniApi
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.protocol.ServiceRouter
import com.quaneno.oa.lib.protocol.router.IOaService
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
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

class GtMiniWebActivity : BaseActivity() {

    companion object {
        /**
         * Returns without starting anything when url is null or empty. A null pageData is sent as
         * "", so the started activity reads an empty string rather than null.
         */
        fun start(context: Context, url: String?, pageData: String?) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, GtMiniWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("pageData", pageData ?: "")
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in initViews, and onBackPressed, onRestart and onDestroy use it, so they
     * depend on initViews having run.
     */
    lateinit var webView: BaseWebView
    private var url: String? = null
    private var title: String? = null
    /**
     * Set when the page opens a file input and answered once, by onCancel or onActivityResult. It
     * is nulled right after it receives a value, so a later result cannot answer it twice.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Passed to jsApi.notifyPageShow on every onRestart; it changes only through setExtra.
     */
    private var extra: Any? = null

    private val jsApi = GtMiniApi()

    override fun getLayoutId(): Int {
        return R.layout.common_activity_gtmini_web
    }

    override fun getPageName(): String {
        return "gtmini " + url
    }

    private fun useHardwareAcceleration(): Boolean {
        return true
    }

    /**
     * The title bar is set up first because setTitle looks up title_view. Cookies are written and
     * the bridge is registered before loadWithAuth, so both are in place when the first request
     * goes out.
     */
    override fun initViews() {
        initTitleBar()
        val uri = getIntent().data
        // A launch with a data URI wins over the "url" extra; the URL is taken from the whole URI
        // string by CommonUtils.extractUrlParam.
        if (uri != null) {
            val toString = uri.toString()
            url = CommonUtils.extractUrlParam(toString)
        } else {
            url = getIntent().getStringExtra("url")
        }

        jsApi.setPageData(getIntent().getStringExtra("pageData"))

        // title is still null at this point; the page title comes later through onReceivedTitle.
        setTitle(title)
        webView = BaseWebView(this)
        // -1 is MATCH_PARENT, so the view fills the container in both directions.
        webView.setLayoutParams(LinearLayout.LayoutParams(-1, -1))
        if (webView.x5WebViewExtension != null) {
            webView.x5WebViewExtension.setScrollBarFadingEnabled(false)
        }
        webView.setWebChromeClient(createChromeClient())
        webView.setWebViewClient(createWebViewClient())
        // Keeps the default agent and adds the app's suffix after one space, giving "<default>
        // <suffix>".
        val defaultUserAgent = webView.getSettings().getUserAgentString()
        webView.getSettings()
            .setUserAgentString(defaultUserAgent + " " + CommonUtils.getUserAgent())
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimeType: String?,
                contentLength: Long
            ) {
                // Downloads are handed to the routed IOaService together with the cookie stored
                // for the download URL. When no service is found under "/oa/service", the download
                // is dropped.
                val oaService = ServiceRouter.getService("/oa/service") as IOaService?
                val cookie = CookieManager.getInstance().getCookie(url)
                if (oaService != null) {
                    oaService.downloadFile(this@GtMiniWebActivity, url, cookie)
                }
            }
        })
        val webContainer = findViewById<LinearLayout>(R.id.web_container)
        webContainer.addView(webView)
        loadUrlWithCookies()
        initJsBridge()
        loadWithAuth(url)
    }

    /**
     * The same token goes out under both "token" and "Authorization". loadUrl headers apply only
     * to this request, so later navigations rely on the cookie written by loadUrlWithCookies.
     */
    private fun loadWithAuth(targetUrl: String?) {
        val header = HashMap<String, String>()
        val authManager = AuthManager.getInstance()
        header["token"] = authManager.token
        header["Authorization"] = authManager.token
        webView.loadUrl(targetUrl, header)
    }

    private fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            /**
             * 0 means no page load is being tracked yet.
             */
            private var lastProgress = 0
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // Opens no new window. The link target is taken from the hit test extra and loaded
                // in this same webView, and false is returned so the WebView creates no window.
                if (view == null) {
                    return false
                }
                val result = view.getHitTestResult()
                val data = result.getExtra()
                if (data != null) {
                    webView.loadUrl(data)
                }
                return false
            }

            /**
             * Example: progress 10 shows the loading view and stores 10; 60 only stores 60, so
             * loading is not shown again; 100 hides it and resets to 0 for the next load.
             */
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (lastProgress == 0 && newProgress != 100) {
                    showLoading(true)
                    lastProgress = newProgress
                } else if (newProgress == 100) {
                    hideLoading()
                    lastProgress = 0
                } else {
                    lastProgress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView?, newTitle: String?) {
                title = newTitle
                setTitle(title)
            }

            /**
             * Returning true means the activity now owns callback and must answer it on every
             * path.
             */
            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                params: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Mode 1 is the multiple-file mode; openEasyPhotos turns it into a limit of 100
                // items instead of 1.
                val mode = params?.mode
                filePathCallback = callback
                val fileDialog = FileDialog(this@GtMiniWebActivity)
                fileDialog.setListener(object : FileDialog.OnFileDialogListener {
                    override fun onFileSelected() {
                        startFileChooser(params?.acceptTypes)
                    }

                    override fun onCameraSelected() {
                        // The camera result comes back under 1002, the same code as the album, and
                        // is handled there.
                        val builder = EasyPhotos.createCamera(this@GtMiniWebActivity)
                        builder.setFileProviderAuthority("com.quaneno.oa.fileProvider")
                        builder.start(1002)
                    }

                    // Answers null so the page's file input is released when the dialog is
                    // dismissed.
                    override fun onCancel() {
                        if (filePathCallback != null) {
                            filePathCallback!!.onReceiveValue(null)
                            filePathCallback = null
                        }
                    }

                    override fun onMediaSelected(includeImage: Boolean, includeVideo: Boolean) {
                        openEasyPhotos(mode == 1, includeImage, includeVideo)
                    }
                })
                fileDialog.showForMimeTypes(params?.acceptTypes)
                return true
            }
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Hides loading here as well as at progress 100, whichever comes first.
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(
                view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, response)
            }

            /**
             * Any certificate error cancels the load, so pages with such errors are not shown.
             */
            override fun onReceivedSslError(
                view: WebView?, sslErrorHandler: SslErrorHandler, error: SslError?
            ) {
                sslErrorHandler.cancel()
                super.onReceivedSslError(view, sslErrorHandler, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(
                webView: WebView, webResourceRequest: WebResourceRequest, webResourceError: WebResourceError
            ) {
                super.onReceivedError(webView, webResourceRequest, webResourceError)
            }

            override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest)
            }
        }
    }

    /**
     * A constant true, so setDebugEnabled always gets true.
     */
    private fun isJsDebug(): Boolean {
        return true
    }

    private fun initJsBridge() {
        webView.setDebugEnabled(isJsDebug())
        // Page scripts reach jsApi under the "GTMINI" namespace.
        webView.addJavascriptObject(jsApi, "GTMINI")
    }

    private fun initTitleBar() {
        // The close button is as wide as the title bar is tall and fills its height. A tap asks
        // ActivityStackManager to finish activities of this class, which differs from back, which
        // only finishes this one.
        val closeBtn = ImageView(this)
        closeBtn.setImageResource(R.drawable.common_gtmini_close)
        closeBtn.setColorFilter(resources.getColor(R.color.common_theme_first))
        closeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        val padding = resources.getDimensionPixelSize(R.dimen.dp12)
        closeBtn.setPadding(padding, padding, padding, padding)
        closeBtn.setLayoutParams(
            LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(
                    R.dimen.common_titlebar_height
                ), -1
            )
        )
        closeBtn.setOnClickListener {
            ActivityStackManager.getInstance().finishActivitiesOf(GtMiniWebActivity::class.java)
        }
        val titleBar = findViewById<CommonTitleBar>(R.id.title_view)
        titleBar.addEndView(closeBtn)
    }

    fun getUrl(): String? {
        return url
    }

    private fun loadUrlWithCookies() {
        // Only http and https URLs get the cookie. Any other scheme, or a null url, skips it.
        val url = this.url ?: return
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val dataMap = HashMap<String, String>()
            val authManager = AuthManager.getInstance()
            val token = authManager.token
            dataMap["token"] = token
            syncCookies(this, url, dataMap)
        }
    }

    /**
     * Session cookies are removed before the new ones are set, so earlier session values do not
     * stay next to the new token. Each map entry becomes one "key=value" cookie for url, and sync
     * then flushes the store.
     */
    private fun syncCookies(context: Context, url: String, dataMap: HashMap<String, String>) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeSessionCookie()
        for ((key, value) in dataMap) {
            cookieManager.setCookie(url, "$key=$value")
        }
        CookieSyncManager.getInstance().sync()
    }

    /**
     * Looks up the title bar on every call instead of keeping a reference.
     */
    fun setTitle(title: String?) {
        val titleBar = findViewById<CommonTitleBar>(R.id.title_view)
        titleBar.setTitle(title)
    }

    override fun onRestart() {
        super.onRestart()
        // Runs when the activity comes back from being stopped, for example after another screen
        // closes, and passes the last value given to setExtra.
        jsApi.notifyPageShow(webView, extra)
    }

    /**
     * Back first walks the page history. When there is none, jsApi.handleBack may consume it, and
     * only if it does not does the activity finish.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            if (jsApi.handleBack()) {
                // handled
            } else {
                finish()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Window flags and format are set before super.onCreate, so the window is configured
        // before any content is created.
        if (useHardwareAcceleration()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        window.setFormat(PixelFormat.TRANSLUCENT)
        super.onCreate(bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 2001 returns contacts to jsApi only when the result is OK; a missing intent delivers an
        // empty ContactSelectResult.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            var result = ContactSelectResult()
            if (intent != null) {
                result = intent.getSerializableExtra("result") as ContactSelectResult
            }
            jsApi.onContactSelected(result)
            return
        }
        // Media from the EasyPhotos camera or album. Every branch below clears filePathCallback
        // before returning.
        if (requestCode == 1002) {
            if (this.filePathCallback == null) {
                return
            }
            if (intent == null || resultCode != RESULT_OK) {
                if (this.filePathCallback != null) {
                    this.filePathCallback!!.onReceiveValue(null)
                    this.filePathCallback = null
                }
                return
            }
            val resultPhotos = intent.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
            val isOriginal = intent.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false)
            // Example: three picked photos become an array of three URIs. An empty or missing list
            // falls through to a null answer.
            if (resultPhotos != null && resultPhotos.size != 0) {
                if (this.filePathCallback != null) {
                    val uriList = ArrayList<Uri>()
                    for (i in 0 until resultPhotos.size) {
                        uriList.add(resultPhotos[i].uri)
                    }
                    this.filePathCallback!!.onReceiveValue(uriList.toTypedArray())
                    this.filePathCallback = null
                }
                return
            }
            if (this.filePathCallback != null) {
                this.filePathCallback!!.onReceiveValue(null)
                this.filePathCallback = null
            }
        } else if (requestCode == 1003) {
            // Results from the system picker launched by startFileChooser.
            if (this.filePathCallback == null) return
            if (intent != null && resultCode == RESULT_OK) {
                val data = intent.data
                if (this.filePathCallback != null) {
                    // 处理文件选择结果根据是否支持多选
                    val uriList = ArrayList<Uri>()
                    val dataString = intent.dataString
                    // A single pick arrives in dataString and takes precedence over clipData,
                    // which holds a multi-pick. If both are absent, an empty array is sent rather
                    // than null.
                    if (!TextUtils.isEmpty(dataString)) {
                        uriList.add(Uri.parse(dataString))
                    } else {
                        val clipData: ClipData? =
                            intent.clipData // 获取多选结果
                        if (clipData != null) {
                            var i = 0
                            val itemCount = clipData.itemCount
                            while (i < itemCount) {
                                val uri = clipData.getItemAt(i).uri
                                uriList.add(uri)
                                i++
                            }
                        }
                    }
                    this.filePathCallback!!.onReceiveValue(uriList.toTypedArray())
                    this.filePathCallback = null
                }
            } else {
                if (this.filePathCallback != null) {
                    this.filePathCallback!!.onReceiveValue(null)
                    this.filePathCallback = null
                }
            }
        }
    }

    override fun onDestroy() {
        // Loading is stopped and children removed before destroy, and jsApi callbacks are cleared
        // before super.onDestroy.
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
        jsApi.clearCallbacks()
        super.onDestroy()
    }

    private fun openEasyPhotos(multiple: Boolean, includeImage: Boolean, includeVideo: Boolean) {
        // multiple true allows up to 100 items, false allows 1. The image branch also lists videos
        // when includeVideo is true; the video branch shows videos only. With both flags false,
        // nothing is launched.
        val count = if (multiple) 100 else 1
        if (includeImage) {
            val builder = EasyPhotos.createAlbum(
                this,
                true,
                AlbumImageEngine.getInstance()
            )
            builder.setFileProviderAuthority("com.quaneno.oa.fileProvider")
            builder.c(false)
            builder.setCount(count)
            builder.setVideo(includeVideo)
            builder.b(true)
            builder.a(false)
            builder.start(1002)
        } else if (includeVideo) {
            val builder = EasyPhotos.createAlbum(this, true, AlbumImageEngine.getInstance())
            builder.setFileProviderAuthority("com.quaneno.oa.fileProvider")
            builder.c(false)
            builder.onlyVideo()
            builder.setVideoCount(count)
            builder.setVideo(includeVideo)
            builder.a(false)
            builder.start(1002)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // jsApi holds the activity only while the window is attached; onDetachedFromWindow
        // releases it.
        jsApi.setActivity(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        jsApi.releaseActivity()
    }

    private fun startFileChooser(acceptTypes: Array<String?>?) {
        // 创建 Intent 使用 ACTION_GET_CONTENT
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // 支持所有类型的文件，或者指定具体类型，如 "image/*" 或 "video/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("*/*") // 你可以根据需求设置文件类型
        // 如果 acceptTypes 不为空，可以根据 MIME 类型来设置
        if (acceptTypes != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
        }
        // 启动文件选择器
        startActivityForResult(Intent.createChooser(intent, "选择文件"), 1003)
    }

    /**
     * Stored for the next onRestart, when it goes to jsApi.notifyPageShow.
     */
    fun setExtra(extra: Any?) {
        this.extra = extra
    }

}
