/*
 * Lets the user create a new schedule or edit one passed in the intent, gathering times,
 * attendees, meeting room, reminder, description, attachments and the SMS flag into the single
 * ScheduleInfo held in schedule. initViews must run loadSchedule first, because every later step
 * reads that lateinit field. Pickers, click handlers and result callbacks then change it in place
 * and redraw the matching labels. Contact and reminder screens report back through
 * onActivityResult with request codes, while the room and attachment screens report back on
 * EventBus channels. Saving needs calendar permission: it validates the schedule, asks the view
 * model for attendee names and shows them in a dialog whose confirm calls saveSchedule; the
 * saveResult then sets the alarm, posts the schedule and finishes.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.MeetingRoomInfo
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo
import com.quaneno.oa.biz.oa.biz.contact.ContactHelper
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity
import com.quaneno.oa.biz.oa.biz.schedule.dialog.ScheduleAttendeesConflictDialog
import com.quaneno.oa.biz.oa.biz.schedule.room.MeetingRoomSelectActivity
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.lib.common.api.bean.CompanyPosition
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog
import com.quaneno.oa.lib.common.ui.widgets.picker.pickerview.view.WheelTime
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.util.DateUtils
import com.quaneno.oa.lib.protocol.bus.EventBus
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import java.util.Calendar
import java.util.Date

/**
 * The annotation lets the permissions library supply saveWithPermissionCheck and
 * initPermissionWithPermissionCheck. These call save and initPermission only once both calendar
 * permissions are held, and route a refusal to the rationale and never-ask handlers below.
 */
@RuntimePermissions
class ScheduleAddActivity : BaseActivity() {
    /**
     * Matched in onActivityResult to read the contact selection; it must differ from
     * requestCodeTime because both results arrive in the same callback.
     */
    val requestCodeContacts = 1
    /**
     * Request code for the reminder screen, whose result carries selectedTime.
     */
    val requestCodeTime = 2

    /**
     * Copy of the attendee list taken in save before the request goes out, so a failed save
     * (action code 17) can put the list back.
     */
    private var attendeesBackup: ArrayList<ContactPeople> = arrayListOf()

    /**
     * The one schedule being edited. loadSchedule sets it and nearly every method reads it, so
     * nothing may touch it before loadSchedule has run.
     */
    lateinit var schedule: ScheduleInfo

    override fun getLayoutId() = R.layout.oa_activity_schedule_add

    override fun getViewModel() = ViewModelProviders.of(this)
        .get(ScheduleViewModel::class.java)

    /**
     * The order matters. loadSchedule fills schedule; initTitleBar and bindClicks (which builds
     * the pickers) read it; the refresh calls then paint the labels from its state.
     */
    override fun initViews() {
        loadSchedule()
        initTitleBar()
        bindClicks()
        observeViewModel()
        refreshAttendeesText()
        refreshRoomText()
        refreshAlarmText()
        refreshDescText()
        refreshSmsSwitch()

        // Opens the contact picker with the current attendees preselected. The contact
        // ContactHelper derives from the schedule is passed as one that cannot be removed, and the
        // result comes back under requestCodeContacts.
        findViewById<LinearLayout>(R.id.ll_people).setOnClickListener {
            // Every row handler first closes both time wheels, which also resets their label
            // colours.
            hideEndPicker()
            hideStartPicker()
            val canNotRemoveContacts: ArrayList<Contact> = arrayListOf()
            canNotRemoveContacts.add(ContactHelper.getContactForSchedule(schedule))
            ContactSelectActivity
                .startForOrganization(this, schedule.attendees, canNotRemoveContacts, requestCodeContacts)
        }

        findViewById<LinearLayout>(R.id.ll_room).setOnClickListener {
            hideEndPicker()
            hideStartPicker()

            // Booking a room is refused when the start is already past.
            if (schedule.startTime < System.currentTimeMillis()) {
                ToastUtils.show(getString(R.string.oa_meeting_time_limit))
                return@setOnClickListener
            }
            // Also refused when the start and end fall on different days, so 18:00 to 09:00 the
            // next day is rejected here.
            if (!DateUtils.isSameDay(Date(schedule.startTime), Date(schedule.endTime))) {
                ToastUtils.show(getString(R.string.oa_meeting_day_limit))
                return@setOnClickListener
            }

            // The chosen room comes back through the event_schedule_selected_room channel, not
            // onActivityResult.
            MeetingRoomSelectActivity.start(
                this,
                schedule.meetingRoomId,
                schedule.startTime,
                schedule.endTime
            )
        }

        findViewById<LinearLayout>(R.id.ll_attachment).setOnClickListener {
            hideEndPicker()
            hideStartPicker()
            // The attachment screen gets the whole schedule, and its edits come back on the
            // event_schedule_attachment_desc channel.
            ScheduleAttachmentUploadActivity.start(this, schedule)
        }

        findViewById<LinearLayout>(R.id.ll_alarm).setOnClickListener {
            hideEndPicker()
            hideStartPicker()
            // Passes the current remind value; in onActivityResult, a returned -1 clears the
            // reminder.
            ScheduleAlarmActivity.start(this, schedule.getSelectedRemindTime(), requestCodeTime)
        }


        findViewById<ImageView>(R.id.iv_sms_switch).setOnClickListener {
            hideEndPicker()
            hideStartPicker()
            // Only the in-memory flag changes here, and the icon is redrawn to match it.
            schedule.smsNotification = !schedule.smsNotification
            refreshSmsSwitch()
        }
        // request the calendar permission up front
        initPermissionWithPermissionCheck()
    }

    /**
     * Wires four sources into the screen: two EventBus channels fed by child screens, and two
     * view-model streams that drive the save flow.
     */
    private fun observeViewModel() {
        EventBus
            .getChannel("event_schedule_attachment_desc", ScheduleInfo::class.java)
            .observe(this, androidx.lifecycle.Observer {
                // Only the attachments and description are copied; fileAttachments keep their
                // value, though refreshDescText also checks them.
                schedule.attachments = it.attachments
                schedule.desc = it.desc

                refreshDescText()
            })

        EventBus
            .getChannel("event_schedule_selected_room", MeetingRoomInfo::class.java)
            .observe(this, androidx.lifecycle.Observer {
                // Taking a room also takes its approval flag, which later makes save show the
                // booking-workflow prompt first.
                schedule.meetingRoomId = it.meetingRoomId
                schedule.meetingRoomName = it.meetingRoomName
                schedule.needApproval = it.needApproval

                refreshRoomText()
            })

        getViewModel().saveResult.observe(this, androidx.lifecycle.Observer {

            // Stores the id from the save result so the alarm helper and the event_schedule_edit
            // listeners see the saved meeting's id.
            schedule.meetingId = it

            // add alarm
            if (schedule.getSelectedRemindTime() >= 0) {
                ScheduleAlarmHelper.updateAlarm(this, schedule)
            } else {
                ScheduleAlarmHelper.toggleAlarm(this, schedule.primaryId, false)
            }

            // Screens observing event_schedule_edit receive the updated schedule before this
            // screen closes.
            EventBus
                .channel("event_schedule_edit", ScheduleInfo::class.java)
                .postValue(schedule)

            finish()
        })

        // Each batch of names from fetchAttendeeNames opens a dialog listing them; only its
        // confirm button calls saveSchedule.
        getViewModel().attendeeNames.observe(this, androidx.lifecycle.Observer {
            val dialog = ScheduleAttendeesConflictDialog(this)
            dialog.setConfirmListener {
                getViewModel().saveSchedule(schedule)
            }
            dialog.setTips(it)
            dialog.show()
        })
    }

    /**
     * Builds both wheels over their container views and seeds them from the schedule. Picked
     * values are written back into schedule, so both times are set once this returns.
     */
    private fun initTimePickers() {
        startTimePicker = WheelTime(
            findViewById<MultiTimePicker>(R.id.picker_container_start),
            17,
            20
        )
        startTimePicker.answerColor(resources.getColor(R.color.common_text_first))
        startTimePicker.questionColor(resources.getColor(R.color.common_text_fourth))
        startTimePicker.setWheelModeColor(resources.getColor(R.color.common_text_fifth))
        // A zero start counts as unset and is not pushed into the wheel.
        if (schedule.startTime != 0L) {
            startTimePicker.date = schedule.startTime
        }

        endTimePicker = WheelTime(
            findViewById<MultiTimePicker>(R.id.picker_container_end),
            17,
            20
        )
        endTimePicker.answerColor(resources.getColor(R.color.common_text_first))
        endTimePicker.questionColor(resources.getColor(R.color.common_text_fourth))
        endTimePicker.setWheelModeColor(resources.getColor(R.color.common_text_fifth))

        if (schedule.endTime != 0L) {
            endTimePicker.date = schedule.endTime
        } else {
            // With no end time, the end defaults to one hour (3,600,000 ms) after the start
            // wheel's value; a start of 10:05 gives an end of 11:05.
            endTimePicker.date = startTimePicker.date + 3600000
        }

        // Each pick updates the label and schedule.startTime together.
        startTimePicker.use00TimePicker {
            findViewById<TextView>(R.id.tv_start_time).text =
                DateUtils.formatDate(startTimePicker.date, "yyyy年MM月dd日 HH:mm")
            schedule.startTime = startTimePicker.date
            // If the new start reaches or passes the end, the end moves to one hour after the
            // start: a 15:00 start with a 14:30 end makes the end 16:00. An end that is already
            // later stays as it is.
            if (schedule.endTime <= schedule.startTime) {
                endTimePicker.date = schedule.startTime + 3600000
                schedule.endTime = endTimePicker.date
                findViewById<TextView>(R.id.tv_end_time).text =
                    DateUtils.formatDate(endTimePicker.date, "yyyy年MM月dd日 HH:mm")
            }
        }
        // Unlike the start handler, this stores the end as picked even if it is before the start;
        // save rejects that case.
        endTimePicker.use00TimePicker {
            findViewById<TextView>(R.id.tv_end_time).text =
                DateUtils.formatDate(endTimePicker.date, "yyyy年MM月dd日 HH:mm")
            schedule.endTime = endTimePicker.date
        }

        // Copies the wheel values back so schedule matches the shown times even if the user never
        // touches a wheel.
        schedule.startTime = startTimePicker.date
        schedule.endTime = endTimePicker.date

    }

    /**
     * A negative remind value shows the "nothing" text; zero or more is turned into text by
     * ScheduleAlarmHelper.
     */
    private fun refreshAlarmText() {
        if (schedule.getSelectedRemindTime() < 0) {
            findViewById<TextView>(R.id.tv_alarm)
                .text = resources.getString(R.string.oa_nothing)
        } else {
            findViewById<TextView>(R.id.tv_alarm)
                .text =
                ScheduleAlarmHelper.getAlarmText(this, schedule.getSelectedRemindTime())
        }
    }

    private fun refreshAttendeesText() {

        // A single attendee counts as the creator alone and shows the "myself" text. Two or more
        // show the count, so 3 attendees put 3 into the count string.
        if (schedule.attendees.isNullOrEmpty() || schedule.attendees.size == 1) {
            findViewById<TextView>(R.id.tv_people)
                .text = resources.getString(R.string.oa_myself)

        } else {
            findViewById<TextView>(R.id.tv_people)
                .text =
                String.format(resources.getString(R.string.oa_attendees_count), schedule.attendees.size)
        }
    }

    private fun refreshDescText() {
        // The "nothing" text appears only when the description, attachments and file attachments
        // are all empty.
        if (TextUtils.isEmpty(schedule.desc)
            && (schedule.attachments.isNullOrEmpty() && schedule.fileAttachments.isNullOrEmpty())
        ) {
            findViewById<TextView>(R.id.tv_desc).text =
                resources.getString(R.string.oa_nothing)
        } else {
            // If a description or attachments exist, the label shows the description.
            findViewById<TextView>(R.id.tv_desc).text =
                schedule.desc
        }
    }

    private fun refreshRoomText() {
        // The label follows meetingRoomId rather than the name, so clearing the id is enough to
        // show "nothing".
        if (TextUtils.isEmpty(schedule.meetingRoomId)) {
            findViewById<TextView>(R.id.tv_room)
                .text = resources.getString(R.string.oa_nothing)
        } else {
            findViewById<TextView>(R.id.tv_room)
                .text = schedule.meetingRoomName
        }
    }

    private fun refreshSmsSwitch() {
        if (schedule.smsNotification) {
            findViewById<ImageView>(R.id.iv_sms_switch)
                .setImageResource(R.drawable.oa_switch_open)
        } else {
            findViewById<ImageView>(R.id.iv_sms_switch)
                .setImageResource(R.drawable.oa_switch_close)
        }
    }

    //time picker

    lateinit var startTimePicker: WheelTime
    lateinit var endTimePicker: WheelTime

    /**
     * Opening one wheel closes the other, so at most one is open at a time. The opened row's label
     * takes the highlight colour, and the hide methods restore the normal colour.
     */
    private fun toggleStartTimePicker() {

        val startPickerLayout = findViewById<MultiTimePicker>(R.id.picker_container_start)

        if (startPickerLayout.visibility == View.GONE) {
            startPickerLayout.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_start_time).setTextColor(Color.parseColor("#FF765A"))
            hideEndPicker()
        } else {
            hideStartPicker()
        }
    }

    /**
     * Same as toggleStartTimePicker, but for the end wheel.
     */
    private fun toggleEndTimePicker() {

        val endPickerLayout = findViewById<MultiTimePicker>(R.id.picker_container_end)

        if (endPickerLayout.visibility == View.GONE) {
            endPickerLayout.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_end_time).setTextColor(Color.parseColor("#FF765A"))
            hideStartPicker()
        } else {
            hideEndPicker()
        }

    }

    private fun hideStartPicker() {
        val startPickerLayout = findViewById<MultiTimePicker>(R.id.picker_container_start)
        startPickerLayout.visibility = View.GONE
        findViewById<TextView>(R.id.tv_start_time).setTextColor(resources.getColor(R.color.common_text_first))
    }

    private fun hideEndPicker() {
        val endPickerLayout = findViewById<MultiTimePicker>(R.id.picker_container_end)
        endPickerLayout.visibility = View.GONE
        findViewById<TextView>(R.id.tv_end_time).setTextColor(resources.getColor(R.color.common_text_first))
    }

    private fun initTitleBar() {
        // An empty meetingId marks a new schedule; for an existing one, the title field is also
        // filled from the schedule.
        if (TextUtils.isEmpty(schedule.meetingId)) {
            findViewById<CommonTitleBar>(R.id.title_bar).setTitle(getString(R.string.oa_schedule_add))
        } else {
            findViewById<CommonTitleBar>(R.id.title_bar).setTitle(getString(R.string.oa_schedule_edit))
            findViewById<EditText>(R.id.et_title).setText(schedule.title)
        }

        // The complete button goes through the permission check, so save runs only while calendar
        // access is held.
        findViewById<CommonTitleBar>(R.id.title_bar)
            .addEndText(getString(R.string.oa_complete), View.OnClickListener {
                saveWithPermissionCheck()
            })

        // Returning false lets the touch pass on, so the field still handles it as usual after the
        // wheels close.
        findViewById<EditText>(R.id.et_title).setOnTouchListener { _, _ ->
            hideStartPicker()
            hideEndPicker()
            false
        }
    }

    /**
     * A schedule from the intent is used as it is, except that a locally stored reminder replaces
     * its remindSeconds. Without one, a new schedule starts now, with the current user as sole
     * attendee and sponsor and a default title.
     */
    private fun loadSchedule() {
        schedule = (intent.getSerializableExtra("schedule") as ScheduleInfo?)
            ?.also {
                // restore the reminder stored for this schedule
                val seconds = ScheduleAlarmHelper.getRemindMinutes(this, it.primaryId)
                // A result of -1 leaves remindSeconds as it came in the intent.
                if (seconds != -1) {
                    it.remindSeconds = seconds
                }
            }
            ?: ScheduleInfo().apply {
                startTime = System.currentTimeMillis()
                attendees = arrayListOf()
                addSelfAttendee(this)
                title = "新建日程"
                sponsorUserId = UserCache.getInstance().userInfo.id.toLong()
            }

        // fix start time
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = schedule.startTime
        // Takes the minute within its half hour, so 10:47 gives 17.
        val minute = calendar.get(Calendar.MINUTE) % 30
        if (TextUtils.isEmpty(schedule.meetingId) && (minute > 25 || minute == 0)) {
            // Nudges a new schedule's start 5 minutes forward when its minute within the half
            // hour is 0 or 26–29; an edited one keeps its start. For example, 10:00 becomes 10:05
            // and 10:27 becomes 10:32, while 10:12 stays as is. The check uses the start's minute
            // only, so seconds are kept.
            schedule.startTime = schedule.startTime + 300000
        }
    }

    /**
     * initTimePickers must run first, because the labels below read the lateinit wheels.
     */
    private fun bindClicks() {
        initTimePickers()
        // If a room is set, tapping a time row clears the room and its approval flag and shows a
        // toast asking to choose again; then the wheel opens.
        findViewById<LinearLayout>(R.id.ll_start_time).setOnClickListener {
            if (!TextUtils.isEmpty(schedule.meetingRoomId)) {
                schedule.meetingRoomId = null
                schedule.meetingRoomName = null
                schedule.needApproval = false
                refreshRoomText()
                ToastUtils.show("更改时间后请重新选择会议室")
            }
            toggleStartTimePicker()
        }

        findViewById<LinearLayout>(R.id.ll_end_time).setOnClickListener {
            if (!TextUtils.isEmpty(schedule.meetingRoomId)) {
                schedule.meetingRoomId = null
                schedule.meetingRoomName = null
                schedule.needApproval = false
                refreshRoomText()
                ToastUtils.show("更改时间后请重新选择会议室")
            }
            toggleEndTimePicker()
        }
        // Fills both time labels from the wheels, which hold the values just written into
        // schedule.
        findViewById<TextView>(R.id.tv_start_time)
            .text = DateUtils.formatDate(startTimePicker.date, "yyyy年MM月dd日 HH:mm")
        findViewById<TextView>(R.id.tv_end_time)
            .text = DateUtils.formatDate(endTimePicker.date, "yyyy年MM月dd日 HH:mm")
    }

    /**
     * Runs when calendar access was denied for good. One button opens the app settings; the other
     * closes the dialog and this screen too.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    fun showCalendarPermissionDenied() {
        AlertDialog.Builder(this)
            .setMessage(R.string.oa_schedule_calendar_permission_dined_tips)
            .setPositiveButton(R.string.oa_go_setting) { _, _ ->
                ActivityUtil.openAppSettings(this)
            }
            .setNegativeButton(R.string.oa_signin_setting_close) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    /**
     * Lets the user continue the pending permission request or cancel it.
     */
    @OnShowRationale(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    fun showRationaleForPermission(request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setMessage(R.string.oa_schedule_calendar_permission_request_tips)
            .setPositiveButton(R.string.oa_next) { _, _ ->
                request.proceed()
            }
            .setNegativeButton(R.string.oa_cancel) { _, _ ->
                request.cancel()
            }
            .show()
    }

    @NeedsPermission(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    fun initPermission() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permissions dispatcher needs the result passed on to it, so that it can run save
        // or initPermission once access is granted.
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or data-less results are ignored, and schedule stays untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == requestCodeContacts) {
                // The picked contacts replace the whole attendee list.
                val result = data.getSerializableExtra("result") as ContactSelectResult
                schedule.attendees = result.contacts
                refreshAttendeesText()

            } else if (requestCode == requestCodeTime) {
                // A -1 from the alarm screen clears the reminder to null; any other value is
                // stored as remindSeconds.
                val selectedTime = data.getSerializableExtra("selectedTime") as Int

                if (selectedTime == -1) {
                    schedule.remindSeconds = null
                } else {
                    schedule.remindSeconds = selectedTime
                }


                refreshAlarmText()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: the end must be after the start, there
     * must be at least one attendee, and the title may be at most 20 characters. A 10:00 start
     * with a 10:00 end is rejected by the first check.
     */
    @NeedsPermission(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    fun save() {

        if (schedule.endTime <= schedule.startTime) {
            ToastUtils.show(R.string.oa_end_time_cannot_be_less_than_start_time)
            return
        }

        if (schedule.attendees.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.oa_schedule_people_empty_tips))
            return
        }

        var title = findViewById<EditText>(R.id.et_title).text.toString()
        // A blank title gets the default title, which is within the limit.
        if (TextUtils.isEmpty(title)) {
            title = "新建日程"
        }
        // A 21-character title is rejected and nothing is sent.
        if (title.length > 20) {
            ToastUtils.show(R.string.oa_schedule_title_length_limit)
            return
        }
        schedule.title = title

        // A fresh list is filled rather than keeping a reference, so the backup holds the
        // attendees as they were at submit.
        attendeesBackup = arrayListOf()
        attendeesBackup.addAll(schedule.attendees)

        // A room that needs approval first shows a confirm dialog. Only confirming goes on to
        // fetchAttendeeNames; cancelling leaves everything as it was.
        if (schedule.needApproval) {
            CommonDialog(this)
                .setTitleText(getString(R.string.oa_meeting_room_book_workflow))
                .setMessageText(getString(R.string.oa_meeting_room_need_approval))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.oa_confirm), View.OnClickListener {
                    getViewModel().fetchAttendeeNames(schedule)
                })
                .show()
            return
        }
        getViewModel().fetchAttendeeNames(schedule)
    }

    override fun getPageName() = "编辑/新建日程"

    /**
     * Action codes from the view model: 15 shows loading, 16 hides it, and 17 restores the
     * attendees, hides loading and shows the message. Every other code is handled only by the base
     * class.
     */
    override fun onEvent(actionState: ActionState) {
        super.onEvent(actionState)
        when (actionState.code) {
            15 -> {
                showLoading(true)
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                // saving failed: restore the attendees from before the submit
                schedule.attendees = attendeesBackup
                hideLoading()
                ToastUtils.show(actionState.message)
            }
        }
    }

    companion object {
        /**
         * Starts the screen with null, so loadSchedule builds a new default schedule.
         */
        fun start(context: Context) {
            startWithSchedule(context, null)
        }

        /**
         * A non-null schedule is serialized into the intent; it opens in edit mode when its
         * meetingId is not empty.
         */
        fun startWithSchedule(context: Context, schedule: ScheduleInfo?) {
            val starter = Intent(context, ScheduleAddActivity::class.java)
            starter.putExtra("schedule", schedule)
            context.startActivity(starter)
        }

        /**
         * Builds a contact from the cached user. The department is set only when the user has a
         * job; otherwise mainPosition stays a fresh CompanyPosition.
         */
        private fun addSelfAttendee(schedule: ScheduleInfo) {
            val people = ContactPeople().apply {
                name = UserCache.getInstance().userInfo.name
                id = UserCache.getInstance().userInfo.id.toLong()
                headUrl = UserCache.getInstance().userInfo.headline
                mainPosition = CompanyPosition()

                if (UserCache.getInstance().userInfo.job != null) {
                    mainPosition.depName = UserCache.getInstance().userInfo.job.orgName
                    department = mainPosition.depName
                }
            }

            // Appends to the existing list, so callers must set attendees first, as loadSchedule
            // does.
            schedule.attendees.add(people)
        }
    }
}
