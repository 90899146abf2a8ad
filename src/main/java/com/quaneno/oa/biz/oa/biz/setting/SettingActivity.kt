/*
 * Settings screen with public click handlers that take a View; they open About or Language, clear
 * caches or show a share dialog. While the screen exists it observes the "oa_language_changed" bus
 * channel and recreates itself on any post, so a language picked in LanguageActivity shows here at
 * once.
 */
package com.quaneno.oa.biz.oa.biz.setting

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.protocol.bus.EventBus
import java.io.File

class SettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.oa_activity_setting
    }

    override fun getViewModel(): SettingViewModel {
        return ViewModelProviders.of(this).get(SettingViewModel::class.java)
    }

    override fun getPageName(): String {
        return "系统设置"
    }

    /**
     * A null state returns before super.onEvent. Of the codes, only 17 is handled: it hides
     * loading and shows the state's message.
     */
    override fun onEvent(code: ActionState?) {
        if(code == null ) return
        super.onEvent(code)
        when (code.code) {
            17 -> {
                hideLoading()
                ToastUtils.show(code.message)
            }
        }
    }

    companion object Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created on the first share tap and reused afterwards, so its content and pending-save flag
     * are set only once.
     */
    private var shareDialog: ShareDialog? = null

    private var shareFlag: Boolean = true

    override fun initViews() {

        // observeForever is not bound to the lifecycle, so the matching removeObserver in
        // onDestroy is what detaches it. recreate destroys this instance, which drops its
        // observer, and the new instance registers its own.
        EventBus.with("oa_language_changed", Boolean::class.java).observeForever(languageObserver)
    }

    private val languageObserver = object : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            recreate()
        }
    }

    fun onAboutClick(view: View) {
        AboutActivity.launch(this)
    }

    fun onClearCacheClick(view: View) {
        val dialog = CommonDialog(this)
        dialog.setMessage(resources.getString(R.string.oa_clear_cache) + "？")
        // After confirmation the WebView cache is cleared on the calling thread and the rest on a
        // new thread. The toast appears right away, before that thread finishes.
        dialog.setConfirmButton(resources.getString(R.string.oa_confirm), View.OnClickListener {
                // 清除webview的缓存
            CommonUtils.clearWebViewCache(this)
            Thread(Runnable {
                ImageLoaderFactory.getInstance().clearCache(this)
                // Skipped if external cache storage is unavailable, since externalCacheDir is then
                // null.
                val dir = externalCacheDir?.absolutePath?.let { File(it) }
                if (dir != null && dir.exists()) {
                    dir.deleteRecursively()
                }

                CommonUtils.clearCookies(this)

            }).start()
            ToastUtils.show(R.string.oa_clear_over)
        })
        dialog.show()
    }

    fun onShareClick(view: View) {
        if (shareDialog == null) {
            shareDialog = ShareDialog(this)
            shareDialog!!.setPendingSave(shareFlag)
            shareDialog!!.setShareContent(
                "指真OA\n让工作更专注",
                "https://m.app.example/download",
                "跟我一起加入指真吧！共同开启移动办公室时代"
            )
        }
        shareDialog!!.show()
    }

    override fun onDestroy() {
        EventBus.with("oa_language_changed", Boolean::class.java).removeObserver(languageObserver)
        super.onDestroy()
    }

    fun onLanguageClick(view: View) {
        LanguageActivity.launch(this)
    }
}
