/*
 * Shows one push type's messages page by page, with pull-down refresh and paged loading. initViews
 * reads the PushType extra first, then sets up the title bar, refresh layout and list.
 * initAfterCreate then requests page 1 and calls deleteMessage for that type. Each messages
 * emission replaces or appends adapter rows depending on its pageNo and hands the paging numbers
 * to PageUtils. onEvent maps ActionState codes to the loading view and to EmptyViewHelper with a
 * reload action.
 */
package com.quaneno.oa.biz.oa.biz.push

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.PushType
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.PageUtils
import kotlinx.android.synthetic.main.oa_activity_push_list.*

class PushListActivity : BaseActivity() {

    companion object Launcher {
        fun launch(context: Context, type: PushType?) {
            // A null type starts nothing, so this screen is never opened without its PushType
            // extra.
            if (type == null) {
                return
            }

            val intent = Intent(context, PushListActivity::class.java)
            // Stored as a Serializable under "type"; initViews casts it back using the same key.
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    // Set from the intent at the start of initViews. The title bar, both refresh listeners,
    // onEvent's reload and initAfterCreate all read it, so they rely on initViews having run
    // first.
    lateinit var mType: PushType
    lateinit var mAdapter: PushAdapter

    private fun setupList() {
        mAdapter = PushAdapter(this)
        rv_push_list.layoutManager = LinearLayoutManager(this)
        rv_push_list.adapter = mAdapter
        viewModel.messages.observe(this, Observer {
            // Page 1 replaces the rows, so a refresh drops any older pages; any other page number
            // appends.
            if (it.pageNo == 1)
                mAdapter.setItems(it.data)
            else
                mAdapter.addItems(it.data)

            // The empty view shows only when nothing is loaded after the merge, for example when
            // page 1 comes back empty.
            if (mAdapter.getItems() == null || mAdapter.getItems().size == 0) {
                EmptyViewHelper.showEmptyView(this, mAdapter)
            }
            // Hands over pageNo, pageSize and totalSize so PageUtils can set the footer state for
            // the next load.
            PageUtils.updateRefreshState(
                refresh_layout,
                it.pageNo,
                it.pageSize,
                it.totalSize
            )
        })
    }

    private fun setupRefreshLayout() {
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(true)
        refresh_layout.setRefreshFooter(ClassicsFooter(this))
        refresh_layout.setRefreshHeader(ClassicsHeader(this))
        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)

        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                viewModel.loadMessages(mType.type, 1)
            }
        })

        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The next page is one past the last delivered pageNo: after page 3 it asks for 4.
                // Before any emission it falls back to 1 and asks for page 2.
                val page = if (viewModel.messages.value != null) {
                    viewModel.messages.value!!.pageNo
                } else {
                    1
                }
                viewModel.loadMessages(mType.type, page + 1)
            }
        })
    }

    private fun setupTitleBar() {
        title_bar.setTitle(mType.typeName)
        title_bar.addEndText(resources.getString(R.string.oa_setting),
            View.OnClickListener {
                PushSettingActivity.launch(this@PushListActivity, mType.type)
            })
    }

    override fun onEvent(state: ActionState?) {
        super.onEvent(state)
        // state is force-unwrapped, so a null ActionState throws here once the base handler
        // returns.
        when (state!!.code) {
            15 -> showDefaultLoading()
            16 -> hideLoading()
            // Code 17 stops both the refresh and the load-more animations. It then passes state to
            // EmptyViewHelper with a click action that reloads page 1.
            17 -> {
                hideLoading()
                refresh_layout.finishLoadMore()
                refresh_layout.finishRefresh()
                EmptyViewHelper.bindEmptyView(this, state, mAdapter, View.OnClickListener {
                    viewModel.loadMessages(mType.type, 1)
                })
            }
            else -> {
            }
        }
    }

    override fun getPageName() = "消息列表"
    override fun getLayoutId() = R.layout.oa_activity_push_list

    override fun initViews() {
        // Must run before setupTitleBar, which reads mType.typeName; a missing extra or one of
        // another type makes the cast throw.
        mType = intent!!.getSerializableExtra("type") as PushType
        setupTitleBar()
        setupRefreshLayout()
        setupList()
    }

    override fun initAfterCreate() {
        // Loads page 1, then calls deleteMessage with this type, the same ViewModel call the
        // center's title-bar action makes with null.
        viewModel.loadMessages(mType.type, 1)
        viewModel.deleteMessage(mType.type)
    }

    override fun getViewModel() =
        ViewModelProviders.of(this).get(PushViewModel::class.java)

}
