/*
 * Shows paged news search results for the keyword received on the "search" event bus channel. Each
 * non-empty keyword replaces the stored one and requests page 1. Load-more asks for the page after
 * the one in the last viewModel.results value. The results observer replaces the list for page 0
 * or 1 and appends any other page, then tells the footer whether more pages remain. An event with
 * state code 17 ends load-more, shows the message and binds an empty view whose click reloads page
 * 1.
 */
package com.quaneno.oa.biz.oa.biz.news.search

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.news.NewsAdapter
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.PageUtils
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_fragment_news_search.*

class SearchNewsFragment : HiddenVisibleFragment() {


    // Shared by every requestPage call, so load-more pages always use the latest keyword.
    private var keyword = ""
    lateinit var mAdapter: NewsAdapter

    private fun initRecyclerView(){
        rv_news.layoutManager = LinearLayoutManager(context)
        val decoration=HorizontalDividerItemDecoration.Builder(context)
        decoration.size(resources.getDimensionPixelSize(R.dimen.common_divider))
        decoration.margin(resources.getDimensionPixelSize(R.dimen.dp15),0)
        decoration.colorResId(R.color.oa_divider)
        rv_news.addItemDecoration(
            decoration.build()
        )
        mAdapter = NewsAdapter(context)
        rv_news.adapter = mAdapter
    }
    private fun initRefreshLayout(){
        refresh_layout.setRefreshHeader(ClassicsHeader(context))
        refresh_layout.setRefreshFooter(ClassicsFooter(context))
        refresh_layout.setEnableRefresh(false)
        // Load-more starts off. The results observer turns it on when a first page arrives, so
        // scrolling can't request pages before any search.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(true)
        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)
        refresh_layout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                requestPage(1)
            }

        })
        refresh_layout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Next page is the last result's pageNo plus one. For example, last pageNo 3
                // requests 4. With no result yet, pageNo stays 1 and page 2 is requested.
                var pageNo=1
                if(viewModel!!.results.value!=null){
                    pageNo=viewModel!!.results.value!!.pageNo
                }
                requestPage(pageNo+1)
            }

        })
    }

    // The result count label is shown only while the adapter holds at least one item. This check
    // runs after every result and after every failure.
    private fun updateResultCount(){
        if(mAdapter.getItems()!=null&&mAdapter.getItems().size>0){
            tv_result_count.visibility=View.VISIBLE
        }else{
            tv_result_count.visibility=View.GONE
        }
    }
    override fun getLayoutId() = R.layout.oa_fragment_news_search

    override fun getViewModel(): SearchNewsViewModel? {
        return ViewModelProviders.of(this).get(SearchNewsViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    // Always returns false.
    override fun isVisibleToUser(): Boolean {
        return false
    }

    override fun initViews(view: View) {
        initRefreshLayout()
        initRecyclerView()
        viewModel!!.results.observe(this, androidx.lifecycle.Observer {
            if (it != null && it.data != null) {
                tv_result_count.text =
                    resources.getString(R.string.oa_news_search_result_count, it.totalSize)
                // Page 0 or 1 starts a new list. resetNoMoreData clears a no-more state left by
                // the previous keyword, so the footer can load again.
                if (it.pageNo==1||it.pageNo==0) {
                    mAdapter.setItems(it.data)
                    refresh_layout.setEnableLoadMore(true)
                    refresh_layout.resetNoMoreData()
                } else {
                    mAdapter.addItems(it.data)
                }
                // Runs after both the replace and the append, so the empty view follows the
                // current item count.
                EmptyViewHelper.showEmptyView(context, mAdapter)
                // Example: pageNo 2, pageSize 10, totalSize 18 marks the last page, as
                // pageNo*pageSize reaches totalSize.
                if (PageUtils.isThresholdReached(it.pageNo, it.pageSize, it.totalSize)) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadMore()
                }
            } else {
                // A null result or null data leaves the list unchanged. It only zeroes the count
                // text and ends the load-more animation.
                tv_result_count.text =
                    resources.getString(R.string.oa_news_search_result_count, 0)
                refresh_layout.finishLoadMore()
            }
            updateResultCount()
        })
        EventBus.get<String>("search", String::class.java).observe(this, Observer {
            // Null or empty posts are ignored, leaving both keyword and list unchanged.
            if (TextUtils.isEmpty(it))
                return@Observer
            keyword = it
            requestPage(1)
        })
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 15 shows loading and 16 hides it. Code 17 also toasts the message, stops the footer
        // and binds an empty view that retries page 1.
        when (state.code) {
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                ToastUtils.showToast(state.message)
                refresh_layout.finishLoadMore()
                updateResultCount()
                EmptyViewHelper.bindEmptyView(context, state, mAdapter, View.OnClickListener {
                    requestPage(
                        1
                    )
                })
            }
        }
    }

    // All requests go through here, so page 1 and load-more pages use the same keyword field.
    private fun requestPage(pageNo: Int) {
        viewModel!!.searchNews(keyword, pageNo)
    }

}
