/*
 * Binds the cached user's profile, shows unread-message and version status, and links to settings,
 * feedback, messages, identity switching and logout. Data comes from PersonalViewModel through
 * LiveData observers that observeViewModel registers during initViews. Update info is requested
 * once in initAfterCreate, and the message count is requested on every onResume. The last update
 * result is kept in updateInfo, so the version row's click can choose between a live check and a
 * toast. A language-change bus observer, registered with observeForever, recreates the screen and
 * is removed in onDestroy.
 */
package com.quaneno.oa.biz.oa.biz.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity
import com.quaneno.oa.biz.oa.biz.login.LoginActivity
import com.quaneno.oa.biz.oa.biz.push.PushCenterActivity
import com.quaneno.oa.biz.oa.biz.setting.FeedbackActivity
import com.quaneno.oa.biz.oa.biz.setting.SettingActivity
import com.quaneno.oa.biz.oa.biz.setting.ToolsActivity
import com.quaneno.oa.biz.oa.biz.setting.identify.IdentitySwitchActivity
import com.quaneno.oa.biz.oa.user.SignInCache
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.utils.DeviceUtil
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.biz.oa.version.CheckUpdateInfo
import com.quaneno.oa.biz.oa.version.VersionChecker
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.common.util.FeatureFlags
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_activity_personal_center.*

class PersonalCenterActivity : BaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonalCenterActivity::class.java))
        }
    }

    // Last value seen from viewModel.updateInfo; it stays null until the first result arrives, and
    // the version row treats null as "check now".
    var updateInfo: CheckUpdateInfo? = null

    // The header is shown only when UserCache holds a user; otherwise the whole block is set to
    // GONE.
    private fun bindUserInfo() {
        val userInfo = UserCache.getInstance().userInfo
        if (userInfo != null) {
            findViewById<LinearLayout>(R.id.ll_user_info).visibility = View.VISIBLE
            val builder = ImageLoaderFactory.getInstance().newBuilder()
            builder.setPlaceholderRes(UserDisplayUtil.getAvatarResId(userInfo.gender))
            builder.setBorder(DensityUtils.dp2px(this, 1f), resources.getColor(R.color.oa_input_line))
            builder.setModel(userInfo.headline)
            builder.displayInActivity(this,findViewById(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_name).text = userInfo.name
            findViewById<TextView>(R.id.tv_id).text = userInfo.empNo
            findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener {
                // Tapping the header opens the user's own contact detail, and does nothing if the
                // cached user has no id.
                userInfo.id?.let { id ->
                    ContactDetailActivity.startWithUid(this, id)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_user_info).visibility = View.GONE
        }
    }


    private fun observeViewModel() {
        // Only a pending update changes the label; a null or up-to-date result leaves the text set
        // in initViews.
        viewModel.updateInfo.observe(this, Observer<CheckUpdateInfo> { info ->
            updateInfo = info
            if (info != null && info.isUpdate) {
                tv_version.setText(R.string.oa_find_new_version)
            }
        })
        ll_version_update.setOnClickListener {
            val info = updateInfo
            // A null result means no answer has arrived yet, so the tap falls back to a live check
            // instead of claiming the app is current. For example, isUpdate=false gives the toast,
            // while isUpdate=true or null runs VersionChecker.
            if(info==null||info.isUpdate){
                VersionChecker.create(this).checkUpdate(null)
            }else{
                ToastUtils.show(R.string.oa_is_last_version)
            }
        }

        // Logged out: clear the session and go back to the login screen
        viewModel.resultData.observe(this, Observer {
            // LoginActivity is started first, and the last step closes every other tracked
            // activity except LoginActivity. In between, the token, user cache, sign-in settings
            // and launcher badge are reset.
            LoginActivity.start(this)
            AuthManager.getInstance().clear()
            UserCache.getInstance().clear()
            SignInCache.getInstance().clearSettings()
            // Sets the app icon badge count to zero.
            BadgeManager.getInstance().update(this,0)
            finish()
            ActivityStackManager.getInstance().finishAllExcept(LoginActivity::class.java)
        })

        // A positive unread count shows the numbered tip and hides the dot. With none, the dot
        // appears only when unReadNoDisturbCount > 0; for example, 0 unread and 3 no-disturb gives
        // a visible dot and an invisible tip.
        viewModel.messageCount.observe(this, Observer { count ->
            if (count.unReadCount > 0) {
                tv_message_tips.text = String.format(resources.getString(R.string.oa_message_count), count.unReadCount)
                tv_message_tips.visibility = View.VISIBLE
                iv_msg_dot.visibility = View.GONE
            } else {
                if (count.unReadNoDisturbCount > 0) {
                    iv_msg_dot.visibility = View.VISIBLE
                } else {
                    iv_msg_dot.visibility = View.GONE
                }
                // INVISIBLE rather than GONE keeps the tip's space in the layout.
                tv_message_tips.visibility = View.INVISIBLE
            }
        })
        // Registered with observeForever rather than with this activity as owner, so onDestroy
        // removes it by hand, using the same instance.
        EventBus.get("oa_language_changed", Boolean::class.java).observeForever(languageObserver)
    }

    // Any language-change event rebuilds the activity so its resources reload; the posted Boolean
    // is ignored.
    private val languageObserver = Observer<Boolean> { recreate() }

    // Unregisters before super.onDestroy so the bus no longer calls recreate on this destroyed
    // activity.
    override fun onDestroy() {
        EventBus.get("oa_language_changed", Boolean::class.java).removeObserver(languageObserver)
        super.onDestroy()
    }

    override fun getViewModel(): PersonalViewModel {
        // ViewModelProviders.of(this) returns the activity-scoped instance, so repeated calls give
        // the same PersonalViewModel, which also survives configuration changes.
        return ViewModelProviders.of(this).get(PersonalViewModel::class.java)
    }


    override fun getLayoutId(): Int {
        return R.layout.oa_activity_personal_center
    }

    override fun initViews() {
        // The environment row is visible only in test mode.
        if(FeatureFlags.isTestMode()) {
            ll_env.visibility = View.VISIBLE
        }
        bindUserInfo()
        // Fixed version label; the updateInfo observer replaces it with the new-version text when
        // an update is found.
        tv_version.setText("v1.9.3")
        findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener { SettingActivity.launch(this) }
        observeViewModel()
    }

    // These public handlers take a single View parameter, the signature android:onClick needs from
    // layout XML; the view argument is unused.
    fun onEnvSwitchClick(view: View) {
        ToolsActivity.start(this)
    }

    fun onFeedbackClick(view: View) {
        FeedbackActivity.launch(this, null, "")
    }

    fun onMessageClick(view: View) {
        PushCenterActivity.launch(this)
    }

    fun onSwitchIdentifyClick(view: View) {
        IdentitySwitchActivity.start(this)
    }

    protected override fun onResume() {
        super.onResume()
        // Refreshes the message count each time the screen returns to the foreground, for example
        // after coming back from PushCenterActivity.
        viewModel.loadMessageCount()
    }

    fun onLogoutClick(view: View) {
        val dialog = CommonDialog(this)
        dialog.setMessage(resources.getString(R.string.oa_logout_check))
        dialog.setPositiveButton(
            resources.getString(R.string.oa_confirm)
        ) {
            if (viewModel == null) {
                return@setPositiveButton
            } else {
                // Confirmation hands the push device token and device id to loadUserData; clearing
                // the local session is left to the resultData observer.
                viewModel.loadUserData(UmengPushManager.getInstance().deviceToken,
                    DeviceUtil.getDeviceId2())
            }
        }
        dialog.show()
    }

    override fun initAfterCreate() {
        // Requested once after creation, unlike the message count, which reloads on every resume.
        viewModel.loadUpdateInfo()
    }

    override fun getPageName(): String? {
        return "个人中心"
    }

}
