/*
 * Lets the user choose a start and an end time of day for automatic clock-in or clock-out, and
 * returns both to the calling screen. The caller opens it through Launcher.start with
 * startActivityForResult. initViews then reads the extras, builds an embedded hour-and-minute
 * picker and shows any times passed in. Tapping the start or end field sets selectType, which
 * decides two things: whether the picker's live selections overwrite startTime or endTime, and
 * which field is highlighted. The confirm button checks both times and returns them as RESULT_OK
 * extras, then finishes.
 */
package com.quaneno.oa.biz.oa.biz.sign

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.builder.TimePickerBuilder
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.CustomLayoutListener
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnDateSelectListener
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.listener.OnTimeSelectListener
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view.TimePickerView
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.common.util.DateUtils
import java.util.Calendar
import java.util.Date

class AutoTimeSettingActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The extra keys written here must match those read in initContentView. startTime and
         * endTime are HH:mm strings and may be empty; an empty time leaves its field with the
         * layout text, and the picker starts at the current time.
         */
        fun start(activity: Activity, signType: Int, requestCode: Int, startTime: String,
                  endTime: String) {
            val intent = Intent(activity, AutoTimeSettingActivity::class.java)
            intent.putExtra("signType", signType)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var signType: Int = 0  // 1 上班打卡 2 下班打卡
    /**
     * Holds the start time as an HH:mm string. It stays null or empty until the caller supplies it
     * or the user picks one, and confirm refuses to return while either time is empty.
     */
    private var startTime: String? = null
    private var endTime: String? = null

    private var selectType: Int = 0  // 0 开始时间 1结束时间
    /**
     * Built once in setupTimePicker. setPickerTime dereferences it with !!, so setPickerTime must
     * not run before the picker exists.
     */
    private var timePicker: TimePickerView? = null

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_auto_time_setting
    }

    override fun getPageName(): String {
        return "自动打卡"
    }

    /**
     * Order matters here. The extras must be loaded before the picker is positioned on startTime
     * and before the fields are filled, and the picker must exist before any click listener can
     * call setPickerTime.
     */
    override fun initViews() {
        initContentView()
        updateWorkTips()
        setupTimePicker()
        applyTimeString(findViewById(R.id.tv_auto_time_start_tips), findViewById(R.id.tv_auto_time_start), startTime)
        applyTimeString(findViewById(R.id.tv_auto_time_end_tips), findViewById(R.id.tv_auto_time_end), endTime)
        updateTextColors()
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                    ToastUtils.show(
                        R.string.oa_auto_setting_time_select_tips
                    )
                    return
                }
                // A result of 1 or 0 is rejected, so two equal times are never returned; any other
                // value lets the result through.
                val compare: Int = DateUtils.compareTimeOfDay(startTime, endTime)
                if (compare == 1 || compare == 0) {
                    ToastUtils.show(
                        R.string.oa_auto_setting_time_compare_tips
                    )
                    return
                }
                // The result keys differ from the launch keys: the caller receives autoTimeStart
                // and autoTimeEnd.
                val intent = Intent()
                intent.putExtra("signType", signType)
                intent.putExtra("autoTimeStart", startTime)
                intent.putExtra("autoTimeEnd", endTime)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_auto_time_start)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Switching to the start field re-centres the picker on the stored start time,
                    // or on the current time if none is set yet.
                    selectType = 0
                    updateTextColors()
                    setPickerTime(startTime)
                }
            })
        findViewById<TextView>(R.id.tv_auto_time_end)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectType = 1
                    updateTextColors()
                    setPickerTime(endTime)
                }
            })
    }

    private fun initContentView() {
        signType = intent.getIntExtra("signType", 0)
        startTime = intent.getStringExtra("startTime")
        endTime = intent.getStringExtra("endTime")
    }

    private fun setupTimePicker() {
        val builder = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v -> })
        builder.setLayoutRes(
            R.layout.oa_layout_time_picker,
            object : CustomLayoutListener {
                override fun onViewClick(v: View) {
                }
            })
        builder.setDateSelectListener(object : OnDateSelectListener {
            override fun onDateSelect(date: Date) {
                // Each scroll overwrites only the field chosen by selectType. It stores the time
                // as HH:mm and refreshes that field's forenoon or afternoon label.
                if (selectType == 0) {
                    startTime = DateUtils.formatDate(
                        date.time, "HH:mm"
                    )
                    applyTimeDate(
                        findViewById(R.id.tv_auto_time_start_tips),
                        findViewById(R.id.tv_auto_time_start),
                        date
                    )
                } else if (selectType == 1) {
                    endTime = DateUtils.formatDate(
                        date.time, "HH:mm"
                    )
                    applyTimeDate(
                        findViewById(R.id.tv_auto_time_end_tips),
                        findViewById(R.id.tv_auto_time_end),
                        date
                    )
                }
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
        // The picker is attached inside the layout's picker_container. Outside touches and cancel
        // are both disabled, so it stays visible while the activity is open.
        builder.setDecorView(findViewById<FrameLayout>(R.id.picker_container))
        builder.setTextGravity(0)
        builder.setOutsideCancelable(false)
        timePicker = builder.build()
        timePicker!!.setCancelable(false)
        setPickerTime(startTime)
        timePicker!!.show()
    }

    private fun updateWorkTips() {
        // Any signType other than 1 or 2 clears the tip, including the default 0 when the extra is
        // missing.
        when (signType) {
            1 -> findViewById<TextView>(R.id.tv_work_tips).setText(
                R.string.oa_signin_setting_auto_in_tips
            )
            2 -> findViewById<TextView>(R.id.tv_work_tips).setText(
                R.string.oa_signin_setting_auto_out_tips
            )
            else -> findViewById<TextView>(R.id.tv_work_tips).text = ""
        }
    }

    /**
     * The field being edited gets the theme-parsed highlight colours, and the other field falls
     * back to the gray and title colours. Any selectType other than 1 highlights the start field.
     */
    private fun updateTextColors() {
        if (selectType == 1) {
            findViewById<TextView>(R.id.tv_auto_time_end)
                .setTextColor(CommonUtils.parseThemeColor("#4872FF"))
            findViewById<TextView>(R.id.tv_auto_time_end_tips)
                .setTextColor(CommonUtils.parseThemeColor("#5F8DFF"))
            findViewById<TextView>(R.id.tv_auto_time_start_tips)
                .setTextColor(resources.getColor(R.color.oa_text_gray))
            findViewById<TextView>(R.id.tv_auto_time_start)
                .setTextColor(resources.getColor(R.color.oa_text_title))
        } else {
            findViewById<TextView>(R.id.tv_auto_time_start)
                .setTextColor(CommonUtils.parseThemeColor("#4872FF"))
            findViewById<TextView>(R.id.tv_auto_time_start_tips)
                .setTextColor(CommonUtils.parseThemeColor("#5F8DFF"))
            findViewById<TextView>(R.id.tv_auto_time_end_tips)
                .setTextColor(resources.getColor(R.color.oa_text_gray))
            findViewById<TextView>(R.id.tv_auto_time_end)
                .setTextColor(resources.getColor(R.color.oa_text_title))
        }
    }

    fun setPickerTime(time: String?) {
        val selectedDate = Calendar.getInstance()
        if (!TextUtils.isEmpty(time)) {
            // Only the hour and minute come from the string. The picker shows just those columns,
            // so the date part of the parsed millis is not displayed.
            selectedDate.timeInMillis = DateUtils.parseDate(time, "HH:mm")
        }
        timePicker!!.setDate(selectedDate)
    }

    private fun applyTimeString(tipsView: TextView?, timeView: TextView?, date: String?) {
        if (TextUtils.isEmpty(date)) {
            return
        }
        // For example, 08:30 splits into 08 and 30; hour 8 is below 12, so the forenoon label is
        // set, while 14:05 gives the afternoon label. Text without a colon, or with a non-numeric
        // hour, leaves both views unchanged.
        val split = date!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (split.size > 1) {
            try {
                if (split[0].toInt() < 12) {
                    tipsView!!.setText(
                        R.string.oa_forenoon
                    )
                } else {
                    tipsView!!.setText(
                        R.string.oa_afternoon
                    )
                }
                timeView!!.text = date
            } catch (e: NumberFormatException) {
            }
        }
    }

    private fun applyTimeDate(tipsView: TextView?, timeView: TextView?, date: Date) {
        // Uses the Date's hour in the default time zone: hours 0 to 11 count as forenoon and 12 to
        // 23 as afternoon.
        if (date.hours < 12) {
            tipsView!!.setText(
                R.string.oa_forenoon
            )
        } else {
            tipsView!!.setText(
                R.string.oa_afternoon
            )
        }
        timeView!!.text = DateUtils.formatDate(date.time, "HH:mm")
    }
}
