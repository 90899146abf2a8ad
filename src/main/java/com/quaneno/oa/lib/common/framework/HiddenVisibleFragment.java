/*
 * Counts the fragment as visible whenever it isn't hidden, and shows the default loading dialog
 * only while visible.
 */
package com.quaneno.oa.lib.common.framework;

/**
 * 使用主动addShow/hide 的子Fragment时
 */
public abstract class HiddenVisibleFragment extends BaseFragment {

    @Override
    protected boolean isVisibleToUser() {
        return !isHidden();
    }

    @Override
    public void showDefaultLoading() {
        if (isVisibleToUser()){
            super.showDefaultLoading();
        }
    }
}
