/*
 * Downloads an archive from the given URL into the app's external cache, extracts it, and lets the
 * user browse the extracted files as a list, opening previewable files in AttachmentActivity. The
 * archive goes into a folder keyed by CacheKeyUtils.keyOf(url). It is extracted into a sibling
 * folder, and that folder's path is stored in AppCache prefs under dirPrefix + cacheKey, so a
 * later launch can reuse it instead of downloading again. Folder navigation keeps currentDir as
 * the shown folder and dirStack as the parents left behind, and back presses walk up that stack.
 * When a newsId is passed, the view model loads the news detail and may show a confirm-signed bar.
 */
package com.quaneno.oa.biz.oa.biz.news.zip

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.NewsDetail
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentActivity
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentViewModel
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.ZipUtils
import com.quaneno.oa.lib.core.cache.CacheKeyUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.core.net.DownloadManager
import com.quaneno.oa.lib.core.net.HttpClient.Callback2
import com.quaneno.oa.lib.core.storage.FileUtils2
import java.io.File
import java.io.InputStream
import java.util.HashMap
import java.util.Stack
import okhttp3.Call

class ZIPActivity : BaseActivity() {

    /**
     * Backs the file list. It is created in initList, and the !! uses later assume initList has
     * already run.
     */
    private var adapter: FileAdapter? = null
    private var url: String? = null
    private var fileName: String? = null
    private var newsId: String? = null
    private var localPath: String? = null
    private var cacheKey: String? = null
    private var currentDir: File? = null
    /**
     * dirPrefix and zipPrefix are joined with cacheKey to form two prefs keys: one for the
     * extracted folder path and one for the downloaded archive's file name.
     */
    private val dirPrefix = "dir_"
    private val zipPrefix = "zip_"
    /**
     * Holds the parent folders of currentDir, with the nearest parent on top. loadDirectory pushes
     * onto it and popDirectory pops from it.
     */
    private val dirStack = Stack<File>()

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_zip
    }

    /**
     * The arguments must be read first, because initList, the detail load and initAfterCreate all
     * depend on url, cacheKey or newsId being set. An empty or missing newsId skips the detail
     * request.
     */
    override fun initViews() {
        initArguments()
        initList()
        observeViewModel()
        if (!TextUtils.isEmpty(newsId)) {
            viewModel.loadDetail(newsId)
        }
    }

    /**
     * Relies on cacheKey being set by initArguments, otherwise the !! throws. A stored folder is
     * listed directly. A stored single file is opened for preview if its name is previewable, and
     * the activity then finishes. Any other case, including a stale path that no longer exists,
     * falls through to a fresh download.
     */
    override fun initAfterCreate() {
        // Reuse a previously extracted archive if it is still on disk
        val prefs = AppCache.getInstance().prefs
        val dir = prefs[String::class.java, dirPrefix + cacheKey!!]
        if (!TextUtils.isEmpty(dir)) {
            val file = File(dir)
            if (file.exists()) {
                if (file.isDirectory) {
                    loadDirectory(file)
                    return
                }

                val name = file.getName()
                if (CommonUtils.isPreviewable(name)) {
                    AttachmentActivity.start(
                            this,
                            dir,
                            getResources().getString(R.string.oa_file_preview),
                            "",
                            FileUtils2.getExtension(name)
                    )
                    finish()
                    return
                }
            }
        }

        downloadFile(url, localPath)
    }

    private fun initContentView() {
        val content = findViewById<RelativeLayout>(R.id.rl_loading)
        content.visibility = View.GONE
        ImageLoaderFactory.getInstance()
                .newRequest()
                .clearImage(this, findViewById(R.id.iv_loading))
    }

    /**
     * Example: if keyOf(url) gives "k", the archive is saved under <externalCacheDir>/k. Missing
     * extras come back as null.
     */
    private fun initArguments() {
        url = intent.getStringExtra("url")
        fileName = intent.getStringExtra("fileName")
        newsId = intent.getStringExtra("newsId")
        cacheKey = CacheKeyUtils.keyOf(url)
        // Throws if externalCacheDir is null, for example when shared storage is unavailable.
        localPath = externalCacheDir!!.absolutePath + File.separator + cacheKey
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.rv_files).layoutManager = LinearLayoutManager(this)
        adapter = FileAdapter(this)
        findViewById<RecyclerView>(R.id.rv_files).adapter = adapter

        findViewById<RecyclerView>(R.id.rv_files).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .margin(resources.getDimensionPixelSize(R.dimen.dp20), 0)
                        .size(resources.getDimensionPixelSize(R.dimen.common_divider))
                        .color(resources.getColor(R.color.oa_divider))
                        .build()
        )

        // The order of checks matters. A name ending in ".zip" only shows a toast, because nested
        // archives are not extracted, even when the entry is a folder. Folders are opened next.
        // Other files open only if CommonUtils.isPreviewable accepts the name, otherwise the tap
        // does nothing.
        adapter!!.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val file = adapter!!.getItem(position) as File
                val name = file.name

                if (name.endsWith(".zip")) {
                    ToastUtils.show("不支持二次解压")
                    return
                }

                if (file.isDirectory) {
                    loadDirectory(file)
                    return
                }

                if (CommonUtils.isPreviewable(file.name)) {
                    AttachmentActivity.start(
                            this@ZIPActivity,
                            file.absolutePath,
                            resources.getString(R.string.oa_file_preview),
                            "",
                            FileUtils2.getExtension(file.name)
                    )
                }
            }
        })
    }

    private fun observeViewModel() {
        // The confirm bar appears only for a detail that requires signing and is not yet signed.
        // Its confirm button calls deleteAttachment with the same newsId.
        viewModel.detail.observe(this, Observer { detail: NewsDetail? ->
            if (detail != null && detail.isNeedSign && !detail.isSigned) {
                findViewById<View>(R.id.layout_confirm_signed).visibility = View.VISIBLE
                findViewById<View>(R.id.layout_confirm_signed)
                        .findViewById<TextView>(R.id.tv_confirm)
                        .setOnClickListener { viewModel.deleteAttachment(newsId) }
            }
        })

        // Hides the bar and shows the success toast whatever Boolean value arrives.
        viewModel.deleteResult.observe(this, Observer { success: Boolean? ->
            findViewById<View>(R.id.layout_confirm_signed).visibility = View.GONE
            ToastUtils.show(R.string.common_sign_success)
        })
    }

    /**
     * Tapping the error image reruns initAfterCreate. That checks the stored folder again and
     * otherwise starts a new download.
     */
    private fun showError() {
        findViewById<ImageView>(R.id.iv_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_error).setOnClickListener { view: View? -> initAfterCreate() }
        ToastUtils.show("文件预览失败")
    }

    override fun getPageName(): String {
        return "附件列表"
    }

    /**
     * Example: from the root R, open A and then B, which pushes R and then A. The first back shows
     * A, the second shows R, and the third, with the stack empty, leaves the activity.
     */
    override fun onBackPressed() {
        val stack = dirStack
        if (stack.empty()) {
            super.onBackPressed()
        } else {
            popDirectory()
        }
    }

    /**
     * Unlike loadDirectory, this does not push the folder being left, so going back never adds
     * entries to the stack.
     */
    private fun popDirectory() {
        val stack = dirStack
        if (stack.empty()) {
            finish()
        } else {
            val dir = stack.pop()
            adapter!!.setItems(listOf(*dir.listFiles()))
            currentDir = dir
            updateTitleBar()
        }
    }

    /**
     * Null events are dropped before the base class sees them. Codes 13 and 16 show and hide the
     * default loading view. Code 17 also shows the event's message.
     */
    override fun onEvent(state: ActionState?) {
        if (state == null) return

        super.onEvent(state)

        when (state.code) {
            13 -> showDefaultLoading()

            16 -> hideLoading()

            17 -> {
                ToastUtils.show(state.message)
                hideLoading()
            }

            else -> {}
        }
    }

    /**
     * The previous currentDir is pushed only when it is not null, so the first folder shown
     * becomes the bottom level and back from it exits. The empty view is shown when the folder has
     * no entries.
     */
    private fun loadDirectory(dir: File) {
        adapter!!.setItems(listOf(*dir.listFiles()))
        val stack = currentDir
        if (stack != null) {
            dirStack.push(stack)
        }
        currentDir = dir
        updateTitleBar()

        if (adapter!!.items == null || adapter!!.items.size == 0) {
            EmptyViewHelper.showEmptyView(this, adapter!!)
        }
    }

    private fun updateTitleBar() {
        val stack = dirStack
        // The title-bar close button is visible only while there is a parent level to return to.
        if (stack != null && !stack.empty()) {
            findViewById<CommonTitleBar>(R.id.title_bar).showCloseButton()
        } else {
            findViewById<CommonTitleBar>(R.id.title_bar).hideCloseButton()
        }
    }

    /**
     * Shows the loading overlay with an animated drawable. initContentView hides it again once a
     * result arrives.
     */
    private fun showLoading() {
        findViewById<RelativeLayout>(R.id.rl_loading).visibility = View.VISIBLE
        val request = ImageLoaderFactory.getInstance().newRequest()
        request.setModel(R.drawable.oa_loading)
        request.displayInActivity(
                this,
                findViewById(R.id.iv_loading)
        )
        findViewById<TextView>(R.id.tv_loading).setText(R.string.common_loading)
    }

    private fun downloadFile(url: String?, localDir: String?) {
        showLoading()

        // The download carries the current auth token as the Authorization header.
        val headers = HashMap<String, String>()
        headers["Authorization"] = AuthManager.getInstance().token
        DownloadManager.getInstance().download(
            url,
            headers,
            localDir,
            fileName,
            false,
            object : Callback2 {
                override fun onSuccess(targetFileName: String) {
                    // Returns early if the activity is finishing, so nothing is stored or
                    // extracted for a closed page.
                    if (isFinishing) return

                    AppCache.getInstance().prefs.put(zipPrefix + cacheKey!!, targetFileName)

                    // Example: localDir <cache>/k and targetFileName "docs.zip" give srcZip
                    // <cache>/k/docs.zip. The extraction folder is <cache>/k plus
                    // FileUtils2.stripExtension("docs.zip").
                    try {
                        val currentDir = localDir + File.separator + FileUtils2.stripExtension(targetFileName)
                        val srcZip = localDir + File.separator + targetFileName
                        ZipUtils.unzip(srcZip, currentDir)
                        // The folder path is saved only after unzip returns, so a failed
                        // extraction never leaves a path that initAfterCreate would reuse.
                        AppCache.getInstance().prefs.put(dirPrefix + cacheKey!!, currentDir)

                        runOnUiThread(Runnable {
                            // isFinishing is checked again on the UI thread, because the activity
                            // may have closed while the archive was being extracted.
                            if (isFinishing) return@Runnable

                            initContentView()
                            loadDirectory(File(currentDir))
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()

                        // Both the partial extraction folder and the downloaded archive are
                        // removed, so the next attempt starts from nothing.
                        var filePath = localDir + File.separator + FileUtils2.stripExtension(targetFileName)
                        FileUtils2.deleteRecursively(filePath)

                        filePath = localDir + File.separator + targetFileName
                        FileUtils2.deleteRecursively(filePath)

                        runOnUiThread(Runnable { showError() })
                    }
                }

                // Reports true when the target already exists as a regular file under localDir.
                override fun shouldRetry(targetFileName: String): Boolean {
                    val file = File(localDir + File.separator + targetFileName)
                    return file.exists() && file.isFile
                }

                override fun onFailure(call: Call?, e: Exception?, errorMessage: String?) {
                    if (isFinishing) return

                    // Deletes using the requested fileName, not the target name that
                    // DownloadManager would report.
                    FileUtils2.deleteRecursively(localDir + File.separator + fileName)

                    runOnUiThread(Runnable {
                        if (isFinishing) return@Runnable

                        initContentView()
                        showError()
                    })
                }

                override fun onStream(inputStream: InputStream) {
                }

                override fun onProgress(progress: Int) {
                }
            })
    }

    /**
     * ViewModelProviders returns the same AttachmentViewModel for this activity each time it is
     * called.
     */
    override fun getViewModel(): AttachmentViewModel
        = ViewModelProviders.of(this).get(AttachmentViewModel::class.java)

    companion object {
        fun start(context: Context, url: String, fileName: String) {
            // Passes an empty newsId, which initViews treats as having no news, so no detail is
            // loaded.
            ZIPActivity.startWithNews(context, url, fileName, "")
        }

        // A null url starts nothing. A null fileName or newsId leaves that extra unset, so
        // initArguments reads it back as null.
        fun startWithNews(context: Context, url: String?, fileName: String?, newsId: String?) {
            if (url == null) {
                return
            }
            val intent = Intent(context, ZIPActivity::class.java)
            if (fileName != null) {
                intent.putExtra("fileName", fileName)
            }
            if (newsId != null) {
                intent.putExtra("newsId", newsId)
            }
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
