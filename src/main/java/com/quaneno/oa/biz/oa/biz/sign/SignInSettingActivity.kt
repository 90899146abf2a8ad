/*
 * Lets the user pick one check-in mode (closed, active reminder or auto check-in), edit its times
 * and save them. A load is requested after creation. Each non-null value from signInSetting
 * replaces settingInfo, is written to SignInCache and redrawn by initContentView. Mode clicks and
 * the time results returned by PushTimeSettingActivity and AutoTimeSettingActivity edit
 * settingInfo in place, and only the save button sends it through saveSignInSetting. Loading and
 * save outcomes come back through onEvent as state codes.
 */
package com.quaneno.oa.biz.oa.biz.sign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo
import com.quaneno.oa.biz.oa.user.SignInCache
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity

class SignInSettingActivity : BaseActivity() {

    /**
     * Tells apart, in onActivityResult, a result from the reminder time page and one from the auto
     * time page (autoRequestCode).
     */
    private val pushRequestCode = 0x01

    private val autoRequestCode = 0x02

    /**
     * 打卡设置信息
     */
    private var settingInfo: SignInSettingInfo? = null

    override fun getPageName(): String {
        return "打卡设置"
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_sign_in_setting
    }

    override fun initViews() {
        setupClickListeners()

        // 点击保存时调用保存接口
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // 携带数据调用接口
            getViewModel().saveSignInSetting(this@SignInSettingActivity.settingInfo)
        }

        // 观察视图数据
        getViewModel().signInSetting.observe(this, Observer { info ->
            if (info == null) {
                // A null emission leaves the current settingInfo and views unchanged.
                return@Observer
            }
            // 刷新页面数据
            this@SignInSettingActivity.settingInfo = info

            // 保存设置信息
            val signManager = SignInCache.getInstance()
            // The cache is refreshed on every load, not only after a successful save.
            signManager.setSettings(this@SignInSettingActivity.settingInfo)

            // Must run after settingInfo is assigned, because initContentView reads only the
            // field.
            initContentView()
        })
    }

    override fun initAfterCreate() {
        // Values appear only once signInSetting emits; until then every button is inert.
        getViewModel().loadSignInSetting()
    }

    /**
     * 根据设置信息刷新页面
     */
    private fun initContentView() {
        // Nothing is drawn before the first load.
        val info = this.settingInfo ?: return

        // 是否可以自动签到，影响自动按钮的是否可以点击
        findViewById<LinearLayout>(R.id.ll_auto).isEnabled = info.canAutoCheckin

        // 不能自动签到时，自动状态退回关闭
        if (!info.canAutoCheckin) {
            // If the server says status 2 but auto check-in is not allowed, the page shows status
            // 0 and a later save sends 0, since mode 2 can't be reselected.
            if (info.status == 2) {
                info.status = 0
            }
        }

        bindPushSetting(info.pushSetting)
        bindAutoSetting(info.autoCheckinSetting)

        // Runs after the status correction above, so the corrected mode is the one highlighted.
        updateStatusViews(info.status)
    }


    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        // 切换关闭按钮
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            // Switching mode only changes settingInfo.status and the highlight; nothing is saved
            // until tv_save is pressed.
            val info = this@SignInSettingActivity.settingInfo ?: return@setOnClickListener
            info.status = 0
            updateStatusViews(info.status)
        }

        // 切换自动按钮
        findViewById<LinearLayout>(R.id.ll_auto).setOnClickListener {
            val info = this@SignInSettingActivity.settingInfo ?: return@setOnClickListener
            info.status = 2
            updateStatusViews(info.status)
        }

        // 切换主动提醒按钮
        findViewById<LinearLayout>(R.id.ll_push).setOnClickListener {
            val info = this@SignInSettingActivity.settingInfo ?: return@setOnClickListener
            info.status = 1
            updateStatusViews(info.status)
        }

        // 主动提醒设置_上班时间
        findViewById<LinearLayout>(R.id.ll_signin_push_time).setOnClickListener {
            // The second argument selects on-duty (1) or off-duty (2) time; these are the signType
            // values that onActivityResult tells apart.
            PushTimeSettingActivity.start(this, 1, pushRequestCode)
        }

        // 主动提醒设置_下班时间
        findViewById<LinearLayout>(R.id.ll_signout_push_time).setOnClickListener {
            PushTimeSettingActivity.start(
                this,
                2,
                pushRequestCode
            )
        }

        // 自动签到时间设置_上班打卡
        findViewById<LinearLayout>(R.id.ll_signin_auto_time).setOnClickListener {
            val info = this@SignInSettingActivity.settingInfo
            if (info != null) {
                // Without an auto setting the click does nothing. With one, onDutyStartTime and
                // onDutyEndTime must both be non-null, because they are passed with !!.
                if (info.autoCheckinSetting != null) {
                    AutoTimeSettingActivity.start(
                        this,
                        1,
                        autoRequestCode,
                        info.autoCheckinSetting!!.onDutyStartTime!!,
                        info.autoCheckinSetting!!.onDutyEndTime!!
                    )
                }
            }
        }

        // 自动签到时间设置_下班打卡
        findViewById<LinearLayout>(R.id.ll_signout_auto_time).setOnClickListener {
            val info = this@SignInSettingActivity.settingInfo
            if (info != null) {
                // Same rule as the on-duty row, using the off-duty start and end times.
                if (info.autoCheckinSetting != null) {
                    AutoTimeSettingActivity.start(
                        this,
                        2,
                        autoRequestCode,
                        info.autoCheckinSetting!!.offDutyStartTime!!,
                        info.autoCheckinSetting!!.offDutyEndTime!!
                    )
                }
            }
        }
    }

    /**
     * Selects exactly one mode row and shows only its content panel. Any status other than 0, 1 or
     * 2 leaves the views as they were.
     */
    private fun updateStatusViews(status: Int) {
        when (status) {
            0 -> {
                //关闭
                findViewById<LinearLayout>(R.id.ll_close).isSelected = true
                findViewById<LinearLayout>(R.id.ll_auto).isSelected = false
                findViewById<LinearLayout>(R.id.ll_push).isSelected = false
                findViewById<TextView>(R.id.tv_close_content).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_auto_content).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_push_content).visibility = View.GONE
            }
            1 -> {
                //主动提醒
                findViewById<LinearLayout>(R.id.ll_close).isSelected = false
                findViewById<LinearLayout>(R.id.ll_auto).isSelected = false
                findViewById<LinearLayout>(R.id.ll_push).isSelected = true
                findViewById<TextView>(R.id.tv_close_content).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_auto_content).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_push_content).visibility = View.VISIBLE
            }
            2 -> {
                // 自动打卡
                findViewById<LinearLayout>(R.id.ll_close).isSelected = false
                findViewById<LinearLayout>(R.id.ll_auto).isSelected = true
                findViewById<LinearLayout>(R.id.ll_push).isSelected = false
                findViewById<TextView>(R.id.tv_close_content).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_auto_content).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_push_content).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that arrive before the first load are discarded, since there is no model to
        // write into.
        val info = this.settingInfo ?: return

        if (requestCode == pushRequestCode) {
            // 主动提醒设置
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (info.pushSetting == null) {
                    // Creates the reminder setting on its first edit, so a server value of null
                    // can still be filled in and saved.
                    info.pushSetting = SignInSettingInfo.PushSetting()
                }

                // A missing extra defaults to 0, which matches neither branch, so nothing changes.
                val signType = data.getIntExtra("signType", 0)
                val pushTime = data.getStringExtra("pushTime")

                if (signType == 1) {
                    info.pushSetting!!.startTime = pushTime
                    // Requires the pushTime extra whenever signType is 1 or 2; the view is updated
                    // directly rather than through initContentView.
                    setTimeText(findViewById(R.id.tv_signin_push_time), pushTime!!)
                } else if (signType == 2) {
                    info.pushSetting!!.endTime = pushTime
                    setTimeText(findViewById(R.id.tv_signout_push_time), pushTime!!)
                }
            }

        }

        if (requestCode == autoRequestCode) {
            // 自动签到设置
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (info.autoCheckinSetting == null) {
                    // Same lazy creation as for the reminder setting. The other half (on-duty or
                    // off-duty) stays null until it is edited too.
                    info.autoCheckinSetting = SignInSettingInfo.AutoSignInSetting()
                }
                val signType = data.getIntExtra("signType", 0)

                val autoTimeStart = data.getStringExtra("autoTimeStart")
                val autoTimeEnd = data.getStringExtra("autoTimeEnd")

                if (signType == 1) {
                    info.autoCheckinSetting!!.onDutyStartTime = autoTimeStart
                    info.autoCheckinSetting!!.onDutyEndTime = autoTimeEnd
                    // Both autoTimeStart and autoTimeEnd extras must be present, because they are
                    // passed with !!.
                    setTimeRangeText(findViewById(R.id.tv_signin_auto_time),
                            autoTimeStart!!,
                            autoTimeEnd!!)
                } else if (signType == 2) {
                    info.autoCheckinSetting!!.offDutyStartTime = autoTimeStart
                    info.autoCheckinSetting!!.offDutyEndTime = autoTimeEnd

                    setTimeRangeText(
                        findViewById(R.id.tv_signout_auto_time),
                        autoTimeStart!!,
                        autoTimeEnd!!
                    )
                }
            }
        }
    }

    override fun getViewModel(): SignInViewModel {
        // ViewModelProviders returns the same SignInViewModel instance on each call for this
        // activity. The observer, load and save therefore share it, and it survives configuration
        // changes.
        return ViewModelProviders.of(this).get(SignInViewModel::class.java)
    }

    private fun bindPushSetting(setting: SignInSettingInfo.PushSetting?) {
        // When a push setting exists, both startTime and endTime must be non-null.
        if (setting == null) return
        setTimeText(findViewById(R.id.tv_signin_push_time), setting.startTime!!)
        setTimeText(findViewById(R.id.tv_signout_push_time), setting.endTime!!)
    }

    private fun bindAutoSetting(setting: SignInSettingInfo.AutoSignInSetting?) {
        // When an auto setting exists, all four times must be non-null, so one half edited on a
        // newly created setting can fail on the next redraw.
        if (setting == null) return
        setTimeRangeText(
            findViewById(R.id.tv_signin_auto_time),
            setting.onDutyStartTime!!,
            setting.onDutyEndTime!!
        )
        setTimeRangeText(
            findViewById(R.id.tv_signout_auto_time),
            setting.offDutyStartTime!!,
            setting.offDutyEndTime!!
        )
    }

    /**
     * 设置时间显示文本
     *
     * @param view 显示控件
     * @param time 时间
     */
    private fun setTimeText(view: TextView, time: String) {
        view.text = time
    }

    /**
     * 设置两个时间间隔的显示文本
     *
     * @param view 显示控件
     * @param timeStart 开始时间
     * @param timeEnd 结束时间
     */
    private fun setTimeRangeText(view: TextView?, timeStart: String, timeEnd: String) {
        // Example: "09:00" and "18:00" give "09:00 - 18:00", an empty end gives "09:00", and an
        // empty start gives " - 18:00".
        var sb = ""

        if (!TextUtils.isEmpty(timeStart)) {
            sb += timeStart
        }

        if (!TextUtils.isEmpty(timeEnd)) {
            sb += " - $timeEnd"
        }

        // Callers pass findViewById results, so the view must exist in
        // oa_activity_sign_in_setting.
        view!!.text = sb
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Any other code is ignored after the base class has handled it.
        when (state.code) {
            // Code 15 shows the loading indicator. Code 16 means the save succeeded and closes
            // the page; code 17 shows the error message and keeps the page open.
            15 -> showDefaultLoading()
            16 -> {
                hideLoading()
                // The page closes as soon as the save succeeds, so the toast is shown after
                // finish.
                finish()
                ToastUtils.show(R.string.oa_set_success)
            }
            17 -> {
                ToastUtils.show(state.message)
                hideLoading()
            }
            else -> {
            }
        }
    }

    companion object {

        /**
         * No extras are passed; all data comes from loadSignInSetting once the page is created.
         */
        fun start(context: Context) {
            val intent = Intent(context, SignInSettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
