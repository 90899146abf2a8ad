/*
 * Shows the user's identities in a list and switches the session to the tapped one. initViews
 * creates the IdentifyAdapter and feeds it each authInfos value from SettingViewModel, while
 * initAfterCreate asks the model to load them. A tap on another user's row clears the current
 * session, installs the chosen AuthInfo and user, then on a later main-thread pass opens
 * HomeActivity, finishes the other activities and posts a refresh to the news column channel.
 */
package com.quaneno.oa.biz.oa.biz.setting.identify

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.user.SignInCache
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.biz.oa.biz.home.HomeActivity
import com.quaneno.oa.biz.oa.biz.setting.SettingViewModel
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.util.ActivityStackManager
import com.quaneno.oa.lib.protocol.bus.EventBus

class IdentitySwitchActivity : BaseActivity() {

    /**
     * Assigned in setupRecycler; the authInfos observer and the click handler use it, so
     * setupRecycler has to run first, as initViews does.
     */
    lateinit var mAdapter: IdentifyAdapter


    override fun getLayoutId(): Int
        = R.layout.oa_activity_identity_switch

    private fun setupRecycler() {
        mAdapter = IdentifyAdapter(this)
        val rvIdentity = findViewById<RecyclerView>(R.id.rv_identity)
        rvIdentity.layoutManager = (LinearLayoutManager(this))
        rvIdentity.adapter = (mAdapter)
        mAdapter.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {

            override fun onItemClick(v: View?, position: Int) {
                val info = mAdapter.getItem(position)

                if (info == null || v == null)
                    return

                val userInfo = info.userInfo

                if (userInfo == null)
                    return

                // Tapping the row of the user already signed in does nothing. The also blocks
                // ignore their receiver and just run in order after the call they follow.
                if (!UserCache.getInstance().getUserInfo().id.equals(userInfo.id)) {
                    AuthManager.getInstance().logout() // 登出
                    UserCache.getInstance().clear()
                        .also { SignInCache.getInstance().clearSettings() }
                    BadgeManager.getInstance().setBadgeCount(this@IdentitySwitchActivity, 0)

                    AuthManager.getInstance().setAuthInfo(info)
                        .also { UserCache.getInstance().setUserInfo(userInfo) }
                        .also { mAdapter.notifyDataSetChanged() }
                        .also {
                            // post runs the block on a later pass of the main thread's queue,
                            // after this click handler returns; this activity is not HomeActivity,
                            // so finishAllExcept includes it.
                            findViewById<RecyclerView>(R.id.rv_identity).post {
                                HomeActivity.start(this@IdentitySwitchActivity)
                                ActivityStackManager.getInstance()
                                    .finishAllExcept(HomeActivity::class.java)

                                EventBus.channel<String>("oa_news_column_refresh")
                                    .postValue("");
                            }
                        }


                }
            }

        })
    }

    /**
     * A null event returns before BaseActivity sees it. Code 15 shows the loading indicator, 16
     * hides it and 17 shows the message and hides it; other codes get nothing extra.
     */
    override fun onEvent(event: ActionState?) {
        if (event == null) {
            return
        }
        super.onEvent(event)
        when (event.code) {
            15 -> {
                showLoading(true)
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                ToastUtils.show(event.message)
                hideLoading()
            }
            else -> {
            }
        }
    }

    override fun getPageName(): String
        = "切换身份"

    override fun getViewModel(): SettingViewModel
        = ViewModelProviders.of(this).get<SettingViewModel>(SettingViewModel::class.java)

    override fun initViews() {
        setupRecycler()

        viewModel.authInfos.observe(this, Observer{ it ->
            mAdapter.setItems(it)
        })
    }

    override fun initAfterCreate() {
        viewModel.loadAuthInfo()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, IdentitySwitchActivity::class.java))
        }
    }
}
