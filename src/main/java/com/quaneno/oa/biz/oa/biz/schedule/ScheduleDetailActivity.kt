/*
 * Shows one schedule's details and lets the user act on it, with a ScheduleViewModel doing the
 * loading and changes. initViews reads the ids from the launching intent, sets up the attachment
 * grids, WebView, buttons and LiveData observers. Loading is then started through the
 * permission-gated initAfterCreate path. Each loaded ScheduleInfo is kept in scheduleInfo and
 * rendered by bindSchedule, one section at a time. Delete, alarm and add-attendee actions either
 * call the view model, whose results come back through the observers, or open another screen whose
 * answer comes back in onActivityResult. Most handlers use scheduleInfo with `!!`, so they rely on
 * a schedule having been loaded first.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.OaApi
import com.quaneno.oa.biz.oa.api.config.ServerUrls
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity
import com.quaneno.oa.biz.oa.biz.contact.ContactHelper
import com.quaneno.oa.biz.oa.biz.contact.image.PhotoDetailActivity
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity
import com.quaneno.oa.biz.oa.biz.schedule.dialog.ScheduleAttendeesConflictDialog
import com.quaneno.oa.biz.oa.user.AppCache
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.web.WebActivity
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog
import com.quaneno.oa.lib.common.ui.widgets.taglayout.FlowLayout
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagFlowLayout
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.util.DateUtils
import com.quaneno.oa.lib.protocol.bus.EventBus
import permissions.dispatcher.PermissionRequest

import java.util.Date

/**
 * Screen that renders a single schedule and routes its edit, delete, alarm and attendee actions.
 */
class ScheduleDetailActivity : BaseActivity() {

    lateinit var attachmentAdapter: ScheduleAttachmentAdapter
    lateinit var fileAttachmentAdapter: ScheduleFileAttachmentAdapter
    var scheduleInfo: ScheduleInfo? = null
    private var functionPopup: ScheduleFunctionPopup? = null
    /**
     * Contacts picked in the selector that survived the duplicate filter, kept between the
     * conflict check and the confirmed invite.
     */
    var selectedContacts: List<ContactPeople>? = null
        private set
    var scheduleId: String? = null
        private set
    var uniqueId: String? = null
        private set
    /**
     * When true, loadSchedule calls cancelMeeting instead of loading the detail directly.
     */
    private var needSignIn = false
    val CONTACT_REQUEST_CODE = 1 // 添加参会人员
    val ALARM_REQUEST_CODE = 2 // 提醒时长

    /**
     * Builds two 3-column grids: tappable images, and file attachments with no click handler set
     * here.
     */
    private fun setupAttachments() {
        findViewById<RecyclerView>(R.id.rv_attachment).layoutManager = GridLayoutManager(this, 3)
        attachmentAdapter = ScheduleAttachmentAdapter(this, false)
        findViewById<RecyclerView>(R.id.rv_attachment).adapter = attachmentAdapter
        attachmentAdapter.setOnItemClickListener(
            object :
                BaseSmartRecycleAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    if (null != attachmentAdapter.getItem(position)) {
                        // Prefers the local copy of an image and falls back to its remote url, so
                        // a picture the device already has opens without a download.
                        var url = attachmentAdapter.getItem(position)!!.localUrl ?: ""
                        if (TextUtils.isEmpty(url)) {
                            url = attachmentAdapter.getItem(position)!!.url ?: ""
                        }
                        // The tapped item's iv_image is passed for the shared transition, or a new
                        // ImageView if the item view is null.
                        PhotoDetailActivity.startWithShare(
                            this@ScheduleDetailActivity,
                            url,
                            "schedule_image",
                            view?.findViewById<ImageView>(R.id.iv_image) ?: ImageView(this@ScheduleDetailActivity)
                        )
                    }
                }
            }
        )
        findViewById<RecyclerView>(R.id.rv_file_attachment).layoutManager = GridLayoutManager(this, 3)
        fileAttachmentAdapter = ScheduleFileAttachmentAdapter(this)
        findViewById<RecyclerView>(R.id.rv_file_attachment).adapter = fileAttachmentAdapter
    }

    /**
     * Sets scheduleId, needSignIn and uniqueId; it must run before any load call reads them.
     */
    private fun parseIntent() {
        val uri = intent.data
        // Data from a URI takes precedence over extras. For example, a URI ending in
        // ?id=42&action=checkin gives scheduleId "42" and needSignIn true.
        scheduleId = if (uri != null) uri.getQueryParameter("id") else intent.getStringExtra("scheduleId")
        // With a URI, needSignIn is true only when action is "checkin"; any other action falls
        // back to the boolean extra, which defaults to false.
        needSignIn = if (uri != null && "checkin" == uri.getQueryParameter("action")) true else intent.getBooleanExtra(
            "needSignIn",
            false
        )
        // uniqueId is read only from the extra, so it is null when the caller gives none, for
        // example after startWithSignIn.
        uniqueId = intent.getStringExtra("uniqueId")
    }

    /**
     * All observers are bound to this activity's lifecycle, so updates arrive only while the
     * screen is active.
     */
    private fun observeViewModel() {
        // Every detail emission replaces the stored schedule and re-renders all sections.
        viewModel.scheduleInfo.observe(this) { schedule ->
            scheduleInfo = schedule
            renderSchedule(this, scheduleInfo!!)
        }
        viewModel.deleteResult.observe(this) {
            // The alarm toggle reads scheduleInfo with `!!`, so a delete result that arrives
            // before any detail has loaded would throw.
            ScheduleAlarmHelper.toggleAlarm(this, scheduleInfo!!.primaryId, true)
            ToastUtils.show(R.string.oa_delete_success)
            finish()
        }
        viewModel.deleteSuccess.observe(this, Observer {
            // On true the detail is reloaded and a sign-in success dialog shows; on false the
            // reload is delayed by 500 ms and no dialog is shown.
            if (it) {
                viewModel.loadScheduleDetail(scheduleId, uniqueId)
                CommonDialog(this).setMessage(resources.getString(R.string.oa_meeting_sign_in_success))
                    .setPositiveButton(resources.getString(R.string.oa_known), null).hideNegativeButton()
                    .show()
            } else {
                // The title bar's postDelayed is used as a handy main-thread handler for the
                // delayed reload.
                findViewById<CommonTitleBar>(R.id.title_bar).postDelayed({
                    viewModel.loadScheduleDetail(scheduleId, uniqueId)
                }, 500)
            }
        })
        // Emitted names feed the conflict dialog; confirming it invites the contacts stored in
        // selectedContacts, and the inviteSuccess observer then finishes the flow.
        viewModel.attendeeNames.observe(this) { names ->
            ScheduleAttendeesConflictDialog(this).apply {
                setConfirmListener {
                    //添加参会人员
                    viewModel.inviteAttendees(scheduleInfo!!.meetingId, selectedContacts)
                }
                setTips(names)
            }.show()
        }
        viewModel.inviteSuccess.observe(this) {
            ToastUtils.show(R.string.oa_meeting_add_attendees_success)
            // After a successful invite, the permission-gated start path runs again so the new
            // attendees appear.
            initAfterCreate()
        }
        // An edit elsewhere posts event_schedule_edit, and this screen reloads from the server
        // instead of using the posted object.
        EventBus.get("event_schedule_edit", ScheduleInfo::class.java).observe(
            this, Observer {
                viewModel.loadScheduleDetail(scheduleId, uniqueId)
            })
    }

    /**
     * Sets the description WebView to small, fixed-scale text with no zoom or scrollbars.
     */
    private fun setupWebView() {
        findViewById<WebView>(R.id.web_view).settings.setTextSize(WebSettings.TextSize.SMALLER)
        findViewById<WebView>(R.id.web_view).settings.setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.web_view).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.web_view).settings.setDisplayZoomControls(false)
        findViewById<WebView>(R.id.web_view).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.web_view).setVerticalScrollBarEnabled(false)
        findViewById<WebView>(R.id.web_view).setVerticalScrollbarOverlay(false)
        findViewById<WebView>(R.id.web_view).setHorizontalScrollBarEnabled(false)
        findViewById<WebView>(R.id.web_view).setHorizontalScrollbarOverlay(false)
        // The initial scale is given in percent, so 300 starts the page at three times its size.
        findViewById<WebView>(R.id.web_view).setInitialScale(300)

        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Runs two scripts after each load: one adds a width=device-width viewport meta tag,
            // one retargets links.
            override fun onPageFinished(view: WebView, url: String?) {
                view.loadUrl(("javascript:var meta = document.createElement('meta'); "
                        + "meta.setAttribute('name', 'viewport'); meta.setAttribute('content', 'width=device-width'); "
                        + "document.getElementsByTagName('head')[0].appendChild(meta);"))
                // Links with target _blank are switched to _self so that a tap stays a normal
                // navigation in this WebView and reaches shouldOverrideUrlLoading.
                view.loadUrl(("javascript: var allLinks = document.getElementsByTagName('a');"
                        + "if (allLinks) {"
                        + "    var i;"
                        + "    for (i = 0; i < allLinks.length; i++) {"
                        + "        var link = allLinks[i];"
                        + "        var target = link.getAttribute('target');"
                        + "        if (target && target == '_blank') {"
                        + "            link.setAttribute('target', '_self');"
                        + "        }"
                        + "    }"
                        + "}"))
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // http and https links open in WebActivity, and returning true stops this WebView from
            // loading them. Any other scheme, or a null url, returns false and is left to the
            // WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url == null) {
                    return false
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    WebActivity.startUrl(this@ScheduleDetailActivity, url)
                    return true
                }
                return false
            }
        }
    }

    /**
     * Confirm calls deleteWithPermissionCheck; the deleteResult observer then clears the alarm and
     * closes the screen.
     */
    private fun showDeleteDialog() {
        CommonDialog(this).setMessage(getString(R.string.oa_schedule_delete_confirm))
            .setPositiveButton(getResources().getString(R.string.oa_confirm), object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ScheduleDetailActivity.deleteWithPermissionCheck()
            }
        })
            .setNegativeButton(getResources().getString(R.string.oa_cancel), null).show()
    }

    /**
     * Builds the popup on first use and reuses it later. The schedule given to the constructor is
     * the one current at that time, while show receives the current schedule on every call.
     */
    private fun showFunctionPopup() {
        if (functionPopup == null) {
            functionPopup =
                ScheduleFunctionPopup(this, scheduleInfo, object : ScheduleFunctionPopup.ActionListener {
                    override fun onDelete() {
                        openDeleteDialog(this@ScheduleDetailActivity)
                    }

                    override fun onAlarmClick() {
                        // getRemindMinutes is passed to the alarm screen as the current selection; its
                        // result returns through ALARM_REQUEST_CODE.
                        val eventId =
                            ScheduleAlarmHelper.getRemindMinutes(this@ScheduleDetailActivity, scheduleInfo!!.primaryId)
                        ScheduleAlarmActivity.Starter.start(
                            this@ScheduleDetailActivity,
                            eventId,
                            ALARM_REQUEST_CODE
                        )
                    }

                    override fun onMeetingNoteClick() {
                    }
                })
            // Full-screen and focusable, so it covers the screen and takes input while open.
            functionPopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            functionPopup!!.height = ViewGroup.LayoutParams.MATCH_PARENT
            functionPopup!!.isFocusable = true
            // Clipping is turned off so the popup may extend past the window's bounds.
            functionPopup!!.isClippingEnabled = false
        }
        functionPopup!!.show(scheduleInfo, findViewById<RelativeLayout>(R.id.container))
    }

    /**
     * Hides the image grid when the list is null or empty, but still hands the list to the adapter
     * so old items are replaced.
     */
    private fun updateAttachmentList(attachments: List<ImageUploadResult>?) {
        if (null == attachments || attachments.isEmpty()) {
            findViewById<RecyclerView>(R.id.rv_attachment).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_attachment).visibility = View.VISIBLE
        }
        attachmentAdapter.setItems(attachments)
    }

    /**
     * Same visibility rule as the image grid, applied to file attachments.
     */
    private fun updateFileAttachments(fileAttachments: List<ImageUploadResult>?) {
        if (null == fileAttachments || fileAttachments.isEmpty()) {
            findViewById<RecyclerView>(R.id.rv_file_attachment).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_file_attachment).visibility = View.VISIBLE
        }
        fileAttachmentAdapter.setItems(fileAttachments)
    }

    /**
     * The current user's id is converted to Long for isCreator. Any status other than 0 or 1 hides
     * the button, as does a non-creator or a non-tech-group meeting.
     */
    private fun updateAddAttendeesVisibility(scheduleInfo: ScheduleInfo) {
        // 仅技术组会议的创建人在会议未结束时可添加参会人员
        if (scheduleInfo.isTechGroupMeeting && scheduleInfo.isCreator(UserCache.getInstance().userInfo.id.toLong()) && ((scheduleInfo.status == 0) || (scheduleInfo.status == 1))) {
            findViewById<TextView>(R.id.tv_add_attendees).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_add_attendees).visibility = View.GONE
        }
    }

    /**
     * The divider is hidden only when both the description is empty and there are no image
     * attachments; file attachments do not affect it.
     */
    private fun updateAttendeesDivider(scheduleInfo: ScheduleInfo) {
        if (TextUtils.isEmpty(scheduleInfo.desc) && (scheduleInfo.attachments == null || scheduleInfo.attachments.isEmpty())
        ) {
            findViewById<View>(R.id.view_people_divider).visibility = View.GONE
        } else {
            findViewById<View>(R.id.view_people_divider).visibility = View.VISIBLE
        }
    }

    private fun updateTimeText(scheduleInfo: ScheduleInfo) {
        // When both times are 0 the row is hidden, but the text below is still built and set.
        if (scheduleInfo.startTime == 0L && scheduleInfo.endTime == 0L) {
            findViewById<TextView>(R.id.tv_time).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
        }
        // Same-day times read like "<date> <weekday> 09:00 - 10:30". When the end falls on another
        // day, the full date and weekday are repeated after the dash.
        val startWeek = DateUtils.getWeekdayName(scheduleInfo.startTime)
        val startHourMin =
            com.quaneno.oa.lib.common.util.DateUtils.formatDate(scheduleInfo.startTime, "HH:mm")
        val startText = com.quaneno.oa.lib.common.util.DateUtils.formatDate(
            scheduleInfo.startTime,
            "yyyy年MM月dd日"
        ) + " $startWeek $startHourMin"
        if (com.quaneno.oa.lib.common.util.DateUtils.isSameDay(
                Date(scheduleInfo.startTime),
                Date(scheduleInfo.endTime)
            )
        ) {
            val endHourMin =
                com.quaneno.oa.lib.common.util.DateUtils.formatDate(scheduleInfo.endTime, "HH:mm")
            findViewById<TextView>(R.id.tv_time).text = "$startText - $endHourMin"
        } else {
            val endWeek = DateUtils.getWeekdayName(scheduleInfo.endTime)
            val endHourMin =
                com.quaneno.oa.lib.common.util.DateUtils.formatDate(scheduleInfo.endTime, "HH:mm")
            val endText = com.quaneno.oa.lib.common.util.DateUtils.formatDate(
                scheduleInfo.endTime,
                "yyyy年MM月dd日"
            ) + " $endWeek $endHourMin"
            findViewById<TextView>(R.id.tv_time).text = "$startText - $endText"
        }
    }

    /**
     * An empty description hides the WebView and loads nothing into it.
     */
    private fun updateWebContent(desc: String?) {
        if (TextUtils.isEmpty(desc)) {
            findViewById<WebView>(R.id.web_view).visibility = View.GONE
        } else {
            findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
            // HTML is loaded with the mail URL as its base, so relative links and images in the
            // description resolve against that server; no history URL is recorded.
            findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                ServerUrls.getMailUrl(),
                desc,
                "text/html",
                "utf-8",
                null
            )
        }
    }

    private fun updateTitleText(title: String?) {
        if (TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_schedule_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_schedule_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_schedule_name).text = title
        }
    }

    private fun updateAddressText(roomName: String?) {
        if (TextUtils.isEmpty(roomName)) {
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).text = roomName
        }
    }

    /**
     * Builds a new adapter on each render, passing sponsorUserId so the adapter can tell the
     * sponsor apart.
     */
    private fun updateAttendeeTags(attendees: List<ContactPeople>?) {
        findViewById<TagFlowLayout>(R.id.flow_layout_attendees).adapter =
            AttendeeTagAdapter(
                scheduleInfo!!.sponsorUserId,
                attendees,
                false
            )
        findViewById<TagFlowLayout>(R.id.flow_layout_attendees).setOnTagClickListener(object :
            TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The click looks up the attendee in the list captured when the listener was set,
                // so it matches the adapter built on the same render.
                val attendee = attendees!![position]
                // Company entries and ids of 0 or below do not open a contact page.
                if (!attendee.isCompany && attendee.id > 0) {
                    ContactDetailActivity.startWithUid(
                        this@ScheduleDetailActivity,
                        attendee.id.toString() + ""
                    )
                }
                // Returning true reports the tap as handled, even when nothing opens.
                return true
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_schedule_detail
    }

    override fun getPageName(): String {
        return "日程详情"
    }

    /**
     * ViewModelProviders.of(this) returns the instance scoped to this activity, so repeated calls
     * share one view model.
     */
    override fun getViewModel(): ScheduleViewModel {
        return ViewModelProviders.of(this).get(ScheduleViewModel::class.java)
    }

    /**
     * Order matters: parseIntent must fill the ids before the observers can trigger loads that use
     * them.
     */
    override fun initViews() {
        parseIntent()
        setupAttachments()
        observeViewModel()
        setupAddAttendeesButton()
        setupWebView()
        setupApprovalEntry()
    }

    /**
     * Also run from onRestart and after a successful invite, so every return to the screen goes
     * through the permission check before the detail refreshes.
     */
    override fun initAfterCreate() {
        initPermissionWithPermissionCheck()
    }

    private fun setupAddAttendeesButton() {
        findViewById<TextView>(R.id.tv_add_attendees).setOnClickListener {
            // The selector gets one Contact built from the current schedule; its answer comes back
            // under CONTACT_REQUEST_CODE.
            val contacts = ArrayList<Contact>().apply {
                add(ContactHelper.getContactForSchedule(scheduleInfo))
            }
            ContactSelectActivity.startForOrganization(this, null, contacts, CONTACT_REQUEST_CODE)
        }
    }

    private fun setupApprovalEntry() {
        // Assigning the flags replaces any paint flags that were set before with underline alone.
        findViewById<TextView>(R.id.tv_approval_process).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<LinearLayout>(R.id.ll_approval).setOnClickListener {
            // Taps before the first load, or on a schedule without processPageUrl, do nothing.
            if (scheduleInfo == null) {
                return@setOnClickListener
            }
            if (!TextUtils.isEmpty(scheduleInfo!!.processPageUrl)) {
                // Opens the single sign-on page with the process page as the page to go to next.
                WebActivity.startWithParams(
                    this@ScheduleDetailActivity,
                    getString(R.string.oa_workflow_detail),
                    OaApi.getBpmWeb("/login/geelyloginsso.jsp"),
                    OaApi.buildGoPageUrl(scheduleInfo!!.processPageUrl)
                )
            }
        }
    }

    /**
     * The outcome arrives through the deleteResult observer.
     */
    fun deleteSchedule() {
        viewModel.deleteSchedule(scheduleId)
    }

    /**
     * The sign-in path skips the direct detail load.
     */
    fun loadSchedule() {
        if (needSignIn) {
            viewModel.cancelMeeting(scheduleId)
            return
        }
        viewModel.loadScheduleDetail(scheduleId, uniqueId)
    }

    /**
     * Only RESULT_OK with data is handled, so a cancelled selector or alarm screen leaves
     * everything unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CONTACT_REQUEST_CODE) {
                // The selector's result must be a ContactSelectResult under "result"; the cast
                // throws otherwise.
                val result = data.getSerializableExtra("result") as ContactSelectResult
                if (result.contacts.isEmpty()) {
                    return
                }
                // 检查重复的联系人
                val itt = scheduleInfo!!.attendees.iterator()
                // For each existing attendee, the first equal selected contact (by ContactPeople
                // equality) is removed. Two selected entries equal to one attendee leave the
                // second in the list.
                while (itt.hasNext()) {
                    val contactPeople = itt.next()
                    var existContact: ContactPeople? = null
                    for (people in result.contacts) {
                        if (contactPeople == people) {
                            existContact = people
                            break
                        }
                    }
                    if (existContact != null) {
                        result.contacts.remove(existContact)
                    }
                }
                // If every pick was already attending, only a tip is shown. Otherwise the
                // remaining picks are kept and sent for a conflict check, which leads to the
                // attendeeNames dialog.
                if (!result.contacts.isEmpty()) {
                    selectedContacts = result.contacts
                    viewModel.checkAttendeeConflicts(scheduleInfo, result.contacts)
                } else {
                    ToastUtils.show(getString(R.string.oa_meeting_add_attendees_repeat_tips))
                }
            } else if (requestCode == ALARM_REQUEST_CODE) {
                if (null != scheduleInfo) {
                    // A value above -1 stores the reminder and updates the alarm. -1 or lower is
                    // still stored in remindSeconds, but the alarm is toggled off with false
                    // instead.
                    val selectedTime = data.getSerializableExtra("selectedTime") as Int
                    if (selectedTime > -1) {
                        scheduleInfo!!.remindSeconds = selectedTime
                        ScheduleAlarmHelper.updateAlarm(this@ScheduleDetailActivity, scheduleInfo!!)
                    } else {
                        scheduleInfo!!.remindSeconds = selectedTime
                        ScheduleAlarmHelper.toggleAlarm(
                            this@ScheduleDetailActivity,
                            scheduleInfo!!.primaryId,
                            false
                        )
                    }
                    // The label is read back from the calendar entry, not from remindSeconds, so
                    // it shows what the alarm helper actually saved.
                    updateAlarmText(scheduleInfo!!)
                }
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the view hierarchy is still in
        // place.
        findViewById<WebView>(R.id.web_view).destroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes the result to the two-argument overload that the permission helpers use, so the
        // pending permission request can go on or stop.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Coming back to this screen from another one reloads through the permission-gated path.
     */
    override fun onRestart() {
        super.onRestart()

        initAfterCreate()
    }

    /**
     * A null state returns early and never reaches the base handler.
     */
    override fun onEvent(state: ActionState?) {
        state ?: return

        super.onEvent(state)

        // Codes 15 and 16 only hide the loading view. Code 17 also shows the state's message
        // first. Other codes are left to the base class.
        when (state.code) {
            15 -> {
                hideLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                ToastUtils.show(state.message)
                hideLoading()
            }
        }
    }

    /**
     * Calling proceed or cancel on the PermissionRequest resumes or abandons the pending
     * permission request.
     */
    fun showRationale(request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setMessage(R.string.oa_schedule_calendar_permission_request_tips)
            .setPositiveButton(
                R.string.oa_next
            ) { di, which -> request.proceed() }
            .setNegativeButton(
                R.string.oa_cancel
            ) { di, which -> request.cancel() }
            .show()
    }

    /**
     * Offers the app's settings page; closing the dialog also finishes the activity, since the
     * screen is not used without calendar access.
     */
    fun showCalendarPermissionDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.oa_schedule_calendar_permission_dined_tips)
            .setPositiveButton(
                R.string.oa_go_setting
            ) { di, which -> ActivityUtil.openAppSettings(this@ScheduleDetailActivity) }
            .setNegativeButton(
                R.string.oa_signin_setting_close
            ) { di, which ->
                di!!.dismiss()
                finish()
            }
            .show()
    }

    private fun updateAlarmText(scheduleInfo: ScheduleInfo) {
        // A stored event id of -1 means no calendar event, and the alarm row is hidden.
        val eventId = AppCache.getInstance().getScheduleEventId(scheduleInfo.primaryId)
        val alarmMinutes = if (eventId != -1L) {
            CalendarHelper.queryReminderMinutes(this@ScheduleDetailActivity, eventId)
        } else {
            -1
        }
        // Reminder minutes are turned into seconds for getAlarmText, for example 15 becomes 900. A
        // value of 0 still shows the row; only a negative value hides it.
        if (alarmMinutes >= 0) {
            findViewById<RelativeLayout>(R.id.layout_alarm).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_alarm).text = String.format(
                getString(R.string.oa_alarm_format),
                ScheduleAlarmHelper.getAlarmText(this@ScheduleDetailActivity, alarmMinutes * 60)
            )
        } else {
            findViewById<RelativeLayout>(R.id.layout_alarm).visibility = View.GONE
        }
    }

    companion object {
        /**
         * @param scheduleId 日程ID
         */
        fun startDetail(context: Context, scheduleId: String?, uniqueId: String?) {
            val intent = Intent(context, ScheduleDetailActivity::class.java)
            // Null ids are stored as empty strings, so parseIntent reads "" rather than null for a
            // launch from here.
            intent.putExtra("scheduleId", scheduleId ?: "")
            intent.putExtra("uniqueId", uniqueId ?: "")
            context.startActivity(intent)
        }

        fun startWithSignIn(context: Context, scheduleId: String?, needSignIn: Boolean) {
            val intent = Intent(context, ScheduleDetailActivity::class.java)
            intent.putExtra("scheduleId", scheduleId ?: "")
            // No uniqueId extra is set here, so loads started from this launch pass a null
            // uniqueId.
            intent.putExtra("needSignIn", needSignIn)
            context.startActivity(intent)
        }

        private fun openDeleteDialog(activity: ScheduleDetailActivity) {
            activity.showDeleteDialog()
        }

        private fun openFunctionPopup(activity: ScheduleDetailActivity) {
            activity.showFunctionPopup()
        }

        /**
         * Called from the scheduleInfo observer; it sends the schedule to bindSchedule.
         */
        private fun renderSchedule(activity: ScheduleDetailActivity, scheduleInfo: ScheduleInfo) {
            activity.bindSchedule(scheduleInfo)
        }
    }

    /**
     * Re-renders every section from one ScheduleInfo and may run many times: on each load, after
     * an edit event and after a sign-in.
     */
    private fun bindSchedule(scheduleInfo: ScheduleInfo) {
        updateTitleText(scheduleInfo.title)
        updateAddressText(scheduleInfo.meetingRoomName)
        updateTimeText(scheduleInfo)
        updateWebContent(scheduleInfo.desc)
        updateAlarmText(scheduleInfo)
        updateAttendeeTags(scheduleInfo.attendees)
        updateFileAttachments(scheduleInfo.fileAttachments)
        updateAttachmentList(scheduleInfo.attachments)
        updateAttendeesDivider(scheduleInfo)
        updateAddAttendeesVisibility(scheduleInfo)
        if (scheduleInfo.isApproving) {
            findViewById<LinearLayout>(R.id.ll_approval).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_approval).visibility = View.GONE
        }
        // A deleted schedule inflates the stub overlay. A ViewStub can be inflated only once, so
        // a later pass finds the stub already replaced and leaves the overlay as it is.
        if (scheduleInfo.isDeleted) {
            val viewStub: ViewStub? = findViewById(R.id.view_stub)
            viewStub?.inflate()
        } else if (!scheduleInfo.meetingRoomId.isNullOrEmpty() && scheduleInfo.endTime < System.currentTimeMillis()) {
            findViewById<CommonTitleBar>(R.id.title_bar).clearEndViews()
        } else if (findViewById<CommonTitleBar>(R.id.title_bar).getEndViewCount() == 0) {
            findViewById<CommonTitleBar>(R.id.title_bar).addEndText(
                resources.getString(R.string.oa_more),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openFunctionPopup(this@ScheduleDetailActivity)
                    }
                })
        }
    }
}
