/*
 * Shows a colleague's contact card, opened with either a uid or an email in the intent extras.
 * initViews reads those extras, sets up the position list and the scroll shadow, and observes
 * viewModel.peopleLiveData. initAfterCreate then asks the view model to load the person and
 * depends on uid and email having been read first. Each emitted ContactPeople goes through
 * bindPeople, which fills the avatar, name, phone, email, title bar and call popup, and hands
 * positionInfoList to ContactDetailPositionAdapter. onEvent turns action state codes into the
 * loading indicator and error toasts.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.image.PhotoDetailActivity
import com.quaneno.oa.biz.oa.biz.email.EditEmailActivity
import com.quaneno.oa.biz.oa.biz.home.PersonInfoActivity
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory

import kotlinx.android.synthetic.main.oa_activity_contact_detail.*

/**
 * 同事详情
 */
class ContactDetailActivity : BaseActivity() {
    // Extra keys shared by the two launchers and initViews, so a launch and the read in initViews
    // must use the same constant.
    companion object ContactDetailLauncher {
        private val keyUid = "key_uid"
        private val keyEmail = "key_email"

        /**
         * A null uid returns without starting anything. An empty uid still starts the screen, but
         * initAfterCreate then falls through to the email branch.
         */
        fun startWithUid(context: Context, uid: String?) {
            uid ?: return
            val intent = Intent(context, ContactDetailActivity::class.java)
            intent.putExtra(keyUid, uid)
            context.startActivity(intent)
        }

        /**
         * A null email is dropped silently, the same way startWithUid drops a null uid.
         */
        fun startWithEmail(context: Context, email: String?) {
            email ?: return
            val intent = Intent(context, ContactDetailActivity::class.java)
            intent.putExtra(keyEmail, email)
            context.startActivity(intent)
        }
    }

    // Empty means the value was not supplied, because initViews maps a missing extra to "".
    private var uid = ""
    private var email = ""

    lateinit var mAdapter: ContactDetailPositionAdapter
    // Null until the first bindPeople call, so initContentView does nothing before data arrives.
    private var callSelectPopup: CallSelectPopup? = null

    override fun getLayoutId() = R.layout.oa_activity_contact_detail

    override fun initViews() {
        // FLAG_SECURE blocks screenshots and screen recording of this window while the watermark
        // is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        UserDisplayUtil.applyUserWatermark(watermask)

        uid = intent.getStringExtra(keyUid) ?: ""
        email = intent.getStringExtra(keyEmail) ?: ""

        rv_position.layoutManager = LinearLayoutManager(this)
        mAdapter = ContactDetailPositionAdapter(this)
        rv_position.adapter = mAdapter

        // Tracks the total vertical offset by summing every dy, so the shadow follows the list's
        // position rather than each scroll step.
        rv_position.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollY = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollY += dy

                // Example: scrolling down 30 px gives scrollY 30, which shows the shadow;
                // scrolling back up 30 px gives 0, which hides it. The visibility checks avoid
                // redundant setVisibility calls.
                if (scrollY > 0 && view_shadow.visibility == View.GONE) {
                    view_shadow.visibility = View.VISIBLE
                }

                if (scrollY <= 0 && view_shadow.visibility == View.VISIBLE) {
                    view_shadow.visibility = View.GONE
                }
            }
        })
        // Every emission rebinds the whole card, so a reload replaces the previous data.
        viewModel.peopleLiveData.observe(this, Observer { bindPeople(it) })
    }

    override fun initAfterCreate() {
        // uid wins when both are present. If both are empty, nothing is loaded and the card stays
        // blank.
        when {
            !TextUtils.isEmpty(uid) -> viewModel.loadPersonDetail(uid)
            !TextUtils.isEmpty(email) -> viewModel.loadPeople(email)
        }
    }

    // Only reached from the phone row when both a phone and a short number exist.
    fun initContentView() {
        callSelectPopup?.show(root)
    }

    // Null emissions are ignored and leave the previous binding on screen.
    private fun bindPeople(people: ContactPeople?) {
        people ?: return

        setupTitleBar(people)

        val imageLoader = ImageLoaderFactory.getInstance().getImageLoader()
        imageLoader.setModel(people.headUrl)
        imageLoader.setBorder(DensityUtils.dp2px(this, 1f), resources.getColor(R.color.oa_input_line))
        imageLoader.setPlaceholderRes(UserDisplayUtil.getAvatarResId(people.gender))
        imageLoader.displayInActivity(this, iv_avatar)

        iv_avatar.setOnClickListener {
            PhotoDetailActivity.startWithShare(this, people.headUrl, "image", iv_avatar)
        }

        tv_name.text = people.name
        // A phone value containing "不显示" marks hidden data, so the call icon is removed and a
        // no-permission text replaces the number. No click handlers are attached in this case.
        if (people.phone?.contains("不显示") == true) {
            iv_phone.visibility = View.GONE
            tv_phone.setTextColor(resources.getColor(R.color.oa_text_gray))
            tv_phone.text = resources.getString(R.string.oa_contact_no_permission)
        } else {
            // With no phone, the divider goes away and the short number stands alone. The call
            // icon appears only if a short number exists.
            if (TextUtils.isEmpty(people.phone)) {
                view_phone_divider.visibility = View.GONE
                if (!TextUtils.isEmpty(people.shortNumber)) {
                    tv_short_num.text = people.shortNumber
                    iv_phone.visibility = View.VISIBLE
                }
            } else {
                iv_phone.visibility = View.VISIBLE
                tv_phone.setTextColor(resources.getColor(R.color.oa_text_title))
                tv_phone.text = people.phone

                if (!TextUtils.isEmpty(people.shortNumber)) {
                    view_phone_divider.visibility = View.VISIBLE
                    tv_short_num.text = people.shortNumber
                }
            }

            if (!TextUtils.isEmpty(people.phone) || !TextUtils.isEmpty(people.shortNumber)) {
                // A tap dials whichever single number exists. When both exist, it opens
                // callSelectPopup so the user can choose.
                rl_phone.setOnClickListener {
                    if (TextUtils.isEmpty(people.shortNumber)) {
                        ContactHelper.dialPhone(this, people.phone)
                    } else if (TextUtils.isEmpty(people.phone)) {
                        ContactHelper.dialPhone(this, people.shortNumber)
                    } else {
                        initContentView()
                    }
                }
            }

            if (!TextUtils.isEmpty(people.phone)) {
                // Copies the displayed text, which here is people.phone.
                tv_phone.setOnLongClickListener {
                    ActivityUtil.copyToClipboard(this, tv_phone.text.toString())
                    ToastUtils.showRes(R.string.oa_copied)
                    true
                }
            }

            if (!TextUtils.isEmpty(people.shortNumber)) {
                tv_short_num.setOnLongClickListener {
                    ActivityUtil.copyToClipboard(this, tv_short_num.text.toString())
                    ToastUtils.showRes(R.string.oa_copied)
                    true
                }
            }
        }

        tv_email.text = people.email
        // Like the phone, an email containing "不显示" is replaced by the no-permission text. Tap
        // (compose mail) and long press (copy) are attached only for a real, non-empty address.
        if (people.email?.contains("不显示") == true) {
            tv_email.setTextColor(resources.getColor(R.color.oa_text_gray))
            tv_email.text = resources.getString(R.string.oa_contact_no_permission)
        } else {
            tv_email.setTextColor(resources.getColor(R.color.oa_text_title))
            if (!TextUtils.isEmpty(people.email)) {
                iv_email.visibility = View.VISIBLE

                rl_email.setOnLongClickListener {
                    ActivityUtil.copyToClipboard(this, tv_email.text.toString())
                    ToastUtils.showRes(R.string.oa_copied)
                    true
                }
                rl_email.setOnClickListener {
                    EditEmailActivity.startWithReceiver(this, people)
                }
            }
        }

        // A new popup is built on every bind, so it always carries the latest phone and short
        // number.
        callSelectPopup = CallSelectPopup(this, people.phone, people.shortNumber)
        callSelectPopup?.setWidth(-1)
        callSelectPopup?.setHeight(-1)

        // Each position becomes one row in rv_position.
        mAdapter.setItems(people.positionInfoList)
    }

    private fun setupTitleBar(people: ContactPeople) {
        // For the two listed system types no title is set at all. Otherwise, the current user sees
        // their own card with an edit action, and anyone else gets the generic card title.
        if (AuthManager.getInstance().getSystemType() != "QIANMO"
            && AuthManager.getInstance().getSystemType() != "LIFAN") {
            // 仅上述两个系统以外支持编辑名片
            if (UserCache.getInstance().userInfo.id == people.id.toString()) {
                title_bar.setTitle(resources.getString(R.string.oa_my_card))
                title_bar.addEndText(resources.getString(R.string.oa_edit), View.OnClickListener {
                    PersonInfoActivity.start(this, people)
                })
            } else {
                title_bar.setTitle(resources.getString(R.string.oa_business_card))
            }

        }
    }

    override fun getViewModel() = ViewModelProviders.of(this).get(ContactViewModel::class.java)

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 15 shows the loading indicator, 16 hides it, and 17 hides it and toasts the state's
        // message. All other codes fall through to the base handling only.
        when (state.code) {
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
            15 -> {
                showLoading(true)
            }
        }
    }

    override fun getPageName() = "个人名片"
}
