/*
 * Shows search results in a list for keywords that arrive on the "search" event bus channel. Each
 * keyword goes to the view model's search and is remembered. The view model's searchResults live
 * data then refills the adapter and updates the empty view, while loading states reach onEvent.
 * getViewModel returns the same fragment-scoped instance on every call, so the observers and the
 * retry all use one view model.
 */
package com.quaneno.oa.biz.oa.biz.search

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_fragment_search.*

class SearchAllFragment : HiddenVisibleFragment() {
    // Assigned in initRecyclerView; onEvent code 17 and the results observer both read it, so they
    // depend on initViews having run first.
    lateinit var adapter: SearchAdapter
    private var keyword = ""

    // Code 15 shows the loading state and 16 and 17 end it; only 17 also binds the empty view,
    // whose retry repeats the last search.
    override fun onEvent(code: ActionState) {
        super.onEvent(code)
        when (code.code) {
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                EmptyViewHelper.bindEmptyView(context, code, adapter){
                    getViewModel()!!.search(keyword)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_search
    }

    override fun getViewModel(): SearchViewModel? {
        return ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }


    private fun initRecyclerView() {
        rv_search.layoutManager = LinearLayoutManager(context)
        adapter = SearchAdapter(context)
        rv_search.adapter = adapter
    }

    override fun initViews(view: View) {
        initRecyclerView()
        getViewModel()!!.searchResults.observe(this, Observer { t ->
            adapter.setItems(t)
            EmptyViewHelper.showEmptyView(context, adapter)
        })
        // The keyword is stored after the call, and the retry reads the field only when tapped, so
        // it always uses the newest keyword.
        EventBus.with("search", String::class.java).observe(this, Observer { key ->
            getViewModel()!!.search(key)
            keyword  = key
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
