/*
 * Base activity that sets the layout and status bar, routes a view model's ActionState stream
 * through a UiDispatcher for loading dialogs and toasts, and reports page start, page end, resume
 * and pause to MobclickAgent. onCreate builds the dispatcher before it starts observing and only
 * then calls the subclass hooks, so they can rely on it. A sub code of 56 on a dispatched event
 * locks the app through LockManager.
 */
package com.quaneno.oa.lib.common.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.quaneno.oa.lib.common.config.LockManager;
import com.quaneno.oa.lib.common.util.LanguageManager;
import com.quaneno.oa.lib.common.util.StatusBarHelper;
import com.quaneno.oa.lib.core.log.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends FragmentActivity implements EventListener {
    /**
     * Analytics page name: the runtime subclass's simple name, not the value of getPageName.
     */
    private final String pageName = getClass().getSimpleName();
    protected UiDispatcher uiHelper;

    private void initContentView() {
        int layoutResID = getLayoutId();
        // A layout id of 0 or less skips setContentView, which leaves the subclass to set its own
        // content.
        if (layoutResID > 0) {
            setContentView(layoutResID);
        }
    }

    @CallSuper
    @Override
    public void onEvent(ActionState action) {
        int SUB_CODE_TOKEN_INVALID = 56;
        if (action.getSubCode() == SUB_CODE_TOKEN_INVALID) {
            LockManager.lock(this, action.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // All resource lookups in this activity go through the context that LanguageManager
        // returns.
        Context context = LanguageManager.getInstance().wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * uiHelper is assigned in onCreate, so the loading helpers must not be called before it; a
     * finishing activity gets no dialog.
     */
    public void showLoading(boolean cancelable) {
        if (!isFinishing()) {
            uiHelper.loadingDialog.showMessage("", cancelable);
        }
    }

    public void hideLoading() {
        if (!isFinishing()) {
            uiHelper.loadingDialog.dismiss();
        }
    }

    protected void initStatusBar() {
        StatusBarHelper.applyWhiteStatusBar(this);
    }

    /**
     * Shows the default loading dialog, which cannot be cancelled; hideLoading closes it.
     */
    public void showDefaultLoading() {
        if (!isFinishing()) {
            uiHelper.loadingDialog.showDefault();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status bar styling is reapplied after every configuration change the activity handles
        // itself.
        initStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initStatusBar();
        PushAgent.getInstance(this).onAppStart();
        // The dispatcher must exist before observing starts, because the observer hands every
        // non-null state to it; null states are dropped.
        uiHelper = new UiDispatcher(this);
        BaseViewModel baseViewModel = getViewModel();
        if (baseViewModel != null) {
            baseViewModel.observeState(this, new Observer<ActionState>() {
                @Override
                public void onChanged(@Nullable ActionState actionState) {
                    if (actionState != null)
                        uiHelper.dispatchEvent(actionState, BaseActivity.this);
                }
            });
        }
        // The subclass hooks run last, after content, status bar, dispatcher and observer are in
        // place: onPageInit, then initViews, then initAfterCreate.
        onPageInit(savedInstanceState);
        initViews();
        initAfterCreate();
    }

    protected void initAfterCreate() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.verbose("onDestroy:" + pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPageTracked()) {
            MobclickAgent.onPageEnd(pageName);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPageTracked()) {
            MobclickAgent.onPageStart(pageName);
        }
        MobclickAgent.onResume(this);
    }

    protected abstract void initViews();

    public abstract String getPageName();

    protected abstract int getLayoutId();

    public boolean isPageTracked() {
        return true;
    }


    public void onPageInit(Bundle savedInstanceState) {
    }


    public BaseViewModel getViewModel() {
        return null;
    }
}
