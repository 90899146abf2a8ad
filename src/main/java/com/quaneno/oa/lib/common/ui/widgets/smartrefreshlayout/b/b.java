package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.b;

import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;

/**
 * The load-more callback under the short name some callers use; listener.OnLoadMoreListener is the
 * same callback and extends it.
 */
public interface b {
    void onLoadMore(RefreshLayout refreshLayout);
}
