/*
 * Shows one email from a list of ids passed in the launching intent, and lets the user page
 * through that list, star, reply to or delete the email, or answer a meeting invite. The activity
 * asks EmailViewModel to load the id at index. When the view model's email LiveData emits,
 * bindEmail fills the header, meeting panel, HTML body, attachment strip and star icon, and read
 * and badge events are posted. Star, delete and meeting actions go back through the view model,
 * whose result LiveData either flip the local flag or close the screen. Links tapped in the body
 * are routed by URL pattern to in-app screens or to an external browser.
 */
package com.quaneno.oa.biz.oa.biz.email

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.EmailApi
import com.quaneno.oa.biz.oa.api.OaApi
import com.quaneno.oa.biz.oa.api.bean.Email
import com.quaneno.oa.biz.oa.api.bean.EmailAddress
import com.quaneno.oa.biz.oa.api.config.ServerUrls
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity
import com.quaneno.oa.biz.oa.biz.home.HomeActivity
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentListActivity
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.biz.oa.widget.NoScrollWebView
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.VerticalDividerItemDecoration
import com.quaneno.oa.lib.common.ui.web.WebActivity
import com.quaneno.oa.lib.common.ui.widgets.DrawableTextView
import com.quaneno.oa.lib.common.ui.widgets.taglayout.FlowLayout
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagAdapter
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagFlowLayout
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.util.DateUtils
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.protocol.bus.EventBus
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class EmailDetailActivity : BaseActivity() {

    /**
     * Ids the user can page through, in list order. Set only from the intent, and null when the
     * extra is missing, in which case navigation and loading do nothing.
     */
    var emailIds: ArrayList<String>? = null
        private set
    /**
     * Position in emailIds of the email being shown. Defaults to 0 and is the value posted on
     * oa_email_read each time an email arrives.
     */
    var index = 0

    /**
     * Created on the first reply tap and reused after that.
     */
    private var replyPopup: EmailReplyPopupWindow? = null
    /**
     * Assigned in initAttachmentList during initViews, and bindAttachments relies on that having
     * happened first.
     */
    lateinit var mAttachAdapter: EmailAttachmentAdapter

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_email_detail
    }

    private fun applyWaterMask() {
        val watermask = findViewById<WaterMaskView>(R.id.watermask)
        UserDisplayUtil.applyUserWatermark(watermask)
    }

    override fun initViews() {
        // FLAG_SECURE stops screenshots and screen recording of this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // readIntentExtras must run before initNavigation, because updateNavArrows reads emailIds
        // and index to choose enabled or disabled arrow icons.
        readIntentExtras()
        initNavigation()
        initAttachmentList()
        initActions()
        initWebView()
        applyWaterMask()

        // Fires on the first load and after every page step. The index posted is the one current
        // when the email arrives.
        viewModel.email.observe(this, object : Observer<Email> {
            override fun onChanged(email: Email) {
                EventBus.get("oa_email_read", Int::class.java).postValue(index)
                bindEmail(email)
                BadgeManager.getSingleInstance().refreshEmailBadge()
            }
        })
        // Any value on operationResult closes the screen and posts a refresh event. The value
        // itself is never inspected.
        viewModel.operationResult.observe(this, object : Observer<Any> {
            override fun onChanged(result: Any) {
                finish()
                EventBus.get("oa_email_delete_meeting", Boolean::class.java).postValue(true)
            }
        })

        // Receives the result of setEmailFlag. The Boolean is not checked, so the screen closes
        // whatever it is.
        viewModel.emailsFlagResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(result: Boolean) {
                EventBus.get("oa_email_delete_meeting", Boolean::class.java).postValue(true)
                finish()
            }
        })

        // Updates the star without reloading: FlagStatus 1 becomes 0, and any other value becomes
        // 1. A null Flag leaves the icon unchanged.
        viewModel.emailFlagResult.observe(this, object : Observer<Boolean> {
            override fun onChanged(result: Boolean) {
                val email = viewModel.email.value ?: return
                val flag = email.Flag
                if (flag == null) return
                if (flag.FlagStatus == 1) {
                    flag.FlagStatus = 0
                } else {
                    flag.FlagStatus = 1
                }
                updateStarIcon(email)
            }
        })
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, findViewById(R.id.title_bar))
    }

    /**
     * A missing "index" extra gives 0.
     */
    private fun readIntentExtras() {
        emailIds = intent.getStringArrayListExtra("emailIds")
        index = intent.getIntExtra("index", 0)
    }

    private fun initAttachmentList() {
        mAttachAdapter = EmailAttachmentAdapter(this)
        val rv = findViewById<RecyclerView>(R.id.rv_attachment)
        // Attachments are laid out as a horizontal strip, with a transparent dp5 gap between
        // items.
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = mAttachAdapter
        rv.addItemDecoration(
            VerticalDividerItemDecoration.Builder(this)
                .size(resources.getDimensionPixelSize(R.dimen.dp5))
                .colorResId(android.R.color.transparent)
                .build()
        )
    }

    /**
     * Runs the first load after initViews has registered the observers, so the first emission gets
     * bound.
     */
    override fun initAfterCreate() {
        loadEmailAt(index)
    }

    private fun initNavigation() {
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { view -> onBackPressed() }

        updateNavArrows()
        findViewById<ImageView>(R.id.iv_pre).setOnClickListener { view ->
            val ids = emailIds
            // Going back is blocked at the first item or on an empty list. From index 3, a tap
            // moves to 2, refreshes the arrows and loads that id.
            if (index == 0 || ids == null || ids.size == 0) {
                return@setOnClickListener
            }
            index--
            updateNavArrows()
            loadEmailAt(index)
        }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener { view ->
            val ids = emailIds
            if (ids == null || ids.size == 0) {
                return@setOnClickListener
            }
            // Stops at the last item: with 5 ids and index 4, the check 4 < 4 fails and nothing
            // happens.
            if (index < ids.size - 1) {
                index++
                updateNavArrows()
                loadEmailAt(index)
            }
        }
    }

    private fun showReplyPopup() {
        // The popup is built lazily and sized MATCH_PARENT in both directions, so it covers the
        // whole root layout. It is handed the currently loaded email, which is null until the
        // first load arrives.
        var replyPopup2 = replyPopup
        if (replyPopup2 == null) {
            replyPopup2 = EmailReplyPopupWindow(this)
            replyPopup = replyPopup2
            replyPopup2.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT)
            replyPopup2.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        replyPopup2.show(findViewById<RelativeLayout>(R.id.layout_root), viewModel.email.value)
    }

    /**
     * The icons mirror the bounds used by the click handlers. With a single id, both arrows show
     * as disabled.
     */
    private fun updateNavArrows() {
        val ids = emailIds
        if (index == 0 || ids == null || ids.size == 0) {
            findViewById<ImageView>(R.id.iv_pre).setImageResource(R.drawable.oa_email_pre_disable)
        } else {
            findViewById<ImageView>(R.id.iv_pre).setImageResource(R.drawable.oa_arrow_line_up)
        }
        if (ids == null || ids.size == 0 || index >= ids.size - 1) {
            findViewById<ImageView>(R.id.iv_next).setImageResource(R.drawable.oa_email_next_disable)
        } else {
            findViewById<ImageView>(R.id.iv_next).setImageResource(R.drawable.oa_arrow_line_down)
        }
    }

    /**
     * A null list or an out-of-range position is ignored silently. For example, a launch index
     * beyond the list never triggers a load.
     */
    private fun loadEmailAt(position: Int) {
        val ids = emailIds
        if (ids == null || position < 0 || position >= ids.size) {
            return
        }
        viewModel.loadEmail(ids[position])
    }

    override fun getViewModel(): EmailViewModel {
        // ViewModelProviders.of(this) scopes the view model to this activity, so every call
        // returns the same instance, and the observers and click handlers share its state.
        return ViewModelProviders.of(this).get(EmailViewModel::class.java)
    }

    /**
     * Every section is rebound on each emission, so paging replaces all content shown for the
     * previous email.
     */
    private fun bindEmail(email: Email) {
        bindHeader(email)
        bindMeeting(email)
        bindBody(email)
        bindAttachments(email)
        updateStarIcon(email)
    }

    private fun bindBody(email: Email?) {
        // A null or empty body hides the web view. Otherwise the HTML is loaded with the mail
        // server URL as its base, so relative links and images resolve against that server.
        if (email == null || email.Body == null || TextUtils.isEmpty(email.Body.Text)) {
            findViewById<NoScrollWebView>(R.id.web_view).visibility = View.GONE
        } else {
            findViewById<NoScrollWebView>(R.id.web_view).visibility = View.VISIBLE
            findViewById<NoScrollWebView>(R.id.web_view).loadDataWithBaseURL(
                ServerUrls.getMailUrl(),
                email.Body.Text,
                "text/html",
                "utf-8",
                null
            )
        }
    }

    /**
     * Only a FlagStatus of exactly 1 shows as starred. A null Flag or any other value shows as
     * unstarred.
     */
    private fun updateStarIcon(email: Email) {
        val flag = email.Flag
        if (flag != null && flag.FlagStatus == 1) {
            findViewById<ImageView>(R.id.iv_star).setImageResource(R.drawable.oa_email_star)
        } else {
            findViewById<ImageView>(R.id.iv_star).setImageResource(R.drawable.oa_email_unstar)
        }
    }

    private fun initWebView() {
        val webView = findViewById<NoScrollWebView>(R.id.web_view)
        // Zoom and scrollbars are turned off and the layout is forced to a single column.
        // setInitialScale takes a percentage, so 300 opens the page at three times its size.
        webView.settings.textSize = WebSettings.TextSize.SMALLER
        webView.settings.builtInZoomControls = false
        webView.settings.setSupportZoom(false)
        webView.settings.displayZoomControls = false
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.isVerticalScrollBarEnabled = false
        webView.setVerticalScrollbarOverlay(false)
        webView.isHorizontalScrollBarEnabled = false
        webView.setHorizontalScrollbarOverlay(false)
        webView.setInitialScale(300)
        webView.setWebViewClient(object : WebViewClient() {
            // Once a page finishes loading, two scripts run. The first injects a
            // width=device-width viewport meta tag into the head. The second retargets every
            // target="_blank" anchor to _self so those links open in the current frame.
            override fun onPageFinished(view: WebView?, url: String?) {
                view!!.loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta);")
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a');if (allLinks) {    var i;    for (i = 0; i < allLinks.length; i++) {        var link = allLinks[i];        var target = link.getAttribute('target');        if (target && target == '_blank') {            link.setAttribute('target', '_self');        }    }}")
            }

            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler,
                sslError: SslError?
            ) {
                // Cancelling the handler means resources with certificate errors are not loaded.
                sslErrorHandler.cancel()
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
            }

            // Returns true when the link is handled here or is null, which stops the web view from
            // navigating. The "/news/mattached/" check must come before "/news/" because any URL
            // matching the first also matches the second. For example, ".../news/mattached/42"
            // opens the attachment list for "42".
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url == null) {
                    return true
                }

                // 处理新闻类的文本链接消息
                if (url.contains("/news/mattached/")) {
                    val uri = Uri.parse(url)
                    val newsId = uri.lastPathSegment
                    if (newsId != null) {
                        AttachmentListActivity.start(this@EmailDetailActivity, newsId)
                    }
                    return true
                } else if (url.contains("/news/")) {
                    val uri = Uri.parse(url)
                    val newsId = uri.lastPathSegment
                    // The last path segment is used as the news id for the detail URL, which is
                    // opened in the in-app web screen.
                    val newsUrl = EmailApi.getInstance().getNewsDetailUrl(newsId)
                    WebActivity.startUrl(this@EmailDetailActivity, newsUrl)
                    return true
                }
                // 处理邮件中的流程简单链接
                else if (url.contains("corp.example/jumptofw?")) {
                    val uri = Uri.parse(url)
                    // The appgopage query value is URL-decoded, wrapped as go-page parameters and
                    // opened against the SSO login page on the BPM base URL. If the value is
                    // missing or empty, nothing opens but the link is still consumed.
                    val appgopage = uri.getQueryParameter("appgopage")
                    if (!TextUtils.isEmpty(appgopage)) {
                        val goPage = Uri.decode(appgopage)
                        val title = getString(R.string.oa_workflow_detail)
                        val wfUrl = OaApi.buildBpmUrl("/login/corploginsso.jsp")
                        val urlParams = OaApi.buildGoPageUrl(goPage)
                        WebActivity.startWithParams(
                            this@EmailDetailActivity,
                            title,
                            wfUrl,
                            urlParams
                        )
                    }
                    return true
                } else if (url.contains("oa.corp.example/jumpWorkflowList")) {
                    // Opens the home screen at page index 2.
                    HomeActivity.startAtPage(this@EmailDetailActivity, 2)
                    return true
                } else {
                    // Any other http or https link opens outside the app. Other schemes return
                    // false and are left to the web view.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        ActivityUtil.openUrl(this@EmailDetailActivity, url)
                        return true
                    }
                    return false
                }
            }
        })
    }

    /**
     * A null email hides the whole header.
     */
    private fun bindHeader(email: Email?) {
        if (email == null) {
            findViewById<LinearLayout>(R.id.ll_header).visibility = View.GONE
            return
        }

        //初始化一些默认值
        if (email.Sender == null) {
            // Guarantees Sender is non-null for the name and avatar reads below. This changes the
            // email object held by the view model.
            email.Sender = EmailAddress()
        }

        findViewById<LinearLayout>(R.id.ll_header).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_email_title).text = email.Subject
        findViewById<TextView>(R.id.tv_name).text = email.Sender.Name

        val imageLoader = ImageLoaderFactory.getInstance().getLoader()
        imageLoader.setBorder(DensityUtils.dp2px(this, 1f), resources.getColor(R.color.oa_input_line))
        imageLoader.setModel(email.Sender.avatar)
        imageLoader.setPlaceholderRes(R.drawable.oa_header_placeholder)
        imageLoader.displayInActivity(this, findViewById<ImageView>(R.id.iv_avatar))


        // Reformats the server timestamp for display, dropping the seconds.
        val time = DateUtils.parseDate(email.DateTimeSent, "yyyy-MM-dd HH:mm:ss")
        findViewById<TextView>(R.id.tv_time).setText(DateUtils.formatDate(time, "yyyy/MM/dd HH:mm"))

        // One listener is shared by the label and the arrow. It toggles the detail section based
        // on that section's current visibility and switches the label text and arrow icon to
        // match. The listeners are reassigned on every bind.
        val listener = View.OnClickListener { v ->
            if (findViewById<LinearLayout>(R.id.ll_detail).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_detail).visibility = View.GONE
                findViewById<TextView>(R.id.tv_visible).text = resources.getText(R.string.oa_detail)
                findViewById<ImageView>(R.id.iv_visible_arrow).setImageResource(R.drawable.oa_email_visible_down)
            } else {
                findViewById<LinearLayout>(R.id.ll_detail).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_visible).text = resources.getText(R.string.oa_hide)
                findViewById<ImageView>(R.id.iv_visible_arrow).setImageResource(R.drawable.oa_email_visible_up)
            }
        }
        findViewById<TextView>(R.id.tv_visible).setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_visible_arrow).setOnClickListener(listener)
        // Each recipient is shown as a tag with its name. A tap opens contact details only when
        // hasDomainDot accepts the address, and the tap is always reported as consumed.
        val toAdapter = object : TagAdapter<EmailAddress>(email.ToRecipients) {
            override fun getView(parent: FlowLayout, position: Int, emailAddress: EmailAddress): View {
                val tv = LayoutInflater.from(this@EmailDetailActivity)
                    .inflate(R.layout.oa_tag_email_receiver, parent, false) as TextView
                tv.isDuplicateParentStateEnabled = true
                tv.text = emailAddress.Name
                return tv
            }
        }
        findViewById<TagFlowLayout>(R.id.flow_layout_receiver).adapter = toAdapter
        findViewById<TagFlowLayout>(R.id.flow_layout_receiver).setOnTagClickListener { view, position, parent ->
            if (hasDomainDot(email.ToRecipients[position].Address)) {
                ContactDetailActivity.startWithEmail(this@EmailDetailActivity, email.ToRecipients[position].Address)
            }
            true
        }
        // The To row is hidden when the list is null or empty.
        val toList = email.ToRecipients
        if (toList == null || toList.size == 0) {
            findViewById<LinearLayout>(R.id.ll_receiver).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_receiver).visibility = View.VISIBLE
        }

        // Copy recipients are handled the same way as the To list, using their own row and flow
        // layout.
        val cc = object : TagAdapter<EmailAddress>(email.CcRecipients) {
            override fun getView(parent: FlowLayout, position: Int, emailAddress: EmailAddress): View {
                val tv = LayoutInflater.from(this@EmailDetailActivity)
                    .inflate(R.layout.oa_tag_email_receiver, parent, false) as TextView
                tv.isDuplicateParentStateEnabled = true
                tv.text = emailAddress.Name
                return tv
            }
        }
        findViewById<TagFlowLayout>(R.id.flow_layout_copy).adapter = cc
        findViewById<TagFlowLayout>(R.id.flow_layout_copy).setOnTagClickListener { view, position, parent ->
            if (hasDomainDot(email.CcRecipients[position].Address)) {
                ContactDetailActivity.startWithEmail(
                    this@EmailDetailActivity,
                    email.CcRecipients[position].Address
                )
            }
            true
        }
        val ccList = email.CcRecipients
        if (ccList == null || ccList.size == 0) {
            findViewById<LinearLayout>(R.id.ll_receiver_copy).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_receiver_copy).visibility = View.VISIBLE
        }
    }

    private fun hasDomainDot(email: String?): Boolean {
        if (email == null) return false
        val s = email.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return s[s.size - 1].contains(".")
    }

    private fun bindAttachments(email: Email?) {
        // When there are no attachments the adapter is emptied, so paging to an email without
        // attachments does not keep the previous email's list.
        if (email == null || !email.HasAttachments || email.Attachments == null
            || email.Attachments.size <= 0
        ) {
            if (email != null) {
                mAttachAdapter.setEmailId(email.Id)
            }
            mAttachAdapter.setItems(ArrayList())
            return
        }
        mAttachAdapter.setEmailId(email.Id)
        mAttachAdapter.setItems(email.Attachments)
    }

    private fun bindMeeting(email: Email?) {
        if (email == null || !email.IsMeeting) {
            findViewById<LinearLayout>(R.id.ll_meeting).visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.ll_meeting).visibility = View.VISIBLE

        // Two replaceFirst calls turn the first two hyphens into slashes, so "YYYY-MM-DD hh:mm"
        // becomes "YYYY/MM/DD hh:mm". The result is stored back on the email object.
        email.When = email.When.replaceFirst("-".toRegex(), "/")
        email.When = email.When.replaceFirst("-".toRegex(), "/")
        findViewById<TextView>(R.id.tv_meeting_date).text = email.When
        findViewById<TextView>(R.id.tv_meeting_address).text = email.Location
        // Each button sends its own action code for this email id: 0 for accept, 1 for wait, 2 for
        // refuse.
        findViewById<DrawableTextView>(R.id.tv_meeting_accept).setOnClickListener {
            viewModel.performEmailAction(email.Id, 0)
        }
        findViewById<DrawableTextView>(R.id.tv_meeting_wait).setOnClickListener { viewModel.performEmailAction(email.Id, 1) }
        findViewById<DrawableTextView>(R.id.tv_meeting_refuse).setOnClickListener { viewModel.performEmailAction(email.Id, 2) }
    }

    private fun initActions() {
        // A tap requests the opposite of the current state: FlagStatus 1 sends 0, and anything
        // else sends 1. The icon changes only when emailFlagResult arrives.
        findViewById<LinearLayout>(R.id.ll_star).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val email = viewModel.email.value ?: return
                val flag = email.Flag
                if (flag != null && flag.FlagStatus == 1) {
                    viewModel.updateEmailFlag(email.Id, 0)
                } else {
                    viewModel.updateEmailFlag(email.Id, 1)
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_reply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showReplyPopup()
            }
        })
        findViewById<LinearLayout>(R.id.ll_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Delete does nothing until an email has loaded.
                val email = viewModel.email.value
                if (email == null) {
                    return
                }
                DeleteEmailDialog.showDeleteDialog(
                    this@EmailDetailActivity,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Delete is sent as flag value 2 only after the dialog is confirmed.
                            // Success arrives through emailsFlagResult, which finishes the
                            // activity.
                            viewModel.setEmailFlag(email.Id, 2)
                        }
                    })
            }
        })
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy() runs.
        findViewById<NoScrollWebView>(R.id.web_view).destroy()
        super.onDestroy()
    }

    /**
     * Runs the base handling first. Code 15 shows loading, 16 hides it, and 17 hides it and shows
     * the state's message. Other codes are ignored here.
     */
    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        when (state.code) {
            15 -> showLoading(true)
            16 -> hideLoading()
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
        }
    }

    override fun getPageName(): String {
        return "\u90ae\u4ef6\u8be6\u60c5"
    }

    companion object {
        /**
         * Launches the screen with the id list and a starting position. A position outside the
         * list opens the screen without loading any email.
         */
        fun start(context: Context, index: Int, ids: ArrayList<String>) {
            val intent = Intent(context, EmailDetailActivity::class.java)
            intent.putExtra("emailIds", ids)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }
}
