/*
 * Shows and toggles the notification switch for one push type passed in as an Int extra.
 * initAfterCreate asks the PushViewModel for the current state, and noticeState sets the local
 * switchOn flag and the switch image. A click requests the opposite value through setNotice. The
 * flag changes only when noticeSetResult emits, and each emission flips it.
 */
package com.quaneno.oa.biz.oa.biz.push

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import kotlinx.android.synthetic.main.oa_activity_push_setting.*

class PushSettingActivity : BaseActivity() {

    companion object Launcher {
        fun launch(context: Context, type: Int?) {
            // A null type starts nothing; the value is stored under "pushType", the key initViews
            // reads back.
            if (type == null) {
                return
            }

            val intent = Intent(context, PushSettingActivity::class.java)
            intent.putExtra("pushType", type)
            context.startActivity(intent)
        }
    }

    // Falls back to 0 when the extra is absent.
    private var pushType: Int = 0
    // Mirrors what the image shows; updateSwitchImage must follow each change, as both observers
    // do.
    private var switchOn: Boolean = false

    private fun updateSwitchImage() {
        if (switchOn) {
            iv_switch.setImageResource(R.drawable.oa_switch_open)
        } else {
            iv_switch.setImageResource(R.drawable.oa_switch_close)
        }
    }

    fun setSwitchOn(on: Boolean) {
        switchOn = on
    }

    fun isSwitchOn() = switchOn

    override fun getPageName() = "消息设置"
    override fun getLayoutId() = R.layout.oa_activity_push_setting
    override fun getViewModel() =
        ViewModelProviders.of(this).get(PushViewModel::class.java)

    override fun initViews() {
        pushType = intent.getIntExtra("pushType", 0)

        viewModel.noticeState.observe(this, Observer<Boolean> { open ->
            setSwitchOn(open)
            updateSwitchImage()
        })

        viewModel.noticeSetResult.observe(this, Observer<Boolean> { result ->
            setSwitchOn(!isSwitchOn())
            updateSwitchImage()
        })
    }

    override fun initAfterCreate() {
        viewModel.loadNoticeState(pushType)
    }

    fun onSwitchClick(view: View) {
        // Sends the inverted value without changing switchOn, so a click shows no change until
        // noticeSetResult emits.
        viewModel.setNotice(pushType, !switchOn)
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Codes 15 and 16 show and hide loading. Code 17 hides it and toasts state.message,
        // leaving the switch as it was.
        when (state.code) {
            15 -> showDefaultLoading()
            16 -> hideLoading()
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
            else -> {
            }
        }
    }

}
