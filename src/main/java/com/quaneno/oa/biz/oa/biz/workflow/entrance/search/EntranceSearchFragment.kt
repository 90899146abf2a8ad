/*
 * Gets keywords from the "search" event bus channel, stores the latest one and asks
 * WorkflowViewModel to search entrances. The view model's result LiveData fills the adapter and
 * refreshes the empty view. Loading state codes in onEvent drive the spinner. On failure they bind
 * an empty view whose click runs the search again with the stored query.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance.search

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowViewModel
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.protocol.bus.EventBus
import kotlinx.android.synthetic.main.oa_fragment_entrance_search.*

class EntranceSearchFragment : HiddenVisibleFragment() {
    lateinit var mAdapter: EntranceSearchGroupAdapter

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_entrance_search
    }

    private var query: String = ""

    fun setQuery(query: String) {
        this.query = query
    }

    override fun getViewModel(): WorkflowViewModel? {
        // ViewModelProviders scoped to this fragment returns the same instance on each call while
        // the fragment lives, so the observer and the search request share one view model.
        return ViewModelProviders.of(this).get(WorkflowViewModel::class.java)
    }

    private fun initRecyclerView() {
        rv_entrance.layoutManager = LinearLayoutManager(context)
        mAdapter = EntranceSearchGroupAdapter(context)
        rv_entrance.adapter = mAdapter



    }

    private fun search() {
        // With an empty query nothing is requested, so a retry click before any keyword arrives
        // does nothing.
        if (TextUtils.isEmpty(query)) return
        getViewModel()!!.searchEntrances(query)
    }


    // The adapter is created first because the observers below use the lateinit mAdapter.
    override fun initViews(view: View) {
        initRecyclerView()
        getViewModel()!!.entranceSearchResults.observe(this, Observer {
            it?.let {
                // A null result leaves the previous items in place, but the empty view is
                // refreshed either way.
                mAdapter.setItems(it.data)
            }
            EmptyViewHelper.showEmptyView(context, mAdapter)
        })
        // Both observers are tied to this fragment's lifecycle, so they stop delivering once it is
        // destroyed.
        EventBus.with("search", String::class.java).observe(this, Observer { s ->
            if (TextUtils.isEmpty(s)) return@Observer
            setQuery(s)
            search()
        })
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        when (state.code) {
            // loading started
            15 -> {
                showDefaultLoading()
            }
            // loading finished
            16 -> {
                hideLoading()
            }
            // loading failed
            17 -> {
                hideLoading()
                // Tapping the error view repeats search() with the last stored query.
                EmptyViewHelper.bindEmptyView(context, state, mAdapter, View.OnClickListener {
                    search()
                })
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
