/*
 * Handles password login. Each edit to the account or password field goes through one shared
 * watcher that enables the login button only while both fields are non-empty. `loginClick`
 * encrypts the password with the server public key and passes the encoded text and the push token
 * to `LoginViewModel.login`. When the view model publishes a non-null `AuthInfo`, the account is
 * saved in `AppCache` and the home screen opens. On the next launch that cached account is filled
 * back in, and loading and error feedback arrive through `onEvent` codes.
 */
package com.quaneno.oa.biz.oa.biz.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.UserApi
import com.quaneno.oa.biz.oa.api.config.ServerUrls
import com.quaneno.oa.biz.oa.biz.home.HomeActivity
import com.quaneno.oa.biz.oa.biz.setting.ToolsActivity
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.lib.common.api.bean.AuthInfo
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.web.WebActivity
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.common.util.FeatureFlags
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.core.crypto.EncryptUtils
import kotlinx.android.synthetic.main.oa_activity_login.*

class LoginActivity : BaseActivity() {

    // Adds FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts, because Android requires a new
    // task when an activity is started from an application or service context.
    companion object launcher {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    // Fires after each edit to either field, so the login button state always follows the current
    // text.
    inner class InputWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            updateLoginState()
        }
    }

    // One instance is held in a field so that `onDestroy` can remove the same object from both
    // fields.
    private val watcher = InputWatcher()

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_login
    }

    override fun getPageName(): String {
        return "登录"
    }

    override fun getViewModel(): LoginViewModel {
        return ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun initViews() {
        // Null emissions are ignored. The typed account is cached before navigation so that
        // `initContentView` can prefill it next time.
        getViewModel().authInfo.observe(this, Observer<AuthInfo> { authInfo ->
            if (authInfo != null) {
                //登录成功
                AppCache.getInstance().userAccount = et_account.text.toString()
                HomeActivity.start(this@LoginActivity)
                finish()
            }
        })
        // `setupViews` must run first so the watchers are already attached when `initContentView`
        // sets the cached account; that `setText` then updates the button state.
        setupViews()
        initContentView()
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, rl_content)
    }

    // With no cached account, focus goes to the account field. Otherwise the account is prefilled
    // and focus moves to the password field.
    private fun initContentView() {
        val cache = AppCache.getInstance()
        val userName = cache.userAccount
        if (TextUtils.isEmpty(userName)) {
            et_account.requestFocus()
        } else {
            et_account.setText(userName)
            et_password.requestFocus()
        }
    }

    private fun setupViews() {
        // The debug entry is shown and clickable only in test mode.
        if (FeatureFlags.isTestMode()) {
            tv_debug.visibility = View.VISIBLE
            tv_debug.setOnClickListener {
                ToolsActivity.start(this@LoginActivity)
            }
        }
        // Sets the initial button state, normally disabled, before any text is entered.
        updateLoginState()
        resources.getDimensionPixelSize(R.dimen.dp72)
        et_account.addTextChangedListener(watcher)
        et_password.addTextChangedListener(watcher)
        et_password.setClearDrawableResource(R.drawable.oa_edittext_clear)
        et_account.setClearDrawableResource(R.drawable.oa_edittext_clear)
        iv_eye.setOnClickListener {
            KeyboardUtils.togglePasswordVisibility(et_password)
            KeyboardUtils.moveCursorToEnd(et_password)
            // The icon is chosen from the state after toggling, so it always matches what the
            // field now shows.
            if (KeyboardUtils.isPasswordVisible(et_password)) {
                iv_eye.setImageResource(R.drawable.oa_edittext_show_pwd)
            } else {
                iv_eye.setImageResource(R.drawable.oa_edittext_hide_pwd)
            }
        }
        // Switching to code login finishes this screen, leaving only one login screen on the
        // stack.
        tv_mobile_login.setOnClickListener {
            MobileInputActivity.start(this@LoginActivity)
            finish()
        }
        tv_forget_pwd.setOnClickListener {
            val url = UserApi.getMissPasswordWeb()
            WebActivity.startUrl(this@LoginActivity, url)
        }
    }

    // Encryption errors are not caught here and propagate to the caller.
    @Throws(Exception::class)
    fun loginClick(view: View) {
        val account = et_account.text.toString()
        val password = et_password.text.toString()
        val pushToken = UmengPushManager.getInstance().deviceToken
        if (!validateInput(account, password)) return

        // The limit counts UTF-8 bytes, not characters. For example, 42 Chinese characters take
        // 126 bytes and pass, while 43 take 129 bytes and are rejected with a toast.
        val contentByte = password.toByteArray()
        val encryptedText: ByteArray
        if (contentByte.size > 127) {
            ToastUtils.show("密码长度超出限制")
            return
        }
        encryptedText = EncryptUtils.encryptWithPublicKey(
            contentByte,
            Base64.decode(ServerUrls.getPK(), Base64.DEFAULT)
        )
        // The encrypted bytes are turned into a string by `bcdToStr`, and that string is sent in
        // place of the plain password.
        val pwdCliped = EncryptUtils.bcdToStr(encryptedText)

        getViewModel().login(account, pwdCliped, pushToken)
    }

    private fun validateInput(account: String, password: String): Boolean {
        return true
    }

    override fun initAfterCreate() {
        getViewModel().uploadPushToken()
    }

    private fun updateLoginState() {
        tv_login.isEnabled = (et_account.text.toString().isNotEmpty()) && (et_password.text.toString().isNotEmpty())
    }

    // Before login, Back finishes every activity in the stack, so the user cannot return to pages
    // behind the login screen.
    override fun onBackPressed() {
        if (AuthManager.getInstance().isLoggedIn) {
            super.onBackPressed()
        } else {
            ActivityStackManager.getInstance().finishAll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        et_password.removeTextChangedListener(watcher)
        et_account.removeTextChangedListener(watcher)
    }

    override fun onEvent(actionState: ActionState) {
        super.onEvent(actionState)
        // 15 shows the loading view, 16 dismisses it, 17 dismisses it and shows the message
        when (actionState.code) {
            15 -> showLoading(false)
            16 -> hideLoading()
            17 -> {
                hideLoading()
                ToastUtils.show(actionState.message)
            }
            else -> {}
        }
    }
}
