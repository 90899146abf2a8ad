/*
 * Syncs a RefreshLayout with paging results. Page numbers below 2 count as a fresh load, which
 * ends the refresh and enables loading more again. The load-more footer then either finishes
 * normally or is marked as having no more data.
 */
package com.quaneno.oa.lib.common.util;

import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;

public class PageUtils {
    public static void updateRefreshState(RefreshLayout refreshLayout, int currentPage, int pageSize, int totalItems) {
        // 重置刷新与加载更多状态，确保在首次下拉时仍可加载
        if (currentPage<2) {
            refreshLayout.resetNoMoreData();
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.finishRefresh();
        }

        // 判断是否已经到最后一页，并同步刷新组件状态
        if (isThresholdReached(currentPage, pageSize, totalItems)) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Example: page 3 with page size 20 and 55 items gives 60 >= 55, so there is no more data; a
     * total of 0 always counts as reached.
     */
    public static boolean isThresholdReached(int currentPage, int pageSize, int totalCount) {
        // 页数与每页条数之积不小于总数时返回 true
        return (currentPage ) * pageSize >= totalCount;
    }
}
