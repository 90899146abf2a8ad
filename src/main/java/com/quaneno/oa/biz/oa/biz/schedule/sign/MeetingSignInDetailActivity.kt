/*
 * Lists who has and has not signed in to one meeting, with two tabs that switch a single
 * RecyclerView between two adapters. initViews closes the page when the id is missing, then sets
 * up the tabs with zero counts. It observes detailResult and only then requests the detail, and
 * initContentView must run first because it creates the adapters the observer fills. Each result
 * updates both counts, sizes each tab's underline to its label's width, refills both adapters and
 * attaches the one for the selected tab.
 */
package com.quaneno.oa.biz.oa.biz.schedule.sign

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity

class MeetingSignInDetailActivity : BaseActivity() {


    /**
     * Passes the meeting id under "meetingId", the key initViews reads.
     */
    companion object Launcher {
        fun start(context: Context, meetingId: String) {
            val intent = Intent(context, MeetingSignInDetailActivity::class.java)
            intent.putExtra("meetingId", meetingId)
            context.startActivity(intent)
        }
    }

    private var meetingId: String? = null
    /**
     * Created in initContentView. Reading these adapters before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var signedInAdapter: MeetingSignInAdapter
    lateinit var unSignedInAdapter: MeetingSignInAdapter
    override fun getLayoutId(): Int {
        return R.layout.oa_activity_meeting_sign_in_detail
    }

    override fun initViews() {
        meetingId = intent.getStringExtra("meetingId")
        // isEmpty is true for both null and "", so either one closes the page.
        if (TextUtils.isEmpty(meetingId)) {
            finish()
            return
        }
        initContentView()
        // loadSignInDetail posts only non-null details, so the observer uses the value without a
        // null check.
        viewModel.detailResult.observe(this, Observer {
            findViewById<TextView>(R.id.tv_signed_in)
                    .setText(String.format(resources.getString(R.string.oa_meeting_signed_in_count)
                            , it.signCount))
            findViewById<TextView>(R.id.tv_unsigned_in)
                    .setText(String.format(resources.getString(R.string.oa_meeting_unsign_in_count)
                            , it.unSignCount))
            // Posting waits until the labels are laid out with their new text. Read any earlier,
            // the widths would still match the old text, or be 0 on the first pass.
            findViewById<TextView>(R.id.tv_signed_in).post(object : Runnable {
                override fun run() {
                    findViewById<View>(R.id.bottom_line_unsigned_in)
                            .layoutParams.width = findViewById<TextView>(R.id.tv_unsigned_in).width
                    findViewById<View>(R.id.bottom_line_signed_in)
                            .layoutParams.width = findViewById<TextView>(R.id.tv_signed_in).width
                    // Setting layoutParams.width alone does not resize the lines; requestLayout
                    // makes the new widths take effect.
                    findViewById<View>(R.id.bottom_line_unsigned_in).requestLayout()
                    findViewById<View>(R.id.bottom_line_signed_in).requestLayout()
                }
            })
            // Both lists are refilled, so switching tabs shows fresh data without another request.
            signedInAdapter.setItems(it.signList)
            unSignedInAdapter.setItems(it.unSignList)
            //初始状态是已签到，所以展示数据为已签到
            if (findViewById<LinearLayout>(R.id.ll_signed_in).isSelected()) {
                findViewById<RecyclerView>(R.id.rv_people).adapter = signedInAdapter
            } else if (findViewById<LinearLayout>(R.id.ll_unsigned_in).isSelected()) {
                findViewById<RecyclerView>(R.id.rv_people).adapter = unSignedInAdapter
            }
        })
        // The request is made after the observer is registered, so the result is drawn as soon as
        // it is posted.
        viewModel.loadSignInDetail(meetingId!!)
    }

    fun initContentView() {
        // The layout manager is set once and is kept when the adapter is swapped.
        findViewById<RecyclerView>(R.id.rv_people).layoutManager = LinearLayoutManager(this)
        signedInAdapter = MeetingSignInAdapter(this)
        unSignedInAdapter = MeetingSignInAdapter(this)
        // Both counts show 0 until the detail arrives.
        findViewById<TextView>(R.id.tv_signed_in)
                .setText(String.format(resources.getString(R.string.oa_meeting_signed_in_count), 0))
        findViewById<TextView>(R.id.tv_unsigned_in)
                .setText(String.format(resources.getString(R.string.oa_meeting_unsign_in_count), 0))
        // Besides swapping the adapter, the selected flag records the tab, which the observer
        // reads to choose the adapter after a reload.
        findViewById<LinearLayout>(R.id.ll_signed_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<RecyclerView>(R.id.rv_people).adapter = signedInAdapter
                findViewById<LinearLayout>(R.id.ll_signed_in).setSelected(true)
                findViewById<LinearLayout>(R.id.ll_unsigned_in).setSelected(false)
            }
        })
        findViewById<LinearLayout>(R.id.ll_unsigned_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<RecyclerView>(R.id.rv_people).adapter = unSignedInAdapter
                findViewById<LinearLayout>(R.id.ll_unsigned_in).setSelected(true)
                findViewById<LinearLayout>(R.id.ll_signed_in).setSelected(false)
            }
        })
        // Only the selection is set here. The list has no adapter until the first detail arrives
        // and the observer attaches signedInAdapter.
        findViewById<LinearLayout>(R.id.ll_signed_in).isSelected = true
    }

    override fun getViewModel(): MeetingSignInViewModel {
        return ViewModelProviders.of(this).get(MeetingSignInViewModel::class.java)
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        //15 开始请求，16 请求完成，17 请求出错
        when (state.code) {
            15 -> {
                showLoading(true)
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
        }
    }

    override fun getPageName(): String {
        return "会议签到详情"
    }

    /**
     * The detail load starts at the end of initViews, so nothing is left to do here.
     */
    override fun initAfterCreate() {

    }
}
