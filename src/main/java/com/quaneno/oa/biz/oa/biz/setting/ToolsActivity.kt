/*
 * Serves a debug tools screen: when FeatureFlags.isLogEnabled() is true it shows the tokens, marks
 * the stored environment, toggles the preview preference and offers environment switching and a
 * direct login form. The envType field starts from AppConfig, follows the radio group and is read
 * only by the login button; the four environment buttons pass fixed values to switchEnv instead.
 * Results return through PersonalViewModel LiveData observed in initViews: a version value leads
 * to a toast or the browser, and any authInfo value opens HomeActivity.
 */
package com.quaneno.oa.biz.oa.biz.setting

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.biz.home.HomeActivity
import com.quaneno.oa.biz.oa.biz.home.PersonalViewModel
import com.quaneno.oa.biz.oa.biz.login.LoginActivity
import com.quaneno.oa.biz.oa.biz.qrcode.QrCodeActivity
import com.quaneno.oa.biz.oa.utils.DeviceUtil
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.config.AppConfig
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager
import com.quaneno.oa.lib.common.ui.web.WebActivity
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.util.FeatureFlags

class ToolsActivity : BaseActivity() {

    // 0：生产环境，1：预发环境，2：测试环境，3：开发环境
    var envType = AppConfig.getInstance().getEnvType()


    override fun getLayoutId(): Int
        = R.layout.oa_activity_tools

    /**
     * BaseActivity handles the event first; only code 17 gets more here, hiding the loading
     * indicator and showing the event's message as a toast.
     */
    override fun onEvent(event: ActionState) {
        super.onEvent(event)
        when (event.code) {
            17 -> {
                hideLoading()
                ToastUtils.show(event.message)
            }

            else -> {
            }
        }
    }

    /**
     * Only starts the request; the devVersion observer set up in initViews handles the answer. The
     * unused View parameter gives the single-View signature that layout onClick attributes need.
     */
    fun checkVersion(view: View) {
        viewModel.loadDevVersion()
    }

    /**
     * @param envType 环境类型
     */
    fun restartWithEnv(envType: Int) {

        // The view model request is issued first, before the logout and environment change below,
        // so that request is sent with the session and environment that were active when the
        // method was called.
        viewModel.loadUserData(UmengPushManager.getInstance().getDeviceToken(), DeviceUtil.getDeviceId2())

        // The logout and environment change run right away, before switchEnv finishes every
        // activity.
        AuthManager.getInstance().logout() // 登出
        UserCache.getInstance().clear()
        BadgeManager.getInstance().setBadgeCount(this@ToolsActivity, 0)
        // The envType parameter shadows the field, so the field keeps its value; the new
        // environment is stored only after the session data above is cleared.
        AppConfig.getInstance().setEnvType(this@ToolsActivity, envType)

    }


    /**
     * Each environment button calls this with a fixed value, ignoring the radio selection; after
     * restartWithEnv the activity stack is finished and LoginActivity is opened.
     */
    fun switchEnv(envType: Int) {

        // The environment change has been applied by restartWithEnv before LoginActivity starts.
        restartWithEnv(envType)
        ActivityStackManager.getInstance().finishAllActivities()
        LoginActivity.start(this)
    }

    override fun getPageName(): String
        = "工具页面"

    override fun getViewModel(): PersonalViewModel
        = ViewModelProviders.of(this).get(PersonalViewModel::class.java)

    override fun initViews() {

        // Everything in this block runs only when logging is enabled; otherwise the tokens,
        // environment controls and login form get no values or listeners, while both observers
        // below are still registered.
        if (FeatureFlags.isLogEnabled()) {

            val tvDeviceToken = findViewById<TextView>(R.id.tv_device_token)
            tvDeviceToken.text = UserCache.getInstance().getDeviceToken()

            val tvAccessToken = findViewById<TextView>(R.id.tv_access_token)
            tvAccessToken.text = AuthManager.getInstance().getAccessToken()


            // Checks the radio button and writes the label for the stored environment; a value
            // outside 0 to 3 leaves both untouched. The change listener is attached further down,
            // so this check does not rewrite envType.
            when (envType) {
                0 -> {
                    val rgEnv = findViewById<RadioGroup>(R.id.rg_env)
                    rgEnv.check(R.id.rb_pro)
                    val tvEnv = findViewById<TextView>(R.id.tv_env)
                    tvEnv.text = "运行环境：生产环境"
                }
                1 -> {
                    val rgEnv2 = findViewById<RadioGroup>(R.id.rg_env)
                    rgEnv2.check(R.id.rb_pre)
                    val tvEnv2 = findViewById<TextView>(R.id.tv_env)
                    tvEnv2.text = "运行环境：预发环境"
                }
                2 -> {
                    val rgEnv3 = findViewById<RadioGroup>(R.id.rg_env)
                    rgEnv3.check(R.id.rb_test)
                    val tvEnv3 = findViewById<TextView>(R.id.tv_env)
                    tvEnv3.text = "运行环境：测试环境"
                }
                3 -> {
                    val rgEnv4 = findViewById<RadioGroup>(R.id.rg_env)
                    rgEnv4.check(R.id.rb_dev)
                    val tvEnv4 = findViewById<TextView>(R.id.tv_env)
                    tvEnv4.text = "运行环境：开发环境"
                }
            }


            val type = AppCache.getInstance().prefs.get(String::class.java, "preview_oss1");
            val tvPreviewType = findViewById<TextView>(R.id.tv_preview_type)
            tvPreviewType.text = if (TextUtils.isEmpty(type)) "默认预览方式" else "只走在线预览"
            findViewById<TextView>(R.id.tv_preview_type).setOnClickListener {
                // Reads the preference again on each tap, so the toggle follows the stored value.
                // Example: nothing stored gives newType "1" and the online-only label; the next
                // tap reads "1", passes null and shows the default label again.
                val type = AppCache.getInstance().prefs.get(String::class.java, "preview_oss1");
                val newType = if (TextUtils.isEmpty(type)) "1" else null;
                AppCache.getInstance().prefs.put("preview_oss1", newType);
                tvPreviewType.text = if (TextUtils.isEmpty(newType)) "默认预览方式" else "只走在线预览"
            }

            val rgEnv5 = findViewById<RadioGroup>(R.id.rg_env)
            // An id not listed leaves envType as it was.
            rgEnv5.setOnCheckedChangeListener { _, checkedId ->
                if (checkedId == R.id.rb_dev) {
                    envType = 3
                } else if (checkedId == R.id.rb_test) {
                    envType = 2
                } else if (checkedId == R.id.rb_pre) {
                    envType = 1
                } else if (checkedId == R.id.rb_pro) {
                    envType = 0
                }
            }
            val btnDev = findViewById<Button>(R.id.btn_dev)
            btnDev.setOnClickListener { x -> switchEnv(3) }
            val btnTest = findViewById<Button>(R.id.btn_test)
            btnTest.setOnClickListener { x -> switchEnv(2) }
            val btnPre = findViewById<Button>(R.id.btn_pre)
            btnPre.setOnClickListener { x -> switchEnv(1) }
            val btnPro = findViewById<Button>(R.id.btn_pro)
            btnPro.setOnClickListener { x -> switchEnv(0) }
            val btnLogin = findViewById<Button>(R.id.btn_login)
            btnLogin.setOnClickListener { x -> login(envType) }
        }
        // A null value is ignored; otherwise versionShort is compared with the fixed version
        // string, equal showing a toast and anything else opening the same download page as
        // openLastVersion.
        viewModel.devVersion.observe(this, Observer{ devVersion ->

            if (devVersion == null) {
                return@Observer
            }


            if ("1.9.3" == devVersion.versionShort) {
                ToastUtils.show("已经是最新版本，如需下载，请点击右侧按钮下载最新版本")
            } else
                ActivityUtil.openBrowser(this@ToolsActivity, "https://fir.im/z2a9")
        })
        // The lambda never reads authInfo, so any emitted value, null included, resets the badge
        // to zero and starts HomeActivity.
        viewModel.authInfo.observe(this, androidx.lifecycle.Observer { authInfo ->
            BadgeManager.getInstance().setBadgeCount(this@ToolsActivity, 0)

            HomeActivity.start(this@ToolsActivity)
        })

    }


    fun openLastVersion(view: View) {
        ActivityUtil.openBrowser(this, "https://fir.im/z2a9")
    }


    fun openQrScan(view: View) {
        QrCodeActivity.start(this)
    }

    /**
     * The entered text is passed as typed, not trimmed or checked.
     */
    fun openWeb(view: View) {
        val urlText = findViewById<EditText>(R.id.et_url)
        val url = urlText.getText().toString()

        WebActivity.startUrl(this, url)
    }


    fun openX5Debug(view: View) {
        WebActivity.startUrl(this, "http://debugx5.qq.com")
    }

    /**
     * The environment is stored before the fields are read, so it stays changed even when the
     * method returns early. Both fields are trimmed, so input of only spaces counts as empty; only
     * with both filled are they sent with the push device token.
     */
    fun login(envType: Int) {
        AppConfig.getInstance().setEnvType(this, envType)

        val etNumber = findViewById<EditText>(R.id.et_number)
        val tvNumber = etNumber.getText().toString().trim()
        val etPassword = findViewById<EditText>(R.id.et_password)
        val tvPassword = etPassword.getText().toString().trim()

        if (TextUtils.isEmpty(tvNumber)) {
            ToastUtils.show("请先输入账号")
            return
        }

        if (TextUtils.isEmpty(tvPassword)) {
            ToastUtils.show("请先输入密码")
            return
        }


        viewModel.login(tvNumber, tvPassword, UmengPushManager.getInstance().getDeviceToken())
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, ToolsActivity::class.java))
        }
    }
}
