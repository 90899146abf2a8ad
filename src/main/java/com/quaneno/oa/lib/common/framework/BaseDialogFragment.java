/*
 * Base bottom-aligned dialog fragment. onCreateView strips the title and inflates the subclass
 * layout once, then reuses it through a weak reference while it is still alive. onActivityCreated
 * then makes the window transparent, bottom-aligned, full-width and getWindowHeight tall, with an
 * optional window animation style. initViews runs for every created view, reused ones included.
 */
package com.quaneno.oa.lib.common.framework;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;

public abstract class BaseDialogFragment extends DialogFragment {
    private int windowHeight = WindowManager.LayoutParams.MATCH_PARENT;
    private WeakReference<View> contentViewRef;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The no-title feature is requested in onCreateView: the dialog's content is already set
        // here (fragment 1.3 sets it once the view exists), and a feature requested now throws.
        super.onActivityCreated(savedInstanceState);
        if (window == null) {
            return;
        }
        // A value of 0 keeps the default window animations.
        if (getAnimationRes() != 0) {
            window.setWindowAnimations(getAnimationRes());
        }
        // Subclasses change the height by overriding getWindowHeight; the default MATCH_PARENT
        // fills the screen height.
        windowHeight = getWindowHeight();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowHeight);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int getWindowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = contentViewRef != null ? contentViewRef.get() : null;
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            contentViewRef = new WeakReference<>(contentView);
        }else{
            // A reused view may still be attached to the old container, and a view can have only
            // one parent, so it is detached before being returned.
            ViewParent viewParent = contentView.getParent();
            if (viewParent!=null&&viewParent instanceof ViewGroup){
                ((ViewGroup)viewParent).removeView(contentView);
            }

        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Unlike in BaseFragment, this also runs for a reused view, so initViews must tolerate
        // being called again on the same view.
        initViews(view);
    }

    protected abstract void initViews(View view);

    protected abstract int getLayoutId();

    protected int getAnimationRes() {
        return 0;
    }
}
