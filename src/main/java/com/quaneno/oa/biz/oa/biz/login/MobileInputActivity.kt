/*
 * Handles login by phone and SMS code. An 11-character phone number enables the get-code button.
 * Tapping it encrypts the phone number with the server public key and calls `verifyToken`. When
 * the view model's `loginSuccess` emits, a 60-second countdown starts and a toast confirms the
 * number. Typing a six-character code while the phone number is valid calls `loginEncrypted` with
 * the push token. The view model's `authInfo` emission opens the home screen. The countdown owns
 * the button's text and enabled state until it finishes, and `onDestroy` stops it together with
 * both watchers.
 */
package com.quaneno.oa.biz.oa.biz.login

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
import com.quaneno.oa.biz.oa.api.config.ServerUrls
import com.quaneno.oa.biz.oa.biz.home.HomeActivity
import com.quaneno.oa.lib.common.api.bean.AuthInfo
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.common.util.AdCountDownTimer
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.core.crypto.EncryptUtils
import kotlinx.android.synthetic.main.oa_activity_mobile_input.*

class MobileInputActivity : BaseActivity() {

    // Unlike `LoginActivity.start`, no new-task flag is added for non-Activity contexts.
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MobileInputActivity::class.java)
            context.startActivity(intent)
        }
    }

    // The get-code button is enabled exactly when the phone text is 11 characters long.
    inner class PhoneWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            if (isValidPhone(s.toString())) {
                tv_get_auth_code.isEnabled = true
            } else {
                tv_get_auth_code.isEnabled = false
            }

            if (s.length == 6 && isValidPhone(et_phone.text.toString())) {
                getViewModel()!!.loginEncrypted(et_phone.text.toString(), s.toString(), UmengPushManager.getInstance().deviceToken)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    inner class AuthCodeWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        /**
         * Every change that brings the code to exactly six characters triggers a login attempt.
         * For example, deleting the sixth digit and typing it again sends a second request.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.length == 6 && isValidPhone(et_phone.text.toString())) {
                getViewModel()!!.loginEncrypted(et_phone.text.toString(), s.toString(), UmengPushManager.getInstance().deviceToken)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private val phoneWatcher = PhoneWatcher()

    private val authCodeWatcher = AuthCodeWatcher()

    // Runs for 60000 ms and ticks every 1000 ms. Integer division floors the label, so 59500 ms
    // remaining shows "59s".
    private val countDownTimer = AdCountDownTimer(60000L, 1000L, object : AdCountDownTimer.AdCountDownListener {
        override fun onTick2(millisUntilFinished: Long) {
            // If editing the phone number re-enables the button mid-countdown, the next tick
            // disables it again within about a second.
            if (tv_get_auth_code.isEnabled) {
                tv_get_auth_code.isEnabled = false
            }
            tv_get_auth_code.text = "${(millisUntilFinished / 1000).toInt()}s"
        }

        // Re-enables the button with the retry label so that a new code can be requested.
        override fun onFinished() {
            tv_get_auth_code.isEnabled = true
            tv_get_auth_code.setText(R.string.oa_auth_code_retry)
        }
    })

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_mobile_input
    }

    override fun getPageName(): String {
        return "验证码登录"
    }

    // The return type is nullable, so every caller unwraps it with `!!`.
    override fun getViewModel(): LoginViewModel? {
        return ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun initViews() {
        setupViews()
        // The emitted value is ignored. Any emission starts the countdown and shows the sent-code
        // toast.
        getViewModel()!!.loginSuccess.observe(this, Observer<Boolean> { re -> initContentView() })
        // Every emission navigates home; there is no null check here.
        getViewModel()!!.authInfo.observe(this, Observer<AuthInfo> { authInfo ->
            //登录成功
            HomeActivity.start(this@MobileInputActivity)
            finish()
        })
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, findViewById(R.id.title_bar))
    }

    // Only emptiness and length are checked. For example, a 10-character number returns false,
    // while any 11 characters pass, digits or not.
    private fun isValidPhone(phone: String): Boolean {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length == 11) {
                return true
            }
        }
        return false
    }

    private fun initContentView() {
        countDownTimer.startTimer()
        ToastUtils.show(resources.getString(R.string.oa_auth_code_send_tips, et_phone.text.toString()))
    }

    private fun setupViews() {
        tv_password_login.setOnClickListener {
            LoginActivity.start(this@MobileInputActivity)
            finish()
        }
        et_phone.addTextChangedListener(phoneWatcher)
        et_phone.setClearDrawableResource(R.drawable.oa_edittext_clear)
        et_auth_code.addTextChangedListener(authCodeWatcher)
        et_auth_code.setClearDrawableResource(R.drawable.oa_edittext_clear)
    }

    // The phone number is encrypted and encoded the same way as the password on the password
    // screen. An encryption failure shows an error toast instead of crashing, and an invalid
    // number does nothing.
    fun onGetAuthCodeClick(view: View) {
        val phone = et_phone.text.toString()
        if (isValidPhone(phone)) {
            try {
                getViewModel()!!.verifyToken(
                    EncryptUtils.bcdToStr(
                        EncryptUtils.encryptWithPublicKey(
                            phone.toByteArray(),
                            Base64.decode(ServerUrls.getPK() ,Base64.DEFAULT)
                        )
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show(R.string.oa_encode_error)
            }

        }
    }

    // Before login, Back finishes every activity in the stack instead of returning to an earlier
    // page.
    override fun onBackPressed() {
        if (AuthManager.getInstance().isLoggedIn) {
            super.onBackPressed()
        } else {
            ActivityStackManager.getInstance().finishAll()
        }
    }

    override fun onDestroy() {
        et_phone.removeTextChangedListener(phoneWatcher)
        et_auth_code.removeTextChangedListener(authCodeWatcher)
        // The timer is stopped before `super.onDestroy` so that no later tick or finish callback
        // updates this screen's views.
        if (countDownTimer.isRunning) {
            countDownTimer.stopTimer()
        }
        super.onDestroy()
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
