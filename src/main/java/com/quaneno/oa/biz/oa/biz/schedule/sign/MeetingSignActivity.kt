/*
 * Shows the sign-in QR code for one meeting passed in through the intent, along with a switch that
 * opens or closes sign-in. initViews reads the meeting, wires up the views and observes two
 * LiveData of MeetingSignInViewModel. signUrlResult draws the code, the switch and the over mask.
 * signInResult flips the locally held allowInviteSign flag after each successful switch request.
 * initAfterCreate loads the sign URL and relies on initViews having set meeting. The QR bitmap is
 * recycled only on a destroy that is not a configuration change.
 */
package com.quaneno.oa.biz.oa.biz.schedule.sign

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.MeetingSignUrlResp
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar

class MeetingSignActivity : BaseActivity() {


    /**
     * Puts the meeting under the key "meeting", which initViews reads back with
     * getSerializableExtra, so the ScheduleInfo has to be Serializable.
     */
    companion object Launcher {
        fun start(context: Context, meeting: ScheduleInfo) {
            val intent = Intent(context, MeetingSignActivity::class.java)
            intent.putExtra("meeting", meeting)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until initViews runs, and the later !! uses assume initViews found it there.
     */
    private var meeting: ScheduleInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_meeting_sign
    }

    override fun initViews() {
        meeting = intent.getSerializableExtra("meeting") as ScheduleInfo?
        if (meeting == null) {
            finish()
            return
        }
        initContentView()
        /*
        二维码/签到开关
         */
        viewModel.signUrlResult.observe(this, Observer {
            // loadSignUrl can post null when the response has no body, so a null result leaves the
            // views unchanged.
            it?.let {
                findViewById<ImageView>(R.id.iv_image).setImageBitmap(it.bitmap)
                findViewById<ImageView>(R.id.iv_switch)
                        .setImageResource(if (it.allowInviteSign) R.drawable.oa_switch_open else R.drawable.oa_switch_close)
                // When the meeting is over, the mask covers the code and the switch row is hidden,
                // so sign-in can no longer be toggled.
                if (it.isOver) {
                    findViewById<TextView>(R.id.tv_mask).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.layout_switch).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_mask).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.layout_switch).visibility = View.VISIBLE
                }
            }
        })
        // A value already held when observing is one that was applied before; skip its replay.
        var skipReplay = viewModel.signInResult.value != null
        viewModel.signInResult.observe(this, Observer {
            // ViewModelProviders keeps the view model across a rotation, so signInResult still
            // holds true and would flip a flag that already includes that change.
            if (skipReplay) {
                skipReplay = false
                return@Observer
            }
            // Only true is ever posted, so each delivery means "the last request succeeded".
            // Example: the flag is false, a tap sends true, success posts true, and here the flag
            // becomes true and the open icon is shown.
            viewModel.signUrlResult.value!!.allowInviteSign = !(viewModel.signUrlResult.value!!.allowInviteSign)
            if (viewModel.signUrlResult.value!!.allowInviteSign) {
                findViewById<ImageView>(R.id.iv_switch)
                        .setImageResource(R.drawable.oa_switch_open)
            } else {
                findViewById<ImageView>(R.id.iv_switch)
                        .setImageResource(R.drawable.oa_switch_close)
            }
        })
    }

    /**
     * 初始化详情
     */
    private fun initContentView() {
        // meeting is non-null here because initViews returns before calling this when it is
        // missing.
        findViewById<TextView>(R.id.tv_title).setText(meeting!!.title)
        findViewById<CommonTitleBar>(R.id.title_bar).addEndText(resources.getString(R.string.oa_detail), object : View.OnClickListener {
            override fun onClick(view: View?) {
                MeetingSignInDetailActivity.start(this@MeetingSignActivity, meeting!!.meetingId)
            }
        })
        findViewById<ImageView>(R.id.iv_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps are ignored until the QR result arrives, because the current state is not
                // known before then.
                if (viewModel.signUrlResult.value == null) {
                    return
                }
                //所修改的状态
                var stateBoolean = !viewModel.signUrlResult.value!!.allowInviteSign
                // The switch is not redrawn here. It flips in the signInResult observer only after
                // success, so a failed request leaves it as it is.
                viewModel.updateInviteSign(meeting!!.meetingId, stateBoolean)
            }
        })
    }


    /**
     * ViewModelProviders returns the same instance for this activity on every call, so each use of
     * viewModel sees the same LiveData.
     */
    override fun getViewModel(): MeetingSignInViewModel {
        return ViewModelProviders.of(this).get(MeetingSignInViewModel::class.java)
    }

    override fun initAfterCreate() {
        viewModel.loadSignUrl(meeting!!.meetingId)
    }


    /**
     * Code 17 also hides the loader, so a failed request does not leave the spinner showing.
     */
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
        return "会议签到"
    }

    /**
     * 回收bitmap
     */
    private fun recycleQrBitmap() {
        val drawable = findViewById<ImageView>(R.id.iv_image).drawable
        // Only a BitmapDrawable holds a bitmap to free. Any other drawable gives null and is
        // skipped.
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    override fun onDestroy() {
        // On a rotation the view model still holds this bitmap in signUrlResult and hands it to
        // the new activity, so recycling it then would break the redrawn image.
        if (!isChangingConfigurations) {
            recycleQrBitmap()
        }
        super.onDestroy()
    }
}
