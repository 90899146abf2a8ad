/*
 * Forwards every search-bar query, null included, to the "search" event bus channel that
 * SearchNewsFragment observes.
 */
package com.quaneno.oa.biz.oa.biz.news.search

import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText
import com.quaneno.oa.lib.protocol.bus.EventBus

object SearchTextListener : SearchEditText.OnSearchListener {
    override fun onSearch(s: String?) {
        EventBus.get<String>("search").postValue(s)
    }

}
