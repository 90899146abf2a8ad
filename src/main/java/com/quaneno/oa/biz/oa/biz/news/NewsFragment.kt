/*
 * Shows one column's news as a paged list with pull-to-refresh. The column comes from the
 * fragment's "column" argument. Cached items from UserCache are shown at once, and then initData
 * requests page 1 from this fragment's own NewsHomeViewModel. Each emitted page either replaces
 * the list (page 0 or 1) or is appended to it, and load-more is turned on only after a first page
 * arrives and turned off again on a failure event.
 */
package com.quaneno.oa.biz.oa.biz.news

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.NewsColumn
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.PageUtils
import kotlinx.android.synthetic.main.oa_fragment_news_news.*

/**
 * 新闻列表 Fragment，按栏目展示新闻列表。
 */
class NewsFragment : HiddenVisibleFragment() {
    lateinit var mAdapter: NewsAdapter

    // Stays a default NewsColumn when no "column" argument is set, and its id then keys both the
    // cache lookup and every load.
    private var column: NewsColumn = NewsColumn()

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_news_news
    }

    // The column must be read before initRecyclerView, which uses its id to fetch the cached
    // items.
    override fun initViews(view: View) {
        arguments?.getSerializable("column")?.let {
            column = it as NewsColumn
        }
        initRefreshLayout()
        initRecyclerView()
        initEmptyState()
    }

    private fun initEmptyState() {

    }

    override fun initData() {
        loadPage(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getViewModel(): NewsHomeViewModel {
        return ViewModelProviders.of(this).get(NewsHomeViewModel::class.java)
    }

    override fun isPageTracked(): Boolean {
        return false
    }

    private fun initRefreshLayout() {
        refresh_layout.setRefreshHeader(ClassicsHeader(context))
        refresh_layout.setRefreshFooter(ClassicsFooter(context))
        refresh_layout.setEnableRefresh(true)
        // Load-more starts off so that no next page is requested before the first page has
        // arrived; the newsPages observer turns it on.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(false)
        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)
        refresh_layout.setOnRefreshListener {
            loadPage(1)
        }
        refresh_layout.setOnLoadMoreListener {
            // The next page is the last emitted pageNo plus one, so 3 gives 4; with nothing
            // emitted yet it falls back to 1 and requests page 2.
            val pageNo = getViewModel().newsPages.value?.pageNo
                ?: 1
            loadPage(pageNo + 1)
        }
    }

    private fun initRecyclerView() {
        rv_news.layoutManager = LinearLayoutManager(context)
        rv_news.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .size(resources.getDimensionPixelSize(R.dimen.common_divider))
                .margin(resources.getDimensionPixelSize(R.dimen.dp15), 0)
                .colorResId(R.color.oa_divider).build()
        )
        // With no item animator, replacing the whole list does not play change animations.
        rv_news.setItemAnimator(null)
        mAdapter = NewsAdapter(context)
        rv_news.adapter = mAdapter

        mAdapter.items = UserCache.getInstance().getNewsCache(column.id)
        getViewModel().newsPages.observe(this, Observer {
            if (it == null) return@Observer
            // Pages 1 and 0 both count as a first page and replace the list, including any cached
            // items shown before.
            if (it.pageNo == 1 || it.pageNo == 0) {
                mAdapter.items = it.data
                refresh_layout.setEnableLoadMore(true)
                refresh_layout.setEnableAutoLoadMore(true)
            } else {
                mAdapter.addItems(it.data)
            }
            // This check runs after both a replace and an append, so an empty first page shows the
            // empty view.
            if (mAdapter.items == null || mAdapter.items.size == 0) {
                EmptyViewHelper.showEmptyView(context, mAdapter)
            }
            PageUtils.updateRefreshState(
                refresh_layout,
                it.pageNo,
                it.pageSize,
                it.totalSize
            )
        })
    }

    private fun loadPage(page: Int) {
        getViewModel().loadNews(column.id, page)
    }

    private fun retryLoad() {
        showDefaultLoading()
        loadPage(1)
    }

    override fun onEvent(action: ActionState) {
        super.onEvent(action)
        when (action.code) {
            // 加载成功
            16 -> {
                hideLoading()
            }
            // 加载失败
            17 -> {
                // Both finish calls stop whichever indicator is running, and load-more stays off
                // until a first page succeeds again; the empty view's retry shows the loading
                // indicator and reloads page 1.
                hideLoading()
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                refresh_layout.setEnableLoadMore(false)
                refresh_layout.setEnableAutoLoadMore(false)
                EmptyViewHelper.bindEmptyView(context, action, mAdapter, View.OnClickListener {
                    retryLoad()
                })
            }
        }
    }
}
