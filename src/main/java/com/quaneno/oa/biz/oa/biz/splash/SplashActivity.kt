/*
 * Runs the launch screen. Once the permission check calls start, it either locks the app when a
 * network proxy is detected, or starts a 3.2-second countdown, shows the advertisement held in
 * AppCache, and requests fresh ad and sign-in settings. It then moves on to HomeActivity or
 * LoginActivity based on the login state read in initViews. The countdown ending, the skip label
 * and an ad tap all lead away from this screen. Each user-driven or no-ad path cancels the shared
 * timer first, so its onFinished cannot navigate a second time.
 */
package com.quaneno.oa.biz.oa.biz.splash

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.home.HomeActivity
import com.quaneno.oa.biz.oa.biz.home.HomeThemeManager
import com.quaneno.oa.biz.oa.biz.login.LoginActivity
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.lib.common.analytics.Analytics
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.config.LockManager
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.AdCountDownTimer
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.core.storage.NetworkUtils
import com.quaneno.oa.lib.protocol.router.core.Router
import kotlinx.android.synthetic.main.oa_activity_splash.*

open class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.oa_activity_splash

    override fun getPageName(): String = "启动页"

    // Shared by startCountdown, releaseTimer and the skip, ad and no-ad paths. Once a running
    // timer is cancelled the field is set to null, and startCountdown does nothing from then on.
    private var countDownTimer: AdCountDownTimer? = null

    // Captured once in initViews. Both navigateToNext and the ad-tap guard read this snapshot
    // instead of asking AuthManager again, so a login change after initViews is not seen here.
    private var loggedIn: Boolean = false

    override
    fun getViewModel(): SplashViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

    override fun initViews() {
        loggedIn = AuthManager.getInstance().isLoggedIn

        // On tall screens the ad image is sized to the screen height minus dp150 and the bottom
        // image is shown. For example, on a 2340px screen where dp150 is 450px, iv_ad becomes
        // 1890px tall.
        if (DensityUtils.isTallScreen(this@SplashActivity)) {
            iv_ad.layoutParams.height = DensityUtils.getScreenHeight(this) - resources.getDimensionPixelSize(R.dimen.dp150)
            iv_bottom.visibility = View.VISIBLE
        } else {
            iv_bottom.visibility = View.GONE
        }

        // Counts 3200 ms down in 1000 ms steps. The label shows whole seconds by integer division,
        // so 2950 ms left shows as 2. onFinished navigates by itself if nothing else has stopped
        // the timer.
        countDownTimer = AdCountDownTimer(3200L, 1000L, object : AdCountDownTimer.AdCountDownListener {
            override fun onTick2(millisUntilFinished: Long) {
                val time = millisUntilFinished / 1000
                tv_skip.text = this@SplashActivity.resources.getString(R.string.oa_skip_advertisement, time)
            }

            override fun onFinished() {
                navigateToNext()
            }
        })
        // Cancelling before navigating keeps the countdown from triggering a second navigation.
        tv_skip.setOnClickListener {
            releaseTimer()
            navigateToNext()
        }

        // Only when homeGuideVersion is 1: stores the fixed contact update time string and marks
        // the home guide as shown.
        if (AppCache.getInstance().homeGuideVersion == 1) {
            AppCache.getInstance().setContactUpdateTime("1559175620000")
            AppCache.getInstance().markHomeGuideShown()
        }

        // 主题模式下，应用当前主题
        if (HomeThemeManager.getInstance().isThemeActive) {
            HomeThemeManager.getInstance().applyTheme(this, HomeThemeManager.getInstance().theme)
        }
    }

    /**
     * 是否已登录
     */
    fun initContentView(): Boolean {
        // Returns the loggedIn snapshot. The ad click handler uses it so an ad tap does nothing
        // for a user who was not logged in at initViews.
        return loggedIn
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resolves to the two-argument extension in SplashActivityPermissionsKt, not to this
        // override, so there is no recursion. That extension acts only on request code 9.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // Re-checks permissions every time the activity starts. start runs only once both
        // permissions are held.
        startWithPermissionCheck()
    }

    override fun onDestroy() {
        // Stops a running countdown so onFinished cannot navigate after the activity is gone.
        releaseTimer()
        super.onDestroy()
    }

    // The order matters. The countdown starts before showAdvertisement, because with no usable
    // cached ad showAdvertisement releases the timer and navigates at once. showAdvertisement
    // reads whatever AppCache holds at that moment.
    fun start() {
        if (NetworkUtils.isProxied(this)) {
            // 判断是否被抓包:抓包即再见
            LockManager.lock(this, "检查到网络代理")
        } else {
            // 开始倒计时
            startCountdown()
            // 1. 每次启动时加载广告
            viewModel!!.loadAdvertisement()
            // 2. 显示广告
            showAdvertisement()
            // 3. 拉取自动打卡设置
            viewModel!!.loadSignInSettingForSplash()
        }
    }

    fun showDeniedForReadPhone() {
        // Both denial paths show the same never-ask tip. Which one runs depends only on the
        // rationale check in the permission extension.
        showPermissionDialog(resources.getString(R.string.oa_permission_never_ask_tips))
    }

    fun showPermissionDeniedTips() {
        showPermissionDialog(resources.getString(R.string.oa_permission_never_ask_tips))
    }

    private fun showPermissionDialog(message: String) {
        // Offers one button that opens the system settings page for this app and then finishes the
        // splash screen.
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.oa_go_to_setting) { dialog, which ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package scheme with this app's own package name targets its details
                    // page.
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                    finish()
                }
                .show()
    }

    private fun releaseTimer() {
        // Cancels only while the timer is running, and then nulls the field. A timer that has
        // already finished is left in place.
        if (countDownTimer != null && countDownTimer!!.isRunning) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    private fun navigateToNext() {
        if (loggedIn) {
            HomeActivity.start(this)
        } else {
            LoginActivity.start(this)
        }
        // Finishing removes the splash, so pressing back from Home or Login does not return here.
        finish()
    }

    private fun showAdvertisement() {
        // An ad needs a non-empty image to be shown; otherwise the splash leaves right away. While
        // an ad is shown the countdown keeps running and the skip label becomes visible.
        val advertisement = AppCache.getInstance().advertisement

        // 有广告时显示广告，否则直接跳转
        if (advertisement != null && !TextUtils.isEmpty(advertisement.image)) {
            val request = ImageLoaderFactory.getInstance().request()
            request.setModel(advertisement.image)
            request.displayInActivity(this, iv_ad)
            // A tap acts only for a logged-in user and only when the ad has a url. It stops the
            // timer, starts Home, opens the url through Router, logs event_splash with title, url
            // and image, and finishes.
            iv_ad.setOnClickListener(View.OnClickListener {
                if (!initContentView()) return@OnClickListener
                if (!TextUtils.isEmpty(advertisement.url)) {
                    releaseTimer()
                    HomeActivity.start(this)
                    Router.open(this, advertisement.url)
                    // EVENT CALC - 广告点击次数
                    val event = HashMap<String, String>()
                    event["name"] = advertisement.title
                    event["url"] = advertisement.url
                    event["image"] = advertisement.image
                    Analytics.logEvent(this, "event_splash", event)

                    finish()
                }
            })
            tv_skip.visibility = View.VISIBLE

        } else {
            // No ad: cancel the timer first so its onFinished cannot navigate a second time.
            releaseTimer()
            navigateToNext()
        }
    }


    private fun startCountdown() {
        // Starts only when a timer exists and is not already running. A repeated start call does
        // not restart it, and after releaseTimer has nulled the field nothing happens.
        if (countDownTimer != null && !countDownTimer!!.isRunning) {
            countDownTimer!!.startTimer()
        }
    }

}
