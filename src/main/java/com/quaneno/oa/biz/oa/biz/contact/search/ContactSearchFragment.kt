/*
 * Shows paged contact search results. A keyword posted on the EventBus "search" channel replaces
 * the query and asks ContactViewModel for page 1. Each page the view model publishes through
 * pageLiveData either replaces the list (page 0 or 1) or is appended to it. Load-more asks for the
 * page after the last one delivered, so pageLiveData also serves as the paging cursor. The footer
 * state, the empty view and the result-count label are driven from that one observer and from
 * onEvent. initViews builds the adapter before registering observers because both observers use
 * it.
 */
package com.quaneno.oa.biz.oa.biz.contact.search

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity
import com.quaneno.oa.biz.oa.biz.contact.ContactHelper
import com.quaneno.oa.biz.oa.biz.contact.ContactPeopleAdapter
import com.quaneno.oa.biz.oa.biz.contact.ContactViewModel
import com.quaneno.oa.lib.common.api.bean.ContactPeople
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
import kotlinx.android.synthetic.main.oa_fragment_contact_search.*

class ContactSearchFragment : HiddenVisibleFragment() {
    // Created in setupRecyclerView. The page observer, onEvent and updateResultCountVisibility all
    // read it, so it must exist before any page or state event arrives.
    lateinit var adapter: ContactPeopleAdapter
    // Holds the last non-empty search text. Every requestPage call, including load-more and the
    // empty-view retry, queries with it, so paging continues the current search.
    var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_contact_search
    }

    // ViewModelProviders.of(this) scopes the model to this fragment, so every call returns the
    // same ContactViewModel and the same pageLiveData.
    public override fun getViewModel(): ContactViewModel? {
        return ViewModelProviders.of(this).get(ContactViewModel::class.java)
    }

    override fun initViews(view: View) {
        setupRefreshLayout()
        setupRecyclerView()
        viewModel!!.pageLiveData.observe(this, androidx.lifecycle.Observer { peoplePageWrapper ->
            if (peoplePageWrapper != null && peoplePageWrapper.data != null) {
                tv_result_count.setText(
                    resources.getString(
                        R.string.oa_search_result_count,
                        peoplePageWrapper.totalSize
                    )
                )
                // Pages 0 and 1 both count as a fresh result. The list is replaced, load-more is
                // enabled and any earlier no-more-data state is cleared, because a new keyword may
                // have more pages than the previous one.
                if (peoplePageWrapper.pageNo == 1 || peoplePageWrapper.pageNo == 0) {
                    adapter.setItems(peoplePageWrapper.data)
                    refresh_layout.setEnableLoadMore(true)
                    refresh_layout.resetNoMoreData()
                } else {
                    adapter.addItems(peoplePageWrapper.data)
                }
                EmptyViewHelper.showEmptyView(context, adapter)
                // When PageUtils reports the threshold reached, the footer switches to
                // no-more-data. Load-more then stays blocked until a later first page calls
                // resetNoMoreData.
                if (PageUtils.isThresholdReached(
                        peoplePageWrapper.pageNo,
                        peoplePageWrapper.pageSize,
                        peoplePageWrapper.totalSize
                    )
                ) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadMore()
                }
            } else {
                // A null wrapper or null data shows a count of zero and only ends the load-more
                // animation. The list keeps whatever items it already had.
                tv_result_count.setText(

                    resources.getString(
                        R.string.oa_search_result_count,
                        0
                    )
                )
                refresh_layout.finishLoadMore()
            }
            updateResultCountVisibility()
        })

        // Empty strings are ignored, so the previous keyword and its results stay on screen. Any
        // other string starts a new search from page 1.
        EventBus.on("search", String::class.java)
            .observe(this,
                androidx.lifecycle.Observer { s ->
                    if (TextUtils.isEmpty(s)) {
                        return@Observer
                    }
                    keyword = s
                    requestPage(1)
                })
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Codes 15 and 16 show and hide the loading indicator. Code 17 also ends a pending
        // load-more and binds the empty view with a retry that reloads page 1 for the current
        // keyword. Other codes get only the base handling.
        when (state.code) {
            15 -> showDefaultLoading()
            16 -> hideLoading()
            17 -> {
                hideLoading()
                refresh_layout.finishLoadMore()
                EmptyViewHelper.bindEmptyView(context, state, adapter, View.OnClickListener {
                    requestPage(
                        1
                    )
                })
                updateResultCountVisibility()
            }
            else -> {
            }
        }
    }

    private fun setupRefreshLayout() {
        // Pull-to-refresh is off, and load-more stays off until the first page arrives, so the
        // footer cannot request a page before any keyword exists. With auto load-more and the
        // not-full option, a short list can still trigger the next page.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(true)
        refresh_layout.setRefreshFooter(ClassicsFooter(context))
        refresh_layout.setRefreshHeader(ClassicsHeader(context))
        refresh_layout.setEnableLoadMoreWhenContentNotFull(true)
        refresh_layout.setEnableFooterFollowWhenNoMoreData(true)
        refresh_layout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                requestPage(1)
            }
        })
        refresh_layout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Derives the next page from the last delivered one. With page 3 in pageLiveData
                // this requests page 4; with no value yet it falls back to page 1.
                val pageWrapper = viewModel!!.pageLiveData
                    .getValue()
                var pageNo = 1
                if (pageWrapper != null) {
                    pageNo = pageWrapper.pageNo + 1
                }
                requestPage(pageNo)
            }
        })
    }

    private fun setupRecyclerView() {
        rv_contact.setLayoutManager(LinearLayoutManager(context))
        rv_contact.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .size(resources.getDimensionPixelSize(R.dimen.common_divider))
                .margin(resources.getDimensionPixelSize(R.dimen.dp67), 0)
                .colorResId(R.color.oa_divider)
                .build()
        )
        // Tapping a row opens the contact's detail screen by its id. Tapping the phone dials the
        // contact's number through ContactHelper.
        adapter = ContactPeopleAdapter(context, object:ContactPeopleAdapter.ContactPeopleListener{
            override fun onItemClicked(id: String) {
                ContactDetailActivity.startWithUid(context, id)
            }

            override fun onPhoneClicked(people: ContactPeople) {
                if (people != null) {
                    ContactHelper.dialPhone(context, people.phone)
                }
            }

        })
        rv_contact.setAdapter(adapter)
    }

    private fun requestPage(page: Int) {
        viewModel!!.loadPeoplePage(keyword, page)
    }

    // Hides the count label whenever the adapter holds no items, so an empty or failed result
    // shows no count.
    private fun updateResultCountVisibility() {
        if (adapter.items != null && adapter.items.size > 0) {
            tv_result_count.visibility = View.VISIBLE
        } else {
            tv_result_count.visibility = View.GONE
        }
    }

    public override fun isPageTracked(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
