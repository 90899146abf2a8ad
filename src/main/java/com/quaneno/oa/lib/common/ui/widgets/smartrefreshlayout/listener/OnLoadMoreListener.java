/*
 * Callback for a load-more; it gets the layout so it can end the load or mark that no more data
 * remains.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener;

import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;

/**
 * Called when the footer is pulled past its height or the list reaches its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
