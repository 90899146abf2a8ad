package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener;

import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.b.b;

/**
 * Called when the footer is pulled past its height or the list reaches its end.
 */
public interface OnLoadMoreListener extends b {
    @Override
    void onLoadMore(RefreshLayout refreshLayout);
}
