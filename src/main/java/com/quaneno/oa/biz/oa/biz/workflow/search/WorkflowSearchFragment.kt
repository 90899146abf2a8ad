/*
 * Runs a keyword search over workflows and shows the results as a paged list, filtered by a
 * workflow type that maps to a status code sent to the server. A non-empty keyword arrives on the
 * "search" event bus channel and triggers loadPage(1). Results come back through the view model's
 * workflowPage live data: page 1 or 0 replaces the list, and later pages are appended. Loading
 * more asks for the page after the last one received. When a row is opened, its position is
 * remembered so the row can be searched again and swapped in place once the fragment becomes
 * visible.
 */
package com.quaneno.oa.biz.oa.biz.workflow.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.Workflow
import com.quaneno.oa.biz.oa.biz.workflow.ScrollFragment
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowAdapter
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowDetailLauncher
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowViewModel
import com.quaneno.oa.lib.common.api.bean.PageWrapper
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.PageUtils
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_fragment_workflow_search.*

class WorkflowSearchFragment : ScrollFragment() {
    // Assigned in setupRecyclerView; the observers and updateResultCountVisibility rely on
    // initViews having run first.
    lateinit var adapter: WorkflowAdapter
    // Stays empty until the first non-empty search event arrives; while it is empty, refresh and
    // load-more close at once without sending a request.
    private var keyword = ""

    // 流程类型，决定传给服务器的状态码
    private var workflowType = 0

    // 列表中被选中的项的索引
    private var selectedPosition = -1

    /**
     * 刷新列表中选中的流程数据
     */
    private fun refreshSelectedItem() {
        // -1 means no row has been opened since the last single-item update, so there is nothing
        // to fetch again.
        if (selectedPosition == -1) {
            return
        }
        val workflow = adapter.getItem(selectedPosition)
        if (workflow != null) {
            val statusCode = statusCode
            viewModel.searchWorkflowsByKeyword(workflow.requestId, statusCode, workflow.sysId)
        }
    }

    // Maps workflowType 1 to "2", 2 to "3", 3 to "1" and 4 to "4". Any other type, including the
    // default 0, yields an empty string. loadPage repeats this same mapping.
    private val statusCode: String
        /**
         * 获取传给服务器的流程类型
         */
        get() {
            var statusCode = ""
            when (workflowType) {
                1 ->
                    statusCode = "2"
                2 ->
                    statusCode = "3"
                3 ->
                    statusCode = "1"
                4 ->
                    statusCode = "4"
            }
            return statusCode
        }

    private fun readArguments() {
        // If arguments or the key are missing, workflowType stays 0, and loadPage then sends no
        // request.
        val arguments = arguments
        if (arguments != null) {
            workflowType = arguments.getInt("key_workflow_type", 0)
        }
    }

    private fun setupRecyclerView() {
        rv_workflow!!.layoutManager = LinearLayoutManager(context)
        // The adapter is built with workflowType, so readArguments must run before this, as
        // initViews ensures.
        adapter = WorkflowAdapter(context, workflowType)
        adapter.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val item = adapter.getItem(position)
                if (item != null) {
                    // Stored before the detail screen opens so that onUserVisible can fetch this
                    // one row again when the user returns.
                    selectedPosition = position
                    WorkflowDetailLauncher.open(item, context)
                }
            }
        })
        rv_workflow!!.adapter = adapter
    }

    private fun setupRefreshLayout() {
        // Both gestures start disabled; load-more is switched on only when a first page arrives in
        // the workflowPage observer.
        refresh_layout!!.setEnableRefresh(false)
        refresh_layout!!.setEnableLoadMore(false)
        refresh_layout!!.setEnableAutoLoadMore(true)
        refresh_layout!!.setRefreshFooter(ClassicsFooter(context))
        refresh_layout!!.setRefreshHeader(ClassicsHeader(context))
        refresh_layout!!.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout!!.setEnableFooterFollowWhenNoMoreData(true)
        refresh_layout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // With no keyword there is nothing to search, so the header is closed right away.
                if (TextUtils.isEmpty(keyword)) {
                    refresh_layout!!.finishRefresh()
                    return
                }
                loadPage(1)
            }
        })
        refresh_layout!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (TextUtils.isEmpty(keyword)) {
                    refresh_layout!!.finishLoadMore()
                    return
                }
                val pageWrapper = viewModel.workflowPage.value
                // If the last page received had pageNo 2, the next request is for page 3; before
                // any page has arrived, the request starts at 1.
                val page = if (pageWrapper == null) 1 else pageWrapper.pageNo + 1
                loadPage(page)
            }

        })
    }

    private fun updateResultCountVisibility() {
        // Hides the count line when the list is null or empty.
        if (adapter.items == null || adapter.items.size <= 0) {
            tv_result_count!!.visibility = View.GONE
        }else{
            tv_result_count!!.visibility = View.VISIBLE
        }
    }

    override fun onUserVisible() {
        super.onUserVisible()
        // Non-null arguments act as a one-time flag: they are cleared here, so a reload from page
        // 1 happens at most once for them. Later visibilities only refresh the selected row.
        if (arguments != null) {
            arguments = null
            if (!TextUtils.isEmpty(keyword)) {
                loadPage(1)
            }
        }

        // 同步更新选中的项
        refreshSelectedItem()
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_workflow_search
    }

    override fun initViews(view: View) {
        readArguments()
        setupRefreshLayout()
        setupRecyclerView()

        // 查询结果
        viewModel.workflowPage.observe(this, Observer<PageWrapper<Workflow>> { pageWrapper ->
            if (pageWrapper == null || pageWrapper.data == null) {
                // A null page or null data shows a count of 0 and closes the footer, leaving the
                // current items untouched.
                tv_result_count!!.text = resources.getString(R.string.oa_search_result_count, 0)
                refresh_layout!!.finishLoadMore()
            } else {
                tv_result_count!!.text = resources.getString(R.string.oa_search_result_count, pageWrapper.totalSize)
                // Page 1 or 0 counts as a first page. Its items replace the list, load-more is
                // enabled, and any no-more-data state left from an earlier search is cleared.
                if (pageWrapper.pageNo == 1 || pageWrapper.pageNo == 0) {
                    adapter.setItems(pageWrapper.data)
                    refresh_layout!!.setEnableLoadMore(true)
                    refresh_layout!!.resetNoMoreData()
                } else {
                    adapter.addItems(pageWrapper.data)
                }

                //没有更多数据了
                if (PageUtils.isThresholdReached(pageWrapper.pageNo, pageWrapper.pageSize, pageWrapper.totalSize)) {
                    refresh_layout!!.finishLoadMoreWithNoMoreData()
                } else {
                    refresh_layout!!.finishLoadMore()
                }
            }

            updateResultCountVisibility()
            EmptyViewHelper.showEmptyView(context, adapter)
        });

        // 搜索单个流程项的更新
        viewModel.workflowSearchPage.observe(this, Observer<PageWrapper<Workflow>> {
            // Acts only when a row was opened and its index still lies inside the current list,
            // which a newer search may have shortened.
            if (adapter.items != null&& selectedPosition != -1 && selectedPosition < adapter.items.size){
                adapter.items.removeAt(selectedPosition)
                if (it != null && it.data != null && it.data.size > 0) {
                    // The first workflow from the single-item search takes the old row's index,
                    // and only that row is redrawn.
                    adapter.items.add(selectedPosition, it.data[0])
                    adapter.notifyItemChangedAt(selectedPosition)
                }else{
                    adapter.removeItemAt(selectedPosition)
                }
            }

            // 重置
            selectedPosition = -1
        })

        // Empty keys are ignored, so the previous results stay on screen. Each non-empty key
        // replaces keyword and reloads from page 1.
        EventBus.get("search", String::class.java).observe(this, Observer<String> { key ->
            if (TextUtils.isEmpty(key)) {
                return@Observer
            }
            keyword = key
            loadPage(1)
        })
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Codes 15 and 16 only hide the loading indicator. Code 17 also closes the footer, updates
        // the count visibility and binds an empty view whose click reloads page 1.
        when (state.code) {
            15 -> hideLoading()
            16 -> hideLoading()
            17 -> {
                hideLoading()
                refresh_layout!!.finishLoadMore()
                updateResultCountVisibility()
                EmptyViewHelper.bindEmptyView(context, state, adapter,
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                loadPage(1)
                            }
                        })
            }
            else -> {
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under its own key so that onViewCreated can restore it.
        outState.putInt("workflowType", workflowType)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A missing key reads as 0.
            workflowType = savedInstanceState.getInt("workflowType")
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun scrollToTop() {
        rv_workflow!!.scrollToPosition(0)
    }

    override fun scrollToTopAndRefresh() {

    }

    // ViewModelProviders.of(this) returns the same WorkflowViewModel for this fragment on every
    // call, so all viewModel accesses share one set of live data.
    public override fun getViewModel(): WorkflowViewModel
        = ViewModelProviders.of(this).get(WorkflowViewModel::class.java)

    // 按流程类型以对应的状态码搜索
    private fun loadPage(page: Int) {
        when (workflowType) {
            1 ->
                viewModel.searchWorkflows(page, "2", keyword)
            2 ->
                viewModel.searchWorkflows(page, "3", keyword)
            3 ->
                viewModel.searchWorkflows(page, "1", keyword)
            4 ->
                viewModel.searchWorkflows(page, "4", keyword)
        }
    }
}
