/*
 * Reports the soft keyboard opening and closing for an activity by watching the visible height of
 * its window. attach registers a global-layout listener on the decor view. On each layout pass the
 * listener compares the visible frame height with the last recorded one and notifies the listener
 * when the height shrank or grew by more than 200 pixels. detach must follow attach, because it
 * uses the view that attach stored.
 */
package com.quaneno.oa.biz.oa.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher {
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int currentHeight = rect.height();

            // The first layout only records a baseline; later changes of 200 pixels or less are
            // ignored and leave the baseline as it is.
            if (lastVisibleHeight == 0) {
                lastVisibleHeight = currentHeight;
            } else if (lastVisibleHeight == currentHeight) {
            } else {
                // For example, with a baseline of 1920, a keyboard leaving 1200 visible gives 720
                // > 200, so onKeyboardShown(720) fires and the baseline becomes 1200; returning to
                // 1920 fires onKeyboardHidden(720).
                if (lastVisibleHeight - currentHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastVisibleHeight - currentHeight);
                    }
                    lastVisibleHeight = currentHeight;
                } else if (currentHeight - lastVisibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(currentHeight - lastVisibleHeight);
                    }
                    lastVisibleHeight = currentHeight;
                }
            }
        }
    };
    /**
     * Zero means no baseline has been recorded yet.
     */
    int lastVisibleHeight;
    private SoftKeyboardListener listener;

    public void attach(Activity activity, SoftKeyboardListener lis) {
        rootView = activity.getWindow().getDecorView();
        listener = lis;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        rootView = null;
        listener = null;
    }

    public interface SoftKeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }
}
