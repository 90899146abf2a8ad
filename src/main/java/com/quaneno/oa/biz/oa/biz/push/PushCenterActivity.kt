/*
 * Shows the list of push message types with their unread counts, opens one type's messages on tap,
 * and clears unread counts locally. A PushViewModel drives it: loadPushTypes fills the adapter
 * through the types LiveData, pull-down refresh repeats that load, and each deleteResult emission
 * zeroes every row. onEvent maps ActionState codes to the loading view and a toast, and onStart
 * re-checks whether the notification-permission banner should show.
 */
package com.quaneno.oa.biz.oa.biz.push

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.util.NotificationUtil
import kotlinx.android.synthetic.main.oa_activity_push_center.*

/**
 * 我的消息
 */
class PushCenterActivity : BaseActivity() {

    // Starts the center with a bare Intent; the screen reads no extras.
    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PushCenterActivity::class.java))
        }
    }

    // Assigned in setupAdapter, which initViews calls before registering the observers that use
    // it, so touching it earlier would throw.
    lateinit var mAdapter: PushTypeAdapter

    // Runs from onStart, so the banner is re-evaluated each time the screen becomes visible again,
    // for example after returning from the notification settings it opens.
    private fun updatePermissionTips() {
        if (NotificationUtil.isNotificationEnabled(this)) {
            tv_permission_tips.visibility = View.GONE
        } else {
            tv_permission_tips.visibility = View.VISIBLE
            tv_permission_tips.setOnClickListener {
                NotificationUtil.openNotificationSettings(this@PushCenterActivity)
            }
        }
    }

    private fun setupAdapter() {
        mAdapter = PushTypeAdapter(this)
        mAdapter.setEmptyLayout(R.layout.oa_push_empty)
        mAdapter.setEmptyEnabled(true)
        rv_push_type.layoutManager = LinearLayoutManager(this)
        rv_push_type.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, pos: Int) {
                // Both counters are zeroed on the local item and the row is redrawn before
                // PushListActivity opens, so the row shows zero counts on return even without a
                // reload.
                mAdapter.getItem(pos).unReadCount = 0
                mAdapter.getItem(pos).unReadNoDisturbCount = 0
                mAdapter.notifyItemChanged(pos)
                PushListActivity.launch(this@PushCenterActivity, mAdapter.getItem(pos))
            }
        })

    }

    private fun setupRefreshLayout() {
        refresh_layout.setEnableRefresh(true)
        // Load more stays off because setItems replaces the whole type list in one emission; only
        // pull-down refresh reloads it.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(false)
        refresh_layout.setRefreshFooter(ClassicsFooter(this))
        refresh_layout.setRefreshHeader(ClassicsHeader(this))
        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                viewModel.loadPushTypes()
            }
        })
    }

    private fun setupTitleBar() {
        title_bar.addEndText(resources.getString(R.string.oa_all_read),
            View.OnClickListener {
                // Passes null rather than a type; the rows are cleared only when deleteResult
                // later emits, not here.
                viewModel.deleteMessage(null)
            })
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 15 shows the default loading view and 16 hides it. Code 17 also ends a running
        // pull-down refresh and toasts state.message. Other codes are left to the base handling.
        when (state.code) {
            15 -> showDefaultLoading()
            16 -> hideLoading()
            17 -> {
                refresh_layout.finishRefresh()
                hideLoading()
                ToastUtils.show(state.message)
            }
            else -> {
            }
        }
    }

    override fun getPageName() = "我的消息"
    override fun getLayoutId() = R.layout.oa_activity_push_center

    override fun initViews() {
        setupTitleBar()
        setupRefreshLayout()
        setupAdapter()

        // Each emission replaces all rows and closes the refresh header, so a reload started by
        // pull-down ends here when it delivers data.
        viewModel.types.observe(this, Observer {
            refresh_layout.finishRefresh()
            mAdapter.setItems(it)
        })

        // The emitted value is not read; any emission zeroes both unread counters on every loaded
        // row, then redraws the whole list.
        viewModel.deleteResult.observe(this, Observer {
            if (mAdapter.getItems() != null) {
                mAdapter.getItems().forEach {
                    it.unReadCount = 0
                    it.unReadNoDisturbCount = 0
                }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initAfterCreate() {
        // First load of the types; the refresh listener repeats the same call.
        viewModel.loadPushTypes()
    }

    override fun onStart() {
        super.onStart()
        updatePermissionTips()
    }

    override fun getViewModel() =
        ViewModelProviders.of(this).get(PushViewModel::class.java)

}
