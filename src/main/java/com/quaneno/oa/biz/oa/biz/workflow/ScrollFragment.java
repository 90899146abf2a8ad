/*
 * Base for workflow list fragments that a host can scroll to the top, refresh, or ask to load.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment;

public abstract class ScrollFragment extends HiddenVisibleFragment {

    public abstract void scrollToTopAndRefresh();
    public abstract void scrollToTop();
    public void loadData() {}
}
