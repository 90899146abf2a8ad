/*
 * Base fragment that inflates its layout once and keeps it behind a weak reference, running
 * initViews and initData only for a fresh inflation, and routes a view model's ActionState stream
 * through a UiDispatcher. It also works out user visibility from the subclass's isVisibleToUser,
 * from hidden changes, from the user-visible hint and from pause and resume. The firstVisibleDone
 * and userVisible flags make it fire onFirstUserVisible once, then onUserVisible and
 * onUserInvisible, which start and end the MobclickAgent page. A sub code of 56 on a dispatched
 * event locks the app through LockManager.
 */
package com.quaneno.oa.lib.common.framework;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.quaneno.oa.lib.common.config.LockManager;
import com.quaneno.oa.lib.core.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment implements EventListener {
    /**
     * Analytics page name: the runtime subclass's simple name.
     */
    public final String pageName = getClass().getSimpleName();
    /**
     * The Context passed to onAttach; null before the first attach.
     */
    protected Context context;
    protected UiDispatcher uiHelper;
    private WeakReference<View> contentViewRef;
    /**
     * True only when the last onCreateView inflated a new view; onViewCreated uses it to skip
     * setup of a reused one.
     */
    private boolean contentCreated = false;

    @CallSuper
    @Override
    public void onEvent(ActionState action) {
        int SUB_CODE_TOKEN_INVALID = 56;
        if (action.getSubCode() == SUB_CODE_TOKEN_INVALID) {
            LockManager.lock(getContext(), action.getMessage());
        }
    }

    /**
     * Both loading helpers need uiHelper, which is built in onCreate.
     */
    public void hideLoading() {
        uiHelper.loadingDialog.dismiss();
    }

    public void showDefaultLoading() {
        uiHelper.loadingDialog.showDefault();
    }

    protected abstract void initViews(View view);

    public boolean isPageTracked() {
        return true;
    }

    /***
     * 是否第一次可见(已可见过)
     */
    private boolean firstVisibleDone = false;

    /***
     * 是否可见
     */
    private boolean userVisible = false;

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.verbose("onActivityCreated:" + pageName);
        // First visibility can also come from here, for fragments already visible when their
        // activity is created; firstVisibleDone stops it from firing twice.
        if (isVisibleToUser() && null != this.getContentView() && !firstVisibleDone) {
            firstVisibleDone = true;
            userVisible = true;
            onFirstUserVisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Logger.verbose("onAttach:" + pageName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows onAttach, so the dispatcher gets a non-null context from the fragment.
        uiHelper = new UiDispatcher(this);
        BaseViewModel baseViewModel = getViewModel();
        if (baseViewModel != null) {
            baseViewModel.observeState(this, new Observer<ActionState>() {
                @Override
                public void onChanged(@Nullable ActionState actionState) {
                    if (actionState != null)
                        uiHelper.dispatchEvent(actionState, BaseFragment.this);
                }
            });
        }
        Logger.verbose("onCreate");
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null.
     * This will be called between {@link #onCreate(Bundle)} and onActivityCreated.
     *
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.verbose("onCreateView");
        View contentView = null;
        // contentViewRef is null until the first inflation; after that, getContentView may still
        // return null once the weak reference is cleared, and that also forces a new inflation.
        if (null != contentViewRef) {
            contentView = getContentView();
        }
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            contentViewRef = new WeakReference<>(contentView);
            contentCreated = true;
        } else {
            // A reused view keeps its earlier setup, so onViewCreated must not run initViews and
            // initData again.
            contentCreated = false;
            ViewParent viewParent = contentView.getParent();
            // The view may still sit in the container from the previous view creation, and a view
            // can have only one parent.
            if (viewParent != null) {
                // remove from parent
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(contentView);
                    Logger.error("base fragment remove from parent  " + this.getClass().getName());
                }
            }

        }
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("onDestroy:" + pageName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.verbose("onDestroyView:" + pageName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.verbose("onDetach:" + pageName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Example: the first show after creation calls onFirstUserVisible; later shows call
        // onUserVisible and then onVisibleAgain; a hide after the first show calls
        // onUserInvisible. A hide before any show, or any change while no view exists, does
        // nothing.
        if (!hidden && null != this.getContentView() && !firstVisibleDone) {
            firstVisibleDone = true;
            userVisible = true;
            onFirstUserVisible();
        } else if (!hidden && null != this.getContentView() && firstVisibleDone) {
            userVisible = true;
            onUserVisible();
            onVisibleAgain();
        } else if (hidden && null != this.getContentView() && firstVisibleDone) {
            userVisible = false;
            onUserInvisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose("onPause:" + pageName);
        // Pausing while visible ends the page and clears userVisible, so onResume can restart it.
        if (isVisibleToUser()) {
            userVisible = false;
            onUserInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only re-fires after a pause. Before first visibility nothing happens here, since
        // first visibility comes from onActivityCreated, onHiddenChanged or setUserVisibleHint.
        if (isVisibleToUser() && firstVisibleDone && !userVisible) {
            userVisible = true;
            onUserVisible();
        }
        Logger.verbose("onResume:" + pageName);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        // Skipped for a reused view; initViews runs before initData, so data loading can use the
        // views.
        if (contentCreated) {
            Logger.verbose("onViewCreated-initParams");
            initViews(view);
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && null != this.getContentView() && !firstVisibleDone) {
            firstVisibleDone = true;
            userVisible = true;
            onFirstUserVisible();
        } else if (isVisibleToUser && null != this.getContentView() && firstVisibleDone) {
            userVisible = true;
            onUserVisible();
            onVisibleAgain();
        } else if (!isVisibleToUser && null != this.getContentView() && firstVisibleDone) {
            userVisible = false;
            onUserInvisible();
        }
        // The callbacks run before super records the hint, so inside them getUserVisibleHint, and
        // HintVisibleFragment's isVisibleToUser, still return the previous value.
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * 页面在可见情况下再次可见 提供再次子类重写再次可见回调(如果需要).
     */
    public void onVisibleAgain() {

    }

    protected void initData() {

    }

    /***
     * Fragment 是否可见
     */
    protected abstract boolean isVisibleToUser();

    /***
     * 父页面可见时， 第一次可见回调
     */
    public void onFirstUserVisible() {
        // Overrides of these three callbacks that skip super also skip the MobclickAgent page
        // start or end.
        if (isPageTracked())
            MobclickAgent.onPageStart(pageName);
        Logger.verbose("onFirstUserVisible:" + pageName);
    }

    /***
     * 父页面不可见
     */
    public void onUserInvisible() {
        if (isPageTracked())
            MobclickAgent.onPageEnd(pageName);
        Logger.verbose("onUserInvisible:" + pageName);
    }

    /***
     * 父页面可见
     */
    public void onUserVisible() {
        if (isPageTracked())
            MobclickAgent.onPageStart(pageName);
        Logger.verbose("onUserVisible:" + pageName);
    }

    public View getContentView() {
        if (null == contentViewRef) {
            return null;
        }
        return contentViewRef.get();
    }

    public BaseViewModel getViewModel() {
        return null;
    }
}
