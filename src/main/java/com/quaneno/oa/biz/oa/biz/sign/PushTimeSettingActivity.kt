/*
 * Lets the user pick one reminder time of day for clock-in or clock-out and returns it to the
 * caller as an HH:mm string. Launcher.start opens it for a result, passing only signType.
 * initViews shows the matching tip and builds an embedded hour-and-minute picker that starts at
 * the current time. applyTime mirrors every scroll into the time and forenoon/afternoon labels.
 * The confirm button asks the picker for its data, and the picker's time-select listener builds
 * the RESULT_OK intent and finishes the activity.
 */
package com.quaneno.oa.biz.oa.biz.sign

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.builder.TimePickerBuilder
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.CustomLayoutListener
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnDateSelectListener
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnTimeSelectListener
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view.TimePickerView
import com.quaneno.oa.lib.common.util.DateUtils
import java.util.Calendar
import java.util.Date

class PushTimeSettingActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: Activity, signType: Int, requestCode: Int) {
            val intent = Intent(activity, PushTimeSettingActivity::class.java)
            intent.putExtra("signType", signType)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var signType: Int = 0  // 1 上班打卡 2 下班打卡

    /**
     * Created in initContentView; the confirm listener dereferences it with !!.
     */
    private var timePicker: TimePickerView? = null

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_push_time_setting
    }

    override fun getPageName(): String {
        return "提醒时间"
    }

    override fun initViews() {
        // signType must be read first, because updateWorkTips and the result intent both use it.
        signType = intent.getIntExtra("signType", 0)
        updateWorkTips()
        initContentView()
        // Shows the current time so the labels match the picker, which builder.setDate also starts
        // at now.
        applyTime(Date())
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing is returned here directly. The result depends on the picker passing its
                // current selection to the onTimeSelect listener set in initContentView.
                timePicker!!.returnData()
            }
        })
    }

    private fun initContentView() {
        val selectedDate = Calendar.getInstance()
        val builder = TimePickerBuilder(
            this,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    val intent = Intent()
                    // signType is echoed back alongside pushTime, which is formatted as HH:mm, for
                    // example 07:45.
                    intent.putExtra("signType", signType)
                    intent.putExtra("pushTime", DateUtils.formatDate(date.time, "HH:mm"))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        builder.setLayoutRes(
            R.layout.oa_layout_time_picker,
            object : CustomLayoutListener {
                override fun onViewClick(v: View) {
                }
            })
        builder.setDateSelectListener(object : OnDateSelectListener {
            override fun onDateSelect(date: Date) {
                applyTime(date)
            }
        })
        builder.setType(
            booleanArrayOf(
                false,
                false,
                false,
                true,
                true,
                false
            )
        ) // 年月日时分秒 的显示与否
        builder.setLabels("", "", "", "", "", "")
        builder.setGravity(0)
        builder.setVisibleCount(24)
        builder.setDate(selectedDate)
        builder.setDecorView(findViewById<FrameLayout>(R.id.picker_container))
        builder.setTextGravity(0)
        // Outside touches and cancel are both disabled, so the picker in picker_container stays on
        // screen until the activity finishes.
        builder.setOutsideCancelable(false)
        timePicker = builder.build()
        timePicker!!.setCancelable(false)
        timePicker!!.show()
    }

    private fun updateWorkTips() {
        when (signType) {
            1 -> findViewById<TextView>(R.id.tv_work_tips).setText(R.string.oa_signin_setting_push_in_tips)
            2 -> findViewById<TextView>(R.id.tv_work_tips).setText(R.string.oa_signin_setting_push_out_tips)
            else -> findViewById<TextView>(R.id.tv_work_tips).text = ""
        }
    }

    private fun applyTime(date: Date) {
        // Local hours 0 to 11 show the forenoon label and 12 to 23 the afternoon label; for
        // example, 12:10 counts as afternoon.
        if (date.hours < 12) {
            findViewById<TextView>(R.id.tv_time_tips).setText(
                R.string.oa_forenoon
            )
        } else {
            findViewById<TextView>(R.id.tv_time_tips).setText(
                R.string.oa_afternoon
            )
        }
        findViewById<TextView>(R.id.tv_time).text = DateUtils.formatDate(date.time, "HH:mm")
    }
}
