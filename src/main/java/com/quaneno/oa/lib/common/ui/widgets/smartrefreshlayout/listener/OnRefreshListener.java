/*
 * Callback for a refresh; it gets the layout so it can call finishRefresh once the data is in.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener;

import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;

/**
 * Called when the header is pulled past its height and released, or on autoRefresh.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
