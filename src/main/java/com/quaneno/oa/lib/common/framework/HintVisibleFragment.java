/*
 * Counts the fragment as visible whenever its user-visible hint is true.
 */
package com.quaneno.oa.lib.common.framework;

public abstract class HintVisibleFragment extends BaseFragment {
    @Override
    protected boolean isVisibleToUser() {
        return getUserVisibleHint();
    }
}
