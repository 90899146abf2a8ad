/*
 * Lists what a refresh or load-more callback may call back on its layout: end either action, set
 * or clear the no-more-data footer state, or switch load-more on or off.
 */
package com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api;

/**
 * What a refresh or load-more callback may do with the layout that fired it.
 */
public interface RefreshLayout {

    void finishRefresh();

    void finishLoadMore();

    /**
     * Ends the load-more and keeps the footer in its "no more data" state until resetNoMoreData.
     */
    void finishLoadMoreWithNoMoreData();

    void resetNoMoreData();

    void setEnableLoadMore(boolean enabled);
}
