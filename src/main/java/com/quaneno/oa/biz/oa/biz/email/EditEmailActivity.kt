/*
 * Composes an email as a new message, reply, reply-all, forward or draft edit, chosen by the
 * operate extra that the companion launchers put in the intent. initViews reads the extras, wires
 * the views and subscribes to the view model, and initAfterCreate then either asks the view model
 * for the source email or starts from an empty Email. A loaded email comes back through the email
 * LiveData, where populateFields fills the recipient chips, subject and rich-text body, and
 * focusEditorOnOpen places the caret. Typing in either recipient field drives a debounced contact
 * search whose pages fill a dropdown popup. Send and save both rebuild the shared email field from
 * the inputs with buildEmailFromInput before handing it to the view model, and the success results
 * close the screen.
 */
package com.quaneno.oa.biz.oa.biz.email

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.Email
import com.quaneno.oa.biz.oa.api.bean.EmailAddress
import com.quaneno.oa.biz.oa.api.bean.EmailAddressBody
import com.quaneno.oa.biz.oa.api.bean.EmailAttachment
import com.quaneno.oa.biz.oa.biz.contact.select.ContactSelectActivity
import com.quaneno.oa.biz.oa.biz.email.contact.EmailContactPopupWindow
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.biz.oa.widget.emailtag.ContactsTagEditView
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.VerticalDividerItemDecoration
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.common.util.KeyboardUtils
import com.quaneno.oa.lib.common.util.PageUtils
import com.quaneno.oa.lib.core.log.Logger
import jp.wasabeef.richeditor.RichEditor
import kotlinx.android.synthetic.main.oa_activity_edit_email.*
import permissions.dispatcher.PermissionRequest
import java.io.File

/**
 * Keeps one mutable draft in email; the launch mode, the focused recipient field and the last
 * search keyword are shared between the listeners, observers and activity callbacks below.
 */
class EditEmailActivity : BaseActivity() {

    /**
     * Tag used only by the debug log of a picked attachment.
     */
    private val TAG = "EditEmailActivity"

    // operate: 0 new, 1 reply, 2 reply all, 3 forward, 4 edit draft
    companion object {
        fun startNew(context: Context) {
            launch(context, null, 0, null)
        }

        /**
         * Opens a new message with a receiver chip preset; initAttachAndPrefill adds it only if
         * its address passes CommonUtils.isEmail.
         */
        fun startWithReceiver(context: Context, receiver: ContactPeople) {
            launch(context, null, 0, receiver)
        }

        /**
         * Operate 4 makes initAfterCreate call fetchEmail instead of loadEmail, and makes
         * populateFields keep the stored body and subject as they are.
         */
        fun startDraft(context: Context, emailId: String) {
            launch(context, emailId, 4, null)
        }

        fun startForward(context: Context, emailId: String) {
            launch(context, emailId, 3, null)
        }

        fun startReply(context: Context, emailId: String) {
            launch(context, emailId, 1, null)
        }

        fun startReplyAll(context: Context, emailId: String) {
            launch(context, emailId, 2, null)
        }

        /**
         * A null emailId is stored as an empty string, so readIntentExtras never reads a null id
         * and TextUtils.isEmpty picks the blank-message path. hasReceiver is always written so the
         * receiver extra is only read when it was put; it is read back with getSerializableExtra,
         * so ContactPeople must go in as Serializable.
         */
        fun launch(context: Context, emailId: String?, operate: Int, receiver: ContactPeople?) {
            val intent = Intent(context, EditEmailActivity::class.java)
            intent.putExtra("id", emailId ?: "")
            intent.putExtra("operate", operate)
            if (receiver != null) {
                intent.putExtra("hasReceiver", true)
                intent.putExtra("receiver", receiver)
            } else {
                intent.putExtra("hasReceiver", false)
            }
            context.startActivity(intent)
        }
    }


    /**
     * Both add icons use REQUEST_CONTACT, so a selection result goes to whichever field
     * currentFocusTagEdit points at when it returns.
     */
    private val REQUEST_ATTACHMENT = 1
    private val REQUEST_CONTACT = 2


    private lateinit var attachAdapter: EmailAttachmentAdapter
    private var emailId: String? = null
    /**
     * Can also drop back to 0 inside buildEmailFromInput when email is null.
     */
    var operate: Int = 0
        private set
    private var receiver: ContactPeople? = null
    /**
     * Set by the focus listeners and cleared on blur only if it still points at the blurring
     * field; the text watcher, popup click, contact page observer and contact result all act on
     * it.
     */
    var currentFocusTagEdit: ContactsTagEditView? = null
    /**
     * Last completion text, read both by searchRunnable and by the popup's load-more.
     */
    var keyword: String? = null

    lateinit var contactPopupWindow: EmailContactPopupWindow
    /**
     * Kept so that onDestroy can remove the same listener instance it added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Keyboard height from the previous layout pass, used to spot open and close transitions.
     */
    private var keyboardHeight = 0
    /**
     * The draft being edited: the view model can replace it, onActivityResult appends attachments
     * to it, and buildEmailFromInput rewrites its fields before send or save.
     */
    var email: Email? = Email()


    /**
     * Built once from the cached user name. onBackPressed removes this exact string from the body,
     * so its empty-body check depends on the editor still holding it unchanged.
     */
    private val signature =
        "<br><br><br> 发自 ${UserCache.getInstance().getUserInfo().name} 云笺 APP <br>"

    /**
     * Full-width popup with a fixed dp100 height, used to suggest contacts under the focused
     * recipient field.
     */
    private fun initContactPopup() {
        contactPopupWindow = EmailContactPopupWindow(this)
        contactPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        contactPopupWindow.height = resources.getDimensionPixelSize(R.dimen.dp100)
        contactPopupWindow.setRefreshListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Asks for the page after the last one loaded, or page 1 if none has been loaded;
                // after page 2 it asks for page 3. The contactPage observer appends it because
                // pageNo is not 1.
                var pageNo = 1
                val pageWrapper = viewModel!!.contactPage.value
                if (pageWrapper != null) {
                    pageNo = pageWrapper.pageNo + 1
                }
                viewModel!!.loadContactPeople(keyword, pageNo)
            }
        })
        contactPopupWindow.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val contactPeople: ContactPeople? = contactPopupWindow.getContact(position)
                contactPeople?.let {
                    // A contact without an email address cannot become a recipient, so a toast is
                    // shown and no chip is added.
                    if (TextUtils.isEmpty(it.email)) {
                        ToastUtils.showToast(it.name + resources.getString(R.string.oa_no_email_cant_select))
                    } else {
                        currentFocusTagEdit?.run {
                            // Deletes the typed fragment before adding the chip: with 20
                            // characters and completion "zha", start is 17 and characters 17 to 20
                            // are removed.
                            val end = editableText.length
                            val start = end - currentCompletionText.length
                            editableText.delete(start, end)
                            addContactIfAbsent(it)
                        }
                    }
                }
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code and grant results on to the two-argument overload after the
        // framework handling.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun initEditor() {
        editor.setOnInitialLoadListener(object : RichEditor.AfterInitialLoadListener {
            override fun onAfterInitialLoad(isReady: Boolean) {
                // Injects a viewport meta tag with width=device-width into the editor page once it
                // has loaded.
                editor.loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); " +
                        "meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta);")
            }

        })
        // Editor height 200, font size 16, in the title text color.
        editor.setEditorHeight(200)
        editor.setEditorFontSize(16)
        editor.setEditorFontColor(resources.getColor(R.color.common_text_title))

        val padding = resources.getDimension(R.dimen.dp10)
        editor.setPadding(10, 10, 10, 10)

        // Only a message without a source email gets the bare signature here; the other modes get
        // theirs from populateFields once the email has loaded.
        if (TextUtils.isEmpty(emailId)) {
            editor.setHtml(signature)
        }

    }


    private fun focusEditorOnOpen() {

        // New and forward messages focus the receiver field, since it starts empty. Reply,
        // reply-all and draft scroll the editor far down, then after 500 ms focus it and show the
        // keyboard.
        when (operate) {
            0, 3 -> {
                et_receiver.requestFocus()
            }
            else -> {
                editor?.run {
                    scrollBy(0, 100000)
                    editor?.postDelayed({
                        editor?.focusEditor()

                        // For replies the script collapses the selection to the start of the
                        // element with id 'editor', so typing begins above the signature and the
                        // quoted original.
                        if (operate == 1 || operate == 2) {
                            editor?.loadUrl("javascript: var textPosition = document.getElementById('editor');var range = window.getSelection();" +
                                    "range.selectAllChildren(textPosition);range.collapseToStart();")

                        }


                        KeyboardUtils.showKeyboard(this@EditEmailActivity, this)
                    }, 500)
                }
            }
        }


    }

    override fun initViews() {
        // Extras must be read first: initEditor checks emailId and initAttachAndPrefill reads
        // receiver.
        readIntentExtras()

        setupViews()
        observeViewModel()


    }

    override fun initAfterCreate() {
        // Both fetchEmail and loadEmail deliver their result through the email LiveData, handled
        // in observeViewModel; only the empty-id path focuses the editor right away.
        if (!TextUtils.isEmpty(emailId)) {
            if (operate == 4) {
                viewModel!!.fetchEmail(emailId)
            } else {
                viewModel!!.loadEmail(emailId)
            }
        } else {
            email = Email()
            focusEditorOnOpen()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, and results without data, are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_ATTACHMENT) {
                val uri = data.data
                // A missing uri or an empty display name shows a toast and adds nothing.
                if (uri == null) {
                    ToastUtils.showToast(R.string.oa_file_path_error)
                    return
                }
                val name: String? = ActivityUtil.getFileName(this, uri)
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(R.string.oa_file_path_error)
                    return
                }
                Logger.debug(TAG, "uri:${uri.toString()}   name:$name")
                val attachment = EmailAttachment()
                // The path may be null; then the size stays unset and only the uri and name
                // describe the attachment.
                val path: String? = ActivityUtil.getFilePath(this, uri)
                attachment.localFile = uri
                attachment.Attach_Name = name
                attachment.Attach_ServerPath = path

                path?.let { attachment.Attach_Size = File(it).length() }
                // The list is created on first use, and the whole list is handed to the adapter
                // after each add.
                if (email!!.Attachments == null) {
                    email!!.Attachments = ArrayList()
                }
                email!!.Attachments.add(attachment)
                attachAdapter.setItems(email!!.Attachments)
            } else if (requestCode == REQUEST_CONTACT) {
                // The selection replaces the chips of the focused field through setList; if no
                // field is focused the result is dropped.
                if (currentFocusTagEdit != null) {
                    val result =
                        data.getSerializableExtra("result") as ContactSelectResult?
                    if (result != null) {
                        currentFocusTagEdit!!.setList(result.contacts)
                    }
                }
            }
        }
    }

    /**
     * Shared by both recipient fields. Each change stores the completion text, hides the popup and
     * restarts a 300 ms timer, so only the last change within 300 ms starts a search. Both fields
     * post on et_receiver, so removeCallbacks cancels the pending search whichever field was typed
     * in.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            currentFocusTagEdit?.run {
                keyword = currentCompletionText
                contactPopupWindow.dismiss()
                et_receiver.removeCallbacks(searchRunnable)
                et_receiver.postDelayed(searchRunnable, 300)

            }

        }
    }

    /**
     * Always loads page 1, so the contactPage observer rebuilds the popup instead of appending.
     */
    val searchRunnable = Runnable { viewModel!!.loadContactPeople(keyword, 1) }

    override fun onBackPressed() {

        // Only a new message can close without a prompt, and only when To, Cc and subject are
        // empty and the body holds nothing but the signature and whitespace. A body equal to the
        // signature becomes "" after the replace and closes the screen; replies, forwards and
        // drafts always prompt.
        if (operate == 0) {
            val objects = et_receiver.getObjects()
            val objects2 = et_copy.getObjects()
            val subject = et_subject.text.toString()
            val content = editor.getHtml()
            if ((objects == null || objects.size == 0) &&
                (objects2 == null || objects2.size == 0) &&
                TextUtils.isEmpty(subject)
            ) {
                val de = content.replace(signature, "")
                // Trims every character up to and including the space, which covers ASCII control
                // characters.
                val strTrim = de.trim { it <= ' ' }
                if (TextUtils.isEmpty(strTrim)) {
                    finish()
                    return
                }
            }
        }

        CommonDialog(this).setMessage(getString(R.string.oa_draft_save_check))
            .setNegativeButton(getString(R.string.oa_dont_save), View.OnClickListener {
                finish()
            })
            .setPositiveButton(getString(R.string.oa_save), View.OnClickListener {
                // The save button only starts the save; persistResult closes the screen once it
                // succeeds.
                buildEmailFromInput()
                viewModel!!.saveEmail(email, operate)
            })
            .show()
    }

    override fun onDestroy() {
        // Removes the watchers and layout listener before the WebView is torn down, so none of
        // them fires against a destroyed view.
        et_receiver.removeTextChangedListener(textWatcher)
        et_copy.removeTextChangedListener(textWatcher)
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)

        // Stops loading, turns off JavaScript, clears and destroys the editor WebView before the
        // base class finishes.
        editor.stopLoading()
        editor.getSettings().javaScriptEnabled = false
        editor.clearHistory()
        editor.clearView()
        editor.removeAllViews()
        editor.destroy()

        super.onDestroy()
    }


    override fun onEvent(actionState: ActionState) {
        super.onEvent(actionState)
        // Only codes 15, 16 and 17 are handled here; any other code gets only the base handling.
        when (actionState.code) {
            15 -> showLoading(true)
            16 -> hideLoading()
            17 -> { //显示错误信息
                hideLoading()
                ToastUtils.showToast(actionState.message)
            }
        }
    }

    private fun initListeners() {
        // Opens contact selection with a copy of the current chips as the preselection; the result
        // comes back under REQUEST_CONTACT.
        iv_add_receiver.setOnClickListener { v ->
            ContactSelectActivity.startForSelection(
                this@EditEmailActivity,
                ArrayList(et_receiver.getObjects()),
                null,
                REQUEST_CONTACT
            )
        }
        iv_add_copy.setOnClickListener { v ->
            ContactSelectActivity.startForSelection(
                this@EditEmailActivity,
                ArrayList(et_copy.getObjects()),
                null,
                REQUEST_CONTACT
            )
        }

        et_receiver.addTextChangedListener(textWatcher)
        et_copy.addTextChangedListener(textWatcher)

        // The add icon shows only while its field has focus. On blur the typed text is committed,
        // and the popup closes only if this field still owned it.
        et_receiver.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                currentFocusTagEdit = et_receiver
                iv_add_receiver.setVisibility(View.VISIBLE)
            } else {
                iv_add_receiver.setVisibility(View.GONE)
                commitTypedAddress(et_receiver)
                if (currentFocusTagEdit == et_receiver) {
                    currentFocusTagEdit = null
                    if (contactPopupWindow.isShowing) {
                        contactPopupWindow.dismiss()
                    }
                }
            }
        }

        et_copy.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                currentFocusTagEdit = et_copy
                iv_add_copy.setVisibility(View.VISIBLE)

            } else {
                iv_add_copy.setVisibility(View.GONE)
                commitTypedAddress(et_copy)
                if (currentFocusTagEdit == et_copy) {
                    currentFocusTagEdit = null
                    if (contactPopupWindow.isShowing) {
                        contactPopupWindow.dismiss()
                    }
                }
            }
        }
        // Send, Done or an Enter key-down commits the typed text; returning false lets the default
        // action still run.
        et_receiver.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                KeyEvent.KEYCODE_ENTER == event.keyCode &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                commitTypedAddress(et_receiver)
            }
            false
        })
        et_copy.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                KeyEvent.KEYCODE_ENTER == event.keyCode &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                commitTypedAddress(et_copy)
            }
            false
        })

    }


    private fun commitTypedAddress(tagEdit: ContactsTagEditView?) {
        if (tagEdit != null && !TextUtils.isEmpty(tagEdit.getCurrentCompletionText()) &&
            !tagEdit.getCurrentCompletionText().contains("位联系人")
        ) {
            if (CommonUtils.isEmail(tagEdit.getCurrentCompletionText())) {
                val contactPeople = ContactPeople()
                contactPeople.email = tagEdit.getCurrentCompletionText()
                contactPeople.name = tagEdit.getCurrentCompletionText()

                val end = tagEdit?.editableText?.length
                val start = end!! - tagEdit.getCurrentCompletionText().length
                tagEdit?.editableText?.delete(start, end)
                tagEdit.addContactIfAbsent(contactPeople)
            } else {
                ToastUtils.showToast(R.string.oa_email_address_error)
            }
        }
    }

    // Leftover typed text that is not a contact summary means an invalid address
    private fun isCompletionSelectable(tagEdit: ContactsTagEditView?): Boolean {
        // A null field returns false, which also stops the send.
        if (tagEdit == null) {
            return false
        }
        if (!TextUtils.isEmpty(tagEdit.getCurrentCompletionText()) &&
            !tagEdit.getCurrentCompletionText().contains("位联系人")
        ) {
            return false
        }
        return true

    }

    private fun initAttachAndPrefill() {
        // The attachment icon goes through the permission-checked file selection, not straight to
        // openFileChooser.
        iv_attachment.setOnClickListener {
            showFileSelectWithPermissionCheck()
        }
        if (receiver != null) {
            val contactPeople = receiver
            if (CommonUtils.isEmail(receiver!!.email)) {
                // Added through post, so the chip is added on a later pass of the main loop; a
                // receiver whose email fails isEmail is dropped without notice.
                et_receiver.post { et_receiver.addContactIfAbsent(contactPeople) }
            }
        }
    }

    fun openFileChooser() {
        // Starts the file chooser with REQUEST_ATTACHMENT so that onActivityResult can match the
        // picked file.
        ActivityUtil.startFileChooser(this@EditEmailActivity, REQUEST_ATTACHMENT)
    }

    fun showStoragePermissionNeverAsk() {
        ToastUtils.showToast(R.string.oa_email_sdcard_permission_never_ask_tips)
    }

    fun showStoragePermissionDenied() {
        ToastUtils.showToast(R.string.oa_email_sdcard_permission_dined_tips)
    }

    fun showRationale(request: PermissionRequest) {
        // Cancel and confirm end the pending PermissionRequest with cancel or proceed.
        AlertDialog.Builder(this@EditEmailActivity).setMessage(R.string.oa_email_sdcard_permission_request_tips)
            .setNegativeButton(R.string.oa_cancel) { dialog, which -> request.cancel() }
            .setPositiveButton(R.string.oa_confirm) { dialog, which -> request.proceed() }
            .show()
    }

    private fun initKeyboardListener() {
        /**
         * 监听软键盘弹起时候页面的大小并修改webview的大小
         */
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                val activityHeight = metrics.heightPixels
                val rect = Rect()
                window.decorView.getWindowVisibleDisplayFrame(rect)

                // Keyboard height is the display height minus the visible frame height: with a
                // 2000 px display and a 1200 px visible frame it is 800.
                val softKeyboardHeight = activityHeight - rect.height()

                val keyboardHeightMin = resources.getDimensionPixelSize(R.dimen.dp120)
                // Acts only when the height crosses dp120, so repeated layout passes do not shrink
                // the editor again. On closing the editor returns to MATCH_PARENT; on opening, a
                // 1500 px editor with an 800 px keyboard becomes 700 px, with 100 px used whenever
                // the result is not positive.
                if (softKeyboardHeight <= keyboardHeightMin && keyboardHeight >= keyboardHeightMin) {
                    editor.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    editor.requestLayout()
                } else if (keyboardHeight <= keyboardHeightMin && softKeyboardHeight >= keyboardHeightMin) {

                    var newHeight = editor.height - softKeyboardHeight
                    if (newHeight <= 0) {
                        newHeight = 100
                    }
                    editor.layoutParams.height = newHeight

                    editor.requestLayout()
                }
                keyboardHeight = softKeyboardHeight
            }
        }
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
    }

    private fun readIntentExtras() {
        // The launchers always put an id, so the empty string means there is no source email.
        emailId = intent.getStringExtra("id")
        operate = intent.getIntExtra("operate", 0)
        val hasReceiver = intent.getBooleanExtra("hasReceiver", false)
        if (hasReceiver) {
            receiver = intent.getSerializableExtra("receiver") as ContactPeople
        }
    }

    private fun initTitleBar() {
        // Cancel goes through onBackPressed, so it shows the same save prompt as the back key.
        title_bar.addStartText(resources.getString(R.string.oa_cancel),
            View.OnClickListener { onBackPressed() })
        title_bar.addEndText(
            resources.getString(R.string.oa_email_send),
            View.OnClickListener {

                // Typed text in either field is committed first, so a complete address counts as a
                // recipient without pressing Enter.
                commitTypedAddress(et_receiver)
                commitTypedAddress(et_copy)

                // Invalid leftover text in either field stops the send; commitTypedAddress has
                // already shown the toast.
                if (!isCompletionSelectable(et_receiver)) {
                    return@OnClickListener
                }

                if (!isCompletionSelectable(et_copy)) {
                    return@OnClickListener
                }

                buildEmailFromInput()

                // toEmailAddresses returns null when the field returns no list, so both null and
                // empty mean no receiver.
                if (email!!.ToRecipients == null || email!!.ToRecipients.size == 0) {
                    ToastUtils.showToast(R.string.oa_receiver_cant_empty)
                    return@OnClickListener
                }

                // An empty subject needs a confirmation before sending; cancel leaves the draft as
                // it is.
                if (TextUtils.isEmpty(email!!.Subject)) {
                    AlertDialog.Builder(this@EditEmailActivity)
                        .setMessage(R.string.oa_theme_empty_confirm)
                        .setNegativeButton(R.string.oa_cancel, { dialog, which ->
                            dialog.dismiss()
                        }).setPositiveButton(R.string.oa_confirm, { dialog, which ->
                            viewModel!!.sendEmail(email, operate)
                        }).show()
                    return@OnClickListener
                }

                // updateResult closes the screen once the send succeeds.
                viewModel!!.sendEmail(email, operate)
            })
    }

    private fun setupViews() {
        // initListeners runs before initContactPopup; its focus and text listeners reach
        // contactPopupWindow only when they fire, after setup.
        initTitleBar()
        initAttachAndPrefill()
        initAttachAdapter()
        initEditor()
        initListeners()
        initContactPopup()
        UserDisplayUtil.applyUserWatermark(watermask)
        initKeyboardListener()
    }

    private fun observeViewModel() {
        viewModel!!.email.observe(this, Observer {
            // The attachment adapter gets the email id before populateFields gives it items.
            if (it == null) {
                return@Observer
            }
            email = it
            attachAdapter.setEmailId(email?.Id)
            populateFields()
            focusEditorOnOpen()
        })
        viewModel!!.persistResult.observe(this, Observer {
            ToastUtils.showToast(R.string.oa_save_success)
            finish()
        })
        viewModel!!.updateResult.observe(this, Observer {
            ToastUtils.showToast(R.string.oa_send_success)
            finish()
        })

        viewModel!!.contactPage.observe(this, Observer { pageWrapper ->
            if (pageWrapper == null || pageWrapper.data == null || pageWrapper.data.size == 0) {
                return@Observer
            }
            val editText: ContactsTagEditView? = currentFocusTagEdit
            if (editText == null ||
                TextUtils.isEmpty(editText.getCurrentCompletionText())
            ) {
                return@Observer
            }
            // Page 1 opens the popup with fresh content; later pages are appended only while it is
            // still open. hasMore comes from PageUtils.isThresholdReached with pageNo, pageSize
            // and totalSize.
            if (pageWrapper.pageNo == 1) {
                val hasMore =
                    PageUtils.isThresholdReached(
                        pageWrapper.pageNo,
                        pageWrapper.pageSize,
                        pageWrapper.totalSize
                    )
                showContactPopup(editText, pageWrapper.data, hasMore)
            } else if (contactPopupWindow.isShowing()) {
                val hasMore =
                    PageUtils.isThresholdReached(
                        pageWrapper.pageNo,
                        pageWrapper.pageSize,
                        pageWrapper.totalSize
                    )
                updateContactList(pageWrapper.data, false, hasMore)
            }
        })
    }


    private fun buildEmailFromInput() {
        // With no email the draft is treated as new, and operate returns to 0 for the view model
        // call.
        if (email == null) {
            email = Email()
            operate = 0
        }
        val userInfo = UserCache.getInstance().getUserInfo()
        // Sender always comes from the cached user, never from a loaded email.
        email!!.Sender = EmailAddress()
        email!!.Sender.Address = userInfo.email
        email!!.Sender.Name = userInfo.name
        email!!.ToRecipients = toEmailAddresses(et_receiver.getObjects())
        email!!.CcRecipients = toEmailAddresses(et_copy.getObjects())
        email!!.Subject = et_subject.text.toString()
        // The body is the editor HTML, and BodyType is set to 1 on every build.
        email!!.Body = EmailAddressBody()
        email!!.Body.BodyType = 1
        email!!.Body.Text = editor.getHtml()
        // Attachments are not rebuilt here, so whatever populateFields or onActivityResult left on
        // the email is what gets sent.
        email!!.HasAttachments = email!!.Attachments != null && email!!.Attachments.size > 0


    }


    private fun populateFields() {

        var content = email!!.Body.Text

        // Every mode except draft adds the signature and a dashed separator above the original
        // body; a draft keeps its stored body.
        if (operate != 4) {
            content = "$signature<br /><br /><br />----------------------------<br />${email!!.Body.Text}"
        }
        editor.setHtml(content)

        var subject = email!!.Subject
        when (operate) {
            // Reply targets only the sender, and the original attachments are removed: subject
            // "Plan" becomes "RE:Plan".
            1 -> {
                et_receiver.addContactIfAbsent(toContactPeople(email!!.Sender))
                subject = "RE:${email!!.Subject}"
                email!!.Attachments = null
            }

            2 -> {

                subject = "RE:${email!!.Subject}"
                email!!.Attachments = null

                et_receiver.addContactIfAbsent(toContactPeople(email!!.Sender))

                // Reply-all adds the sender plus every To and Cc address except the user's own,
                // compared ignoring case; entries with a null address are skipped.
                val ownEmail = UserCache.getInstance().getUserInfo().email

                var i = 0
                while (email!!.ToRecipients != null && i < email!!.ToRecipients.size) {
                    email!!.ToRecipients[i].Address?.let {
                        if (!it.equals(ownEmail, true)) {
                            et_receiver.addContactIfAbsent(toContactPeople(email!!.ToRecipients.get(i)))
                        }
                    }

                    i++
                }
                var j = 0
                while (email!!.CcRecipients != null && j < email!!.CcRecipients.size) {
                    email!!.CcRecipients[j].Address?.let {
                        if (!it.equals(ownEmail, true)) {
                            et_copy.addContactIfAbsent(toContactPeople(email!!.CcRecipients.get(j)))
                        }
                    }
                    j++
                }

            }

            // Forward keeps the original attachments and leaves the receivers empty.
            3 -> {
                subject = "FW:${email!!.Subject}"
                attachAdapter.setItems(email!!.Attachments)
            }

            // Draft restores To, Cc and attachments and keeps the subject unchanged.
            4 -> {

                var k = 0
                while (email!!.ToRecipients != null && k < email!!.ToRecipients.size) {
                    et_receiver.addContactIfAbsent(toContactPeople(email!!.ToRecipients[k]))
                    k++
                }
                var m = 0
                while (email!!.CcRecipients != null && m < email!!.CcRecipients.size) {
                    et_copy.addContactIfAbsent(toContactPeople(email!!.CcRecipients[m]))
                    m++
                }
                attachAdapter.setItems(email!!.Attachments)
            }
        }
        et_subject.setText(subject)

    }

    private fun initAttachAdapter() {
        // Horizontal attachment strip with delete buttons and transparent dp10 gaps between items.
        attachAdapter = EmailAttachmentAdapter(this)
        attachAdapter.setShowDelete(true)
        rv_attachment.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_attachment.adapter = attachAdapter

        val decoration = VerticalDividerItemDecoration.Builder(this)
            .size(resources.getDimensionPixelSize(R.dimen.dp10))
            .colorResId(android.R.color.transparent)
            .build()
        rv_attachment.addItemDecoration(decoration)


    }


    private fun showContactPopup(editText: View?, list: MutableList<ContactPeople>?, hasMore: Boolean) {

        if (editText == null) {
            return
        }

        // No popup is shown for an activity that is finishing.
        if (isFinishing) {
            return
        }

        contactPopupWindow.showAsDropDown2(editText)

        updateContactList(list, true, hasMore)
    }


    private fun updateContactList(contactPeopleList: List<ContactPeople>?, bReload: Boolean, hasMore: Boolean) {
        // True replaces the popup list and false appends to it; hasMore is passed on to the popup
        // either way.
        if (bReload) {
            contactPopupWindow.setContacts(contactPeopleList, hasMore)
        } else {
            contactPopupWindow.addContacts(contactPeopleList, hasMore)
        }
    }


    private fun toContactPeople(emailAddress: EmailAddress): ContactPeople {
        val people = ContactPeople()
        people.name = emailAddress.Name
        people.email = emailAddress.Address
        return people
    }

    /**
     * Null input gives null, so the send check treats it like no recipients; otherwise order is
     * kept and each contact's name and email are copied.
     */
    private fun toEmailAddresses(contacts: MutableList<ContactPeople>?): MutableList<EmailAddress>? {
        if (contacts == null) {
            return null
        }
        val addresses = ArrayList<EmailAddress>(contacts.size)
        for (people in contacts) {
            val emailAddress = EmailAddress()
            emailAddress.Name = people.name
            emailAddress.Address = people.email
            addresses.add(emailAddress)
        }
        return addresses
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_edit_email
    }

    override fun getPageName(): String {
        return "写邮件"
    }

    override fun getViewModel(): EmailViewModel? {
        // ViewModelProviders gives back the same instance for this activity, so every viewModel
        // call shares the same LiveData.
        return ViewModelProviders.of(this).get(EmailViewModel::class.java)
    }


}
