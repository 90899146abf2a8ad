package com.quaneno.oa.biz.oa.biz.schedule

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.ActivityUtil
import permissions.dispatcher.PermissionRequest

/**
 * The calendar permissions the reminder is written with, asked for under code 4.
 */
internal val ALARMPERMISSIONS = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

/**
 * 日程提醒：选择提前多久提醒。The choice goes back to the caller as the "selectedTime" extra, in
 * seconds before the start (-99 means no reminder); the caller writes it to the calendar.
 */
class ScheduleAlarmActivity : BaseActivity() {

    companion object Starter {
        /**
         * @param selectedSeconds the current choice, shown checked; -1 when none is known
         */
        fun start(activity: Activity, selectedSeconds: Int, requestCode: Int) {
            val intent = Intent(activity, ScheduleAlarmActivity::class.java)
            intent.putExtra("selectedTime", selectedSeconds)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    // 不提醒、开始时、提前5/15/30分钟、1/2小时、1/2天、1周
    private val alarmSeconds = intArrayOf(-99, 0, 300, 900, 1800, 3600, 7200, 86400, 172800, 604800)
    private var selectedSeconds = -1

    override fun getLayoutId(): Int = R.layout.oa_activity_schedule_alarm

    override fun getPageName(): String = "日程-提醒设置"

    override fun initViews() {
        selectedSeconds = intent.getIntExtra("selectedTime", -1)
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle(getString(R.string.oa_schedule_alarm))
        findViewById<RecyclerView>(R.id.rv_time).layoutManager = LinearLayoutManager(this)
        // The list is shown once calendar access is held, see onPermissionsGranted.
        initPermissionWithPermissionCheck()
    }

    fun onPermissionsGranted() {
        findViewById<RecyclerView>(R.id.rv_time).adapter = AlarmAdapter()
    }

    /**
     * Returns the offset at the given list position to the caller and closes the page.
     */
    fun selectAlarm(position: Int) {
        selectedSeconds = alarmSeconds[position]
        setResult(Activity.RESULT_OK, Intent().putExtra("selectedTime", selectedSeconds))
        finish()
    }

    fun showRationale(request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setMessage(R.string.oa_schedule_alarm_calendar_permission_request_tips)
            .setPositiveButton(R.string.oa_next) { _, _ -> request.proceed() }
            .setNegativeButton(R.string.oa_cancel) { _, _ -> request.cancel() }
            .show()
    }

    /**
     * Without calendar access no reminder can be set, so declining the settings closes the page.
     */
    fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.oa_schedule_alarm_calendar_permission_dined_tips)
            .setPositiveButton(R.string.oa_go_setting) { _, _ -> ActivityUtil.openAppSettings(this) }
            .setNegativeButton(R.string.oa_signin_setting_close) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private inner class AlarmAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.oa_item_schedule_alarm, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                ScheduleAlarmHelper.getAlarmText(this@ScheduleAlarmActivity, alarmSeconds[position])
            holder.itemView.findViewById<ImageView>(R.id.iv_checkbox).visibility =
                if (alarmSeconds[position] == selectedSeconds) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener { selectItemWithPermissionCheck(holder.adapterPosition) }
        }

        override fun getItemCount(): Int = alarmSeconds.size
    }
}
