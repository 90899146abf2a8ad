/*
 * Sets up the empty and footer slots of a BaseHeaderAdapter for a list with no rows. showEmptyView
 * shows the empty layout and clears the footer and its listener. bindEmptyView adds the load-error
 * footer with a retry click when a state and a retry are both given.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.view.View;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.framework.ActionState;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;

/**
 * What a list shows when it has no rows: the empty view ("暂无数据"), or after a failed load the
 * error view whose click retries.
 */
public final class EmptyViewHelper {

    private EmptyViewHelper() {
    }

    public static void showEmptyView(Context context, BaseHeaderAdapter<?> adapter) {
        // Disabling the footer and clearing its listener and layout undoes any earlier error setup
        // by bindEmptyView.
        adapter.setFooterEnabled(false);
        adapter.setFooterClickListener(null);
        adapter.setEmptyEnabled(true);
        adapter.setFooterLayout(0);
        adapter.setEmptyLayout(R.layout.common_view_empty);
    }

    /**
     * With a failed load (a state) and a retry, the empty slot shows the error view and a click
     * on it runs retry; otherwise the plain empty view.
     */
    public static void bindEmptyView(Context context, ActionState state, BaseHeaderAdapter<?> adapter, View.OnClickListener retry) {
        // The plain empty view is used when either argument is null; the state's value is not
        // examined.
        if (state == null || retry == null) {
            showEmptyView(context, adapter);
            return;
        }
        adapter.setEmptyEnabled(true);
        adapter.setFooterEnabled(true);
        // The retry runs on a click of the footer, which holds the error layout; the empty layout
        // stays enabled above it.
        adapter.setFooterClickListener(retry);
        adapter.setEmptyLayout(R.layout.common_view_empty);
        adapter.setFooterLayout(R.layout.common_view_load_error);
    }
}
