/*
 * Searches emails within one folder and shows paged results with pull-to-refresh and load-more. A
 * keyword from the search bar, or a refresh, loads page 1 through the shared EmailViewModel. The
 * emailPage observer replaces the list for page 1 and appends for later pages. It keeps
 * adapter.preselectedIds in step with the items, so the detail screen opened on a tap gets the
 * matching id list and position. EventBus messages from that screen mark items read and delete the
 * item at clickedIndex. onEvent and updateResultCount keep the spinners, empty view and result
 * count in line with the list.
 */
package com.quaneno.oa.biz.oa.biz.email.search

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.Email
import com.quaneno.oa.biz.oa.biz.email.EditEmailActivity
import com.quaneno.oa.biz.oa.biz.email.EmailDetailActivity
import com.quaneno.oa.biz.oa.biz.email.EmailListAdapter
import com.quaneno.oa.biz.oa.biz.email.EmailViewModel
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchBar
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.PageUtils
import com.quaneno.oa.lib.common.util.StatusBarHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_activity_email_search.*

class EmailSearchActivity : BaseActivity() {
    // Stays null until the first search; a refresh before that sends a null keyword.
    private var keyword: String? = null
    private var folderId: String? = null
    // Defaults to -1 when the extra is missing; only the value 2 changes behaviour, by starting
    // batch mode.
    private var folderType: Int = -1
    lateinit var adapter: EmailListAdapter
    // Index of the last opened mail, set by taps and by read broadcasts; the delete event removes
    // the item at this index.
    private var clickedIndex: Int = 0

    companion object {
        fun start(context: Context, folderType: Int, folderId: String) {
            val intent = Intent(context, EmailSearchActivity::class.java)
            intent.putExtra("folderType", folderType)
            intent.putExtra("folderId", folderId)
            context.startActivity(intent)
        }
    }

    private fun loadPage(page: Int) {
        viewModel.searchEmails(keyword, folderId, page)
    }

    private fun readIntentExtras() {
        folderId = intent.getStringExtra("folderId")
        folderType = intent.getIntExtra("folderType", -1)
    }

    private fun initRecyclerView() {
        rv_emails.layoutManager = LinearLayoutManager(this)
        adapter = EmailListAdapter(this, object : EmailListAdapter.EmailItemListener {
            override fun onActionClick(view: View, position: Int) {
                val email = adapter.getItem(position)
                // Opens the editor on this email as a draft, by its Id.
                EditEmailActivity.startDraft(this@EmailSearchActivity, email!!.Id)
            }

            override fun onCheckChanged(view: View, position: Int) {
            }

            override fun onItemClick(view: View, position: Int) {
                // Passes the position together with the whole id list, so the detail screen can
                // locate this mail among the results.
                EmailDetailActivity.start(this@EmailSearchActivity, position, adapter.preselectedIds)
                var email = adapter.getItem(position) as Email
                // Marks the item read locally at once, without waiting for a reload.
                email.IsRead = true
                clickedIndex = position
                adapter.notifyDataSetChanged()
            }
        })
        rv_emails.adapter = adapter
        if (folderType == 2) {
            adapter.enterBatchMode()
        }
    }

    private fun initRefreshLayout() {
        refresh_layout.setEnableRefresh(true)
        // Load-more starts disabled; paging state after each result is left to
        // PageUtils.updateRefreshState.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(true)
        refresh_layout.setRefreshFooter(ClassicsFooter(this))
        refresh_layout.setRefreshHeader(ClassicsHeader(this))
        refresh_layout.setEnableScrollContentWhenLoaded(true)
        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadPage(1)
            }
        })
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Asks for the page after the last one received; for example, after page 3 it
                // requests 4, and with no page yet it requests 1.
                var pageNO = viewModel.emailPage.value?.let { page -> page.pageNo + 1 } ?: 1
                loadPage(pageNO)
            }
        })
    }

    private fun initSearchBar() {
        search_bar.setSearchListener(object : SearchBar.SearchListener {
            override fun onSearch(key: String) {
                // Each new keyword restarts at page 1, so its results replace the old list instead
                // of being appended.
                keyword = key
                loadPage(1)
            }

            override fun onCancel() {
                onBackPressed()
            }
        })
    }


    override fun getLayoutId(): Int = R.layout.oa_activity_email_search

    override fun initViews() {
        readIntentExtras()
        initSearchBar()
        initRefreshLayout()
        initRecyclerView()
        viewModel.emailPage.observe(this, Observer {
            // A null page stops both spinners and shows a zero count with the empty view.
            if (it == null) {
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                tv_result_count.text = resources.getString(R.string.oa_search_result_count, 0)
                EmptyViewHelper.showEmptyView(this, adapter)
                updateResultCount()
                return@Observer
            }
            tv_result_count.text = resources.getString(R.string.oa_search_result_count, it.totalSize)
            // Page 1 replaces items and ids together, and later pages append to both, so index i
            // in preselectedIds belongs to item i.
            if (it.pageNo == 1) {
                adapter.preselectedIds = viewModel.emailIds
                adapter.setItems(it.data)
            } else {
                adapter.addPreselectedIds(viewModel.emailIds)
                adapter.addItems(it.data)
            }
            EmptyViewHelper.showEmptyView(this, adapter)
            // Paging state comes from pageNo, pageSize and totalSize.
            PageUtils.updateRefreshState(refresh_layout, it.pageNo, it.pageSize, it.totalSize)
            updateResultCount()
        })
        EventBus.with("oa_email_read", Int::class.java).observe(this, Observer {
            // Marks the item at the broadcast position as read and redraws; that mail, shown last
            // by the detail, is the one a delete removes (observed first, so handed on first).
            if (adapter.getItem(it) != null && it>=0) {
            (adapter.getItem(it) as Email).IsRead = true
                adapter.notifyDataSetChanged()
            }
            clickedIndex = it
        })
        EventBus.with("oa_email_delete_meeting", Boolean::class.java).observe(this, Observer {
            if (it) {
                // Removes the same index from items and ids, so the two lists stay aligned for
                // later detail navigation.
                adapter.getItems().removeAt(clickedIndex)
                adapter.preselectedIds.removeAt(clickedIndex)
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, search_bar)
    }

    override fun getViewModel() = ViewModelProviders.of(this).get(EmailViewModel::class.java)

    override fun onEvent(actionState: ActionState) {
        super.onEvent(actionState)
        // Code 17 stops both spinners and binds the empty view, whose click reloads page 1.
        if (actionState.code == 17) {
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            EmptyViewHelper.bindEmptyView(this, actionState, adapter, View.OnClickListener { loadPage(1) })
            updateResultCount()
        }
    }

    // The count label shows only while the adapter holds at least one item.
    private fun updateResultCount() {
        if (adapter.getItems() == null) {
            tv_result_count.visibility = View.GONE
        } else {
            if (adapter.getItems().size > 0) {
                tv_result_count.visibility = View.VISIBLE
            } else {
                tv_result_count.visibility = View.GONE
            }
        }
    }

    override fun getPageName() = "邮件搜索"
}
