/*
 * Shows a paged, pull-to-refresh list of workflow entries for one list kind, chosen by an integer
 * type, with optional status filter tabs. The type and filter are restored from saved state or
 * read from arguments in onViewCreated, before the superclass call runs. Page results arrive
 * through the view model's workflowPage LiveData. Page 0 or 1 replaces the adapter items, later
 * pages are appended, and PageUtils decides when load-more stops. A tapped row's position is
 * remembered, so that when the fragment becomes visible again that entry is searched once more and
 * its row is replaced or removed.
 */
package com.quaneno.oa.biz.oa.biz.workflow

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.Workflow
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.util.PageUtils
import kotlinx.android.synthetic.main.oa_fragment_workflow.*

class WorkflowFragment : ScrollFragment() {

    // Assigned only in initRecyclerView; the filter tab handlers and both observers use it, so
    // initViews must create it before any of them fire.
    lateinit var workflowAdapter: WorkflowAdapter
    // Types 1 and 4 hide the filter bar, and types 2 and 3 start on STATUS_ALL. fetchPage maps
    // types 1 to 4 to different loaders and loads nothing for any other value.
    private var workflowType = 0
    // 默认强制指定为审批中
    private var workflowFilter: Int = 1
    // -1 means no row is waiting to be searched again. It is set on item tap and reset by the
    // search observer and by state code 17.
    private var selectedPosition = -1

    // Only the type comes from arguments; the starting filter is then derived from it.
    private fun readArguments() {
        arguments?.run {
            workflowType = getInt("key_workflow_type", 0)

            initFilterSelection()
        }
    }

    // Types 2 and 3 switch the filter to STATUS_ALL; every other type keeps the default of 1.
    private fun initFilterSelection() {
        when (workflowType) {
            2 -> {
                workflowFilter = WorkflowConstants.STATUS_ALL
            }
            3 -> {
                workflowFilter = WorkflowConstants.STATUS_ALL
            }
            else -> {
            }
        }

    }

    private fun initFilterViews() {
        if (workflowType != 1 && workflowType != 4) {
            ll_filter.visibility = View.VISIBLE

            selectFilter(workflowFilter)

            // Each tab highlights itself, clears the list with the empty view turned off, and
            // reloads. The page observer or state code 17 turns the empty view back on.
            layout_all.setOnClickListener {
                selectFilter(WorkflowConstants.STATUS_ALL)
                workflowAdapter.setEmptyEnabled(false)
                workflowAdapter.clear()
                loadFirstPage()
            }

            layout_finished.setOnClickListener {
                selectFilter(3)
                workflowAdapter.setEmptyEnabled(false)
                workflowAdapter.clear()
                loadFirstPage()
            }

            layout_approving.setOnClickListener {
                selectFilter(1)
                workflowAdapter.setEmptyEnabled(false)
                workflowAdapter.clear()
                loadFirstPage()
            }

            layout_executing.setOnClickListener {
                selectFilter(2)
                workflowAdapter.setEmptyEnabled(false)
                workflowAdapter.clear()
                loadFirstPage()
            }

        } else {
            ll_filter.visibility = View.GONE
        }

    }

    private fun initRecyclerView() {
        rv_workflow.layoutManager = LinearLayoutManager(context)

        // The adapter receives the type, so rows can render differently per list kind.
        workflowAdapter = WorkflowAdapter(context, workflowType)
        // item点击
        workflowAdapter.setOnItemClickListener { v, position ->
            val workflow: Workflow? = workflowAdapter.getItem(position)
            workflow?.let {
                // The position is kept so that openSelectedWorkflow can search this entry again
                // once the user returns. Null items are ignored.
                selectedPosition = position
                WorkflowDetailLauncher.open(workflow, context)
            }
        }

        rv_workflow.adapter = workflowAdapter
    }

    private fun initRefreshLayout() {

        // 刷新布局的开关与头尾配置
        refresh_layout.setEnableRefresh(true)
        // Load-more stays off until the observer receives a first page (pageNo 0 or 1) and enables
        // it.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(false)

        refresh_layout.setRefreshFooter(ClassicsFooter(context))
        refresh_layout.setRefreshHeader(ClassicsHeader(context))

        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)

        // Pull-to-refresh always asks for page 1 with the current filter.
        refresh_layout.setOnRefreshListener(OnRefreshListener { fetchPage(1) })

        refresh_layout.setOnLoadMoreListener(OnLoadMoreListener {
            // The next page comes from the last delivered page: if page 3 was last, page 4 is
            // requested; with no page yet, page 1.
            val next = (viewModel!!.workflowPage.value?.pageNo ?: 0) + 1
            fetchPage(next)
        })

    }

    override fun initData() {
        fetchPage(1)
    }

    override fun initViews(view: View) {
        initRefreshLayout()
        initRecyclerView()
        initFilterViews()

        viewModel?.workflowPage?.observe(this, Observer { pageWrapper ->

            refresh_layout.finishRefresh()
            workflowAdapter.setEmptyEnabled(true)

            if (pageWrapper?.data != null) {
                if (rv_workflow.visibility == View.GONE)
                    rv_workflow.visibility = View.VISIBLE

                // pageNo 1 or 0 replaces the list and clears the no-more-data footer state; for
                // example, pageNo 2 appends instead.
                when (pageWrapper.pageNo) {
                    1, 0 -> {
                        workflowAdapter.setItems(pageWrapper.data)
                        refresh_layout.setEnableLoadMore(true)
                        refresh_layout.resetNoMoreData()
                    }
                    else -> {
                        workflowAdapter.addItems(pageWrapper.data)
                    }
                }

                // When PageUtils reports the threshold reached for this page number, page size and
                // total, the footer shows no more data and further load-more stops.
                if (PageUtils.isThresholdReached(pageWrapper.pageNo, pageWrapper.pageSize, pageWrapper.totalSize)) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else
                    refresh_layout.finishLoadMore()

            } else {// 空数据
                // A page with null data only ends load-more; the current items stay.
                refresh_layout.finishLoadMore()
            }
        })

        // Runs after openSelectedWorkflow. The stored position is used only while it still falls
        // inside the current items.
        viewModel?.workflowSearchPage?.observe(this, Observer { pageWrapper ->

            if (workflowAdapter.items != null && selectedPosition != -1 && selectedPosition < workflowAdapter.items.size) {
                // The old entry is taken out of the backing list first; the branches below then
                // either drop the row or put the fresh entry back at the same index.
                workflowAdapter.items.removeAt(selectedPosition)

                if (pageWrapper == null || pageWrapper.data == null || pageWrapper.data.size <= 0) {
                    // A null or empty result drops the row. For type 1, the badge count is also
                    // adjusted by -1.
                    workflowAdapter.removeItemAt(selectedPosition)

                    if (workflowType == 1) {
                        //更新
                        BadgeManager.getInst().refreshBadgeCount(context, -1)
                    }
                } else {
                    // Otherwise, the first search result takes the old entry's place and only that
                    // row is redrawn.
                    workflowAdapter.items.add(selectedPosition, pageWrapper.data[0])
                    workflowAdapter.notifyItemChangedAt(selectedPosition)
                }
            }

            // Cleared on every emission, so a later visibility change does not search the same row
            // again.
            selectedPosition = -1
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_workflow
    }

    override fun getViewModel(): WorkflowViewModel? {
        // ViewModelProviders scoped to this fragment hands back the same stored instance on
        // repeated calls, so every viewModel access shares its LiveData.
        return ViewModelProviders.of(this).get(WorkflowViewModel::class.java)
    }

    // Values 1, 2 and 3 highlight the approving, executing and finished tabs. STATUS_ALL is
    // checked first, so it wins if it equals one of them. Any other value changes neither the tabs
    // nor workflowFilter.
    fun selectFilter(filter: Int) {
        if (filter == WorkflowConstants.STATUS_ALL) {
            layout_all.isSelected = true
            layout_approving.isSelected = false
            layout_finished.isSelected = false
            layout_executing.isSelected = false

            tv_all.paint.isFakeBoldText = true
            tv_approving.paint.isFakeBoldText = false
            tv_finished.paint.isFakeBoldText = false
            tv_executing.paint.isFakeBoldText = false

            workflowFilter = filter
            return
        }
        when (filter) {
            3 -> {
                layout_all.isSelected = false
                layout_approving.isSelected = false
                layout_finished.isSelected = true
                layout_executing.isSelected = false

                tv_all.paint.isFakeBoldText = false
                tv_approving.paint.isFakeBoldText = false
                tv_finished.paint.isFakeBoldText = true
                tv_executing.paint.isFakeBoldText = false

                workflowFilter = filter
            }
            2 -> {
                layout_all.isSelected = false
                layout_approving.isSelected = false
                layout_finished.isSelected = false
                layout_executing.isSelected = true

                tv_all.paint.isFakeBoldText = false
                tv_approving.paint.isFakeBoldText = false
                tv_finished.paint.isFakeBoldText = false
                tv_executing.paint.isFakeBoldText = true

                workflowFilter = filter
            }
            1 -> {
                layout_all.isSelected = false
                layout_approving.isSelected = true
                layout_finished.isSelected = false
                layout_executing.isSelected = false

                tv_all.paint.isFakeBoldText = false
                tv_approving.paint.isFakeBoldText = true
                tv_finished.paint.isFakeBoldText = false
                tv_executing.paint.isFakeBoldText = false

                workflowFilter = filter
            }
        }
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 15 shows loading and 16 hides it. Code 17 also ends any refresh or load-more, drops
        // the pending selection and turns the empty view back on.
        when (state.code) {
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                refresh_layout.finishLoadMore()
                refresh_layout.finishRefresh()

                selectedPosition = -1
                workflowAdapter.setEmptyEnabled(true)
                workflowAdapter.notifyDataSetChanged()

            }
        }
    }

    override fun isPageTracked(): Boolean {
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys differ from the argument key; onViewCreated reads them back.
        outState.putInt("workflowType", workflowType)
        outState.putInt("workflowFilter", workflowFilter)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Restored values take priority, and arguments are read only on a fresh start. Either way,
        // the fields are set before super.onViewCreated runs.
        if (savedInstanceState != null) {
            workflowType = savedInstanceState.getInt("workflowType")
            workflowFilter = savedInstanceState.getInt("workflowFilter")
        } else {
            readArguments()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Issues a request only for types 2 and 3. Loading is shown here, while paging requests
    // through fetchPage do not show it.
    private fun loadFirstPage() {
        showDefaultLoading()

        when (workflowType) {
            2 -> viewModel!!.loadDoneWorkflows(workflowFilter, 1)
            3 -> viewModel!!.loadWorkflows(workflowFilter, 1)
        }

    }

    // Type 4 ignores the filter; types 1, 2 and 3 pass it along with the page.
    private fun fetchPage(page: Int) {
        when (workflowType) {
            4 -> viewModel!!.loadTodoWorkflows(page)
            1 -> viewModel!!.loadLaunchedWorkflows(workflowFilter, page)
            3 -> viewModel!!.loadWorkflows(workflowFilter, page)
            2 -> viewModel!!.loadDoneWorkflows(workflowFilter, page)
        }
    }

    override fun scrollToTopAndRefresh() {
        rv_workflow.scrollToPosition(0)
        // autoRefresh goes through the refresh listener, so page 1 is requested again.
        refresh_layout.autoRefresh()
    }

    override fun scrollToTop() {
        rv_workflow.scrollToPosition(0)
    }

    override fun onFirstUserVisible() {
        super.onFirstUserVisible()

        // Arguments are cleared after the first use, so this automatic refresh happens once; later
        // visibility callbacks find them null.
        arguments?.run {
            arguments = null
            refresh_layout.autoRefresh()
        }

        // Searches the tapped entry again after the user comes back from its detail screen.
        openSelectedWorkflow()
    }

    override fun onUserVisible() {
        super.onUserVisible()

        arguments?.run {
            arguments = null
            refresh_layout.autoRefresh()
        }

        openSelectedWorkflow()
    }

    private fun openSelectedWorkflow() {
        if (selectedPosition == -1) return

        val workflow: Workflow? = workflowAdapter.getItem(selectedPosition)
        workflow?.let {
            // Type 2 sends "3", type 3 sends "1", and other types send an empty string.
            val statusParam = when (workflowType) {
                2 -> "3"
                3 -> "1"
                else -> ""
            }

            viewModel!!.searchWorkflowsByKeyword(workflow.requestId, statusParam, workflow.sysId)
        }
    }
}
