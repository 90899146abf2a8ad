/*
 * Shows a document inside the app, either from a local path or from an http(s) URL that is first
 * downloaded into the external cache. The saved path is remembered in AppCache prefs under a key
 * derived from the URL. openLocalFile chooses how to display the file: the X5 TbsReaderView when
 * allowed, the bridge web view for images, or, for office and PDF extensions, an upload to a
 * preview endpoint whose returned URL is then loaded in the web view. When a newsId is supplied,
 * the view model's detail can show a sign confirmation bar, and a delete result hides it again.
 * initViews must fill the lateinit fields through initContentView before loadDocument reads them.
 */
package com.quaneno.oa.biz.oa.biz.news.attachment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import anet.channel.util.StringUtils

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.OaApi
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult
import com.quaneno.oa.biz.oa.api.bean.NewsDetail
import com.quaneno.oa.biz.oa.api.config.ServerUrls
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.api.ApiRequest
import com.quaneno.oa.lib.common.api.DefaultResponse
import com.quaneno.oa.lib.common.api.JsonResponseCallback
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.web.BaseWebView
import com.quaneno.oa.lib.common.ui.web.jsbridge.DsBridgeWebView
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.core.cache.CacheKeyUtils
import com.quaneno.oa.lib.core.net.DownloadManager
import com.quaneno.oa.lib.core.net.HttpClient.Callback2
import com.quaneno.oa.lib.core.storage.FileUtils2
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsReaderView
import com.tencent.smtt.sdk.WebView

import okhttp3.Call

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * The window is marked FLAG_SECURE in initViews. The watermark view is hidden or shown depending
 * on whether the opened path or preview target contains "pdf".
 */
class AttachmentActivity : BaseActivity() {

    /**
     * Every overload ends in the six-argument start, which turns each null into "". This is why
     * initContentView can assign the extras straight into non-null lateinit fields.
     */
    companion object AttachmentLauncher {
        fun start(context: Context, url: String?, title: String?, cookie: String?, type: String?) {
            start(context, url, title, "", cookie, type)
        }

        fun start(
            context: Context,
            url: String?,
            title: String?,
            newsId: String?,
            cookie: String?,
            type: String?
        ) {
            // Strips one leading dot, so ".docx" becomes "docx". downloadAndOpen later prepends
            // its own "." when it renames an extensionless download.
            var fileType = type
            if (!TextUtils.isEmpty(fileType))
                if (fileType!!.startsWith(".")) {
                    fileType = fileType.substring(1)
                }

            val intent = Intent(context, AttachmentActivity::class.java)
            intent.putExtra("url", if (url == null) "" else url)
            intent.putExtra("title", if (title == null) "" else title)
            intent.putExtra("cookie", if (cookie == null) "" else cookie)
            intent.putExtra("newsId", if (newsId == null) "" else newsId)
            intent.putExtra("type", if (fileType == null) "" else fileType)
            context.startActivity(intent)
        }

        fun start(context: Context, url: String?, title: String?) {
            start(context, url, title, "", "")
        }

        fun start(context: Context, url: String?, title: String?, cookie: String?) {
            start(context, url, title, cookie, "")
        }
    }

    /**
     * These are assigned only in initContentView. getPageName reads mTitle, so it is valid only
     * after initViews has run.
     */
    private lateinit var mUrl: String
    private lateinit var mTitle: String
    private lateinit var mCookie: String
    private var readerView: TbsReaderView? = null
    /**
     * An empty newsId skips loading the detail and disables the sign confirmation. An empty type
     * makes the download path sniff the file header instead.
     */
    private var newsId = ""
    private var type = ""
    /**
     * Becomes true after the first successful preview URL, so later preview errors no longer
     * replace the shown page with the error text.
     */
    private var previewReady = false

    private fun initContentView() {
        mUrl = intent.getStringExtra("url")
        mTitle = intent.getStringExtra("title")
        mCookie = intent.getStringExtra("cookie")
        newsId = intent.getStringExtra("newsId")
        type = intent.getStringExtra("type")
        val titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        titleBar.setTitle(mTitle)
    }

    private fun observeViewModel() {
        // The confirmation bar appears only when the detail needs a signature that is not yet
        // given. Its confirm button calls deleteAttachment with newsId and does nothing while
        // newsId is empty.
        viewModel.detail.observe(this, object : Observer<NewsDetail> {
            override fun onChanged(t: NewsDetail?) {
                t?.let {
                    if (it.isNeedSign && !it.isSigned) {
                        val view = findViewById<View>(R.id.layout_confirm_signed)
                        view.visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_confirm)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    if (TextUtils.isEmpty(newsId))
                                        return
                                    viewModel.deleteAttachment(newsId)
                                }
                            })
                    }
                }
            }
        })
        // Reacts to every emission whatever its value, hiding the bar and showing the sign success
        // toast.
        viewModel.deleteResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                val view = findViewById<View>(R.id.layout_confirm_signed)
                view.visibility = View.GONE
                ToastUtils.showToast(R.string.common_sign_success)
            }
        })
    }

    private fun loadDocument() {
        hideLoading()
        if (!TextUtils.isEmpty(mUrl)) {
            if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
                downloadAndOpen(mUrl)
            } else {
                openLocalFile(mUrl)
            }
        } else {
            findViewById<TextView>(R.id.tv_error).setText(R.string.oa_address_empty)
            findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
        }
    }

    /**
     * Wrapped in runOnUiThread because it is also reached from network callbacks.
     */
    private fun showOpenError(){
        runOnUiThread {
            hideLoading()
            if(null != readerView) {
                readerView?.visibility = View.GONE
            }
            if(null != findViewById<BaseWebView>(R.id.base_Webview)) {
                findViewById<WebView>(R.id.base_Webview)?.visibility = View.GONE
            }
            findViewById<WaterMaskView>(R.id.watermask)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_error)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error)?.setText(R.string.oa_cant_open_resource)
        }
    }

    override fun getLayoutId(): Int = R.layout.oa_activity_attachment

    override fun getPageName(): String = mTitle

    override fun getViewModel(): AttachmentViewModel {
        return ViewModelProviders.of(this).get(AttachmentViewModel::class.java)
    }

    /**
     * FLAG_SECURE is set before any content is loaded.
     */
    override fun initViews() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        initContentView()
        observeViewModel()
        // The error text doubles as a retry button for both download and empty-address failures.
        findViewById<TextView>(R.id.tv_error).setOnClickListener {
            loadDocument()
        }
        if (!TextUtils.isEmpty(newsId))
            viewModel.loadDetail(newsId)
        UserDisplayUtil.applyUserWatermark(findViewById(R.id.watermask))
        // The reader view exists only when X5 is not disabled. openLocalFile repeats the same
        // check before dereferencing it with !!.
        if (!QbSdk.isX5DisabledSync(this)) {
            // reader callbacks are ignored
            readerView = TbsReaderView(this, TbsReaderView.ReaderCallback {
                    _, _, _ ->
                }
            )
            val root = findViewById<FrameLayout>(R.id.container)
            // Index 0 places the reader beneath the container's other children, so the error text
            // and watermark are drawn over it.
            root.addView(readerView, 0, LinearLayout.LayoutParams(-1, -1))
        }
        loadDocument()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the reader after the activity is torn down; it is a no-op when X5 was disabled and
        // no reader was created.
        readerView?.onStop()
    }

    private fun downloadAndOpen(url: String) {
        // target is used as a directory: the download lands at target/fileName, and prefs map the
        // URL's key to that full file path.
        val key = CacheKeyUtils.getCacheKey(url)
        val cacheDir = externalCacheDir
        val target = cacheDir!!.absolutePath + File.separator + key
        val cached = AppCache.getInstance().prefs[String::class.java, key]

        var cacheFile: File? = null
        // A cached path is reused only while the file still exists and its name has an extension.
        // Otherwise the prefs entry and the file are removed, and the download below runs again.
        if (!TextUtils.isEmpty(cached)) {
            cacheFile = File(cached)
            if (cacheFile.exists() && cacheFile.isFile) {
                var fileExtension = getFileExtension(cached)
                if (!TextUtils.isEmpty(fileExtension)) {
                    openLocalFile(cached)
                    if (cached!!.contains("pdf")){
                        findViewById<WaterMaskView>(R.id.watermask)?.visibility = View.GONE
                    }else{
                        findViewById<WaterMaskView>(R.id.watermask)?.visibility = View.VISIBLE
                    }
                    return
                } else {
                    AppCache.getInstance().prefs.remove(key)
                    cacheFile.delete()
                }

            }
        }
        
        showLoading(true)
        val headers = HashMap<String, String>()
        if (!url.contains("https://oss")) {
            headers["Authorization"] = AuthManager.getInstance().token
        }
        if (!TextUtils.isEmpty(mCookie)) {
            headers["Cookie"] = mCookie
        }
        DownloadManager.getInstance()
            .postForm(url, headers, target, null, false, object : Callback2 {
                override fun onProgress(progress: Int) {

                }

                override fun onSuccess(fileName: String) {
                    var savePath = fileName
                    // An extensionless download is renamed to carry one, taken from the launcher's
                    // type or else from the file header. For example, fileName "abc" with type
                    // "docx" becomes target/abc.docx and savePath "abc.docx". If renameTo fails,
                    // savePath stays "abc".
                    var fileExtension = FileUtils2.getExtension(fileName)
                    if (TextUtils.isEmpty(fileExtension)) {
                        val file1 = File(target + File.separator + fileName)
                        val fileType = if (type.length == 0) {
                            detectFileTypeFromHeader(target + File.separator + fileName)
                        } else {
                            type
                        }
                        val newFileName = "." + fileType
                        val file2 = File(target + File.separator + fileName + newFileName)
                        val renameTo = file1.renameTo(file2)
                        if (renameTo)
                            savePath = fileName + newFileName
                    }

                    val targetFile = target + File.separator + savePath
                    // Saved before opening, so the next launch with the same URL takes the cache
                    // branch above.
                    AppCache.getInstance().prefs.put(key, targetFile)
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            if (targetFile.contains("pdf")){
                                findViewById<WaterMaskView>(R.id.watermask)?.visibility = View.GONE
                            }else{
                                findViewById<WaterMaskView>(R.id.watermask)?.visibility = View.VISIBLE
                            }
                            openLocalFile(targetFile)
                            hideLoading()
                        }
                    })
                }

                override fun onStream(stream: InputStream) {

                }

                override fun shouldRetry(fileName: String): Boolean {
                    // Reports true when a regular file named fileName already exists under target.
                    val targetFile = target + File.separator + fileName
                    val cacheFile = File(targetFile)
                    val fileExists = cacheFile.exists() && cacheFile.isFile
                    return fileExists
                }

                override fun onFailure(call: Call?, e: Exception?, attemptsMade: String?) {
                    // Shows the retry message, and tapping it re-enters loadDocument.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            hideLoading()
                            findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_error)
                                .setText(R.string.oa_download_error_click_retry)
                        }
                    })

                }
            })
    }

    // Guesses the file type from the first four bytes of the file
    private fun detectFileTypeFromHeader(filePath: String): String {
        // header stays null if the file cannot be opened. A short read leaves the unread slots of
        // the four-byte array at zero.
        var inputStream: FileInputStream? = null
        var header: ByteArray? = null
        try {
            inputStream = FileInputStream(filePath)
            header = ByteArray(4)
            inputStream.read(header, 0, header.size)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        val headerHex = StringUtils.bytesToHexString(header)

        // The hex string is compared with the four listed values only. No match returns "", which
        // the caller still turns into a "." suffix.
        return when (headerHex) {
            "FFD8FFE0" -> "jpg"
            "89504E47" -> "png"
            "25504446" -> "pdf"
            "75736167" -> "txt"
            else -> ""
        }
    }


    private fun openLocalFile(filePath: String?) {
        // Guards against callbacks that arrive after the activity has started finishing.
        if (isFinishing) return
        hideLoading()
        val bundle = Bundle()
        bundle.putString("filePath", filePath)
        // TbsReaderView receives the file to show plus a scratch directory under external storage.
        bundle.putString(
            "tempPath",
            Environment.getExternalStorageDirectory().toString() + File.separator + "TbsReaderTemp"
        )
        val fileExtension = getFileExtension(filePath)

        val prefs = AppCache.getInstance().prefs
        val key = "preview_oss1"
        val value = prefs[String::class.java, key]
        // the X5 reader is only tried while no OSS preview is configured
        val canOpen = if (QbSdk.isX5DisabledSync(this) || !value.isNullOrEmpty()) {
            false
        } else {
            // preOpen reports whether the reader supports this extension. readerView is non-null
            // here because it was created under the same X5 check in initViews.
            readerView!!.preOpen(fileExtension, false)
        }
        if (canOpen) {
            findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            if(null != findViewById<BaseWebView>(R.id.base_Webview)) {
                findViewById<WebView>(R.id.base_Webview)?.visibility = View.GONE
            }
            readerView?.visibility = View.VISIBLE
            readerView?.openFile(bundle)
        } else if(CommonUtils.isImageFile(fileExtension)){
            findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            readerView?.visibility = View.GONE
            findViewById<WebView>(R.id.base_Webview).visibility = View.VISIBLE
            findViewById<DsBridgeWebView>(R.id.base_Webview).loadUrl("file://" + filePath!!)
        }else{
            // Only these extensions, compared in upper case, go to server preview, so
            // "report.Docx" qualifies as "DOCX". Any other extension ends in the open error.
            var extensions = arrayOf("PDF", "PPTX", "PPT", "DOC", "DOCX", "XLS","XLSX")
            if(!extensions.contains(fileExtension.toUpperCase())){
                showOpenError()
                return
            }
            val prefs = AppCache.getInstance().prefs
            // The same prefs also map a local file path to its earlier upload URL, which lets a
            // file that was already uploaded go straight to requestPreviewUrl.
            val value = prefs[String::class.java, filePath]
            if(!value.isNullOrEmpty()){
                requestPreviewUrl(value)
                return
            }
            showDefaultLoading()
            // On success the uploaded URL is cached under filePath before the preview is
            // requested. An empty URL or an upload error shows the open error.
            uploadFileForPreview(filePath!!,object :JsonResponseCallback<DefaultResponse<ImageUploadResult>, ImageUploadResult>(){
                override fun onError(i: Int, msg: String?) {
                    showOpenError()
                }

                override fun onSuccess(t: ImageUploadResult?) {
                    hideLoading()
                    val url = t?.url
                    if(url.isNullOrEmpty()){
                        showOpenError()
                    }else{
                        AppCache.getInstance().prefs.put(filePath,url)
                        requestPreviewUrl(url)
                    }
                }
            })
        }
    }

    /**
     * Passes "0" when the file string contains "pdf" and "1" otherwise. On success it hides the
     * watermark, error text and reader, and loads the returned URL in the web view on the UI
     * thread.
     */
    fun requestPreviewUrl(file:String){
        var de  = if (file.contains("pdf")){
            "0"
        }else{
            "1"
        }
        OaApi.getInstance().getPreviewUrl(file , de,object :JsonResponseCallback<DefaultResponse<String>, String>(){
            override fun onError(i: Int, msg: String?) {
                // Once a preview has loaded, later errors leave it on screen instead of switching
                // to the error text.
                if(!previewReady) {
                    showOpenError()
                }
            }

            override fun onSuccess(t: String?) {
                println("预览的url===="+t)
                previewReady = true
                runOnUiThread {
                    findViewById<WaterMaskView>(R.id.watermask)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                    readerView?.visibility = View.GONE
                    findViewById<BaseWebView>(R.id.base_Webview).visibility = View.VISIBLE
                    findViewById<DsBridgeWebView>(R.id.base_Webview).loadUrl(t)
                }
            }
        });
    }

    fun uploadFileForPreview(file:String,callback: JsonResponseCallback<DefaultResponse<ImageUploadResult>, ImageUploadResult>) {
        val token = AuthManager.getInstance().token
        val headers: MutableMap<String, String> = HashMap()
        headers["Authorization"] = token
        val params: MutableMap<String, String> = HashMap()
        val files: MutableMap<String, String> = HashMap()
        files[file] = file
        DownloadManager.getInstance().putForm(
            ApiRequest.joinUrl(ServerUrls.getApiUrl(), "/mb-gateway/oa-service-api/v1/app/attachmentToPreview"),
            headers,
            params,
            files,
            "*/*",
            callback
        )
    }

    private fun getFileExtension(filePath: String?): String {
        if (TextUtils.isEmpty(filePath)) {
            return ""
        }

        val lastDotIndex = filePath!!.lastIndexOf('.')
        if (lastDotIndex > -1) {
            var fileExtension = filePath.substring(lastDotIndex + 1)
            if (fileExtension.contains("?")) {
                val indexOf = fileExtension.indexOf("?")
                fileExtension = fileExtension.substring(0, indexOf)
            }
            return fileExtension
        }
        return ""

    }

    /**
     * Null states are ignored and the base class sees each state first. Then code 13 shows the
     * default loading, 16 hides it, and 17 toasts the state's message and hides the loading. Other
     * codes get no extra handling here.
     */
    override fun onEvent(state: ActionState?) {
        if (state == null) return
        super.onEvent(state)
        when (state.code) {
            13 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                ToastUtils.showToast(state.message)
                hideLoading()
            }
        }
    }
}
