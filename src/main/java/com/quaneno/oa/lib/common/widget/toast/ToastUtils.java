/*
 * Shows short toasts through a context fixed once by init, falling back to the BaseApplication
 * instance when init hasn't run. A call from a background thread is posted to a Handler on the
 * main looper. Every other show variant funnels into show(CharSequence), where the null-context
 * and empty-text checks live.
 */
package com.quaneno.oa.lib.common.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.quaneno.oa.lib.common.framework.BaseApplication;

/**
 * Short toasts on the application context, from any thread (they are shown on the main thread).
 * An empty text shows nothing.
 */
public final class ToastUtils {
    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Context context) {
        // The static field keeps the application context rather than the given one, so it never
        // holds an activity past its life. The passed context is used only when it has no
        // application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Context context() {
        return appContext != null ? appContext : BaseApplication.getInstance();
    }

    public static void show(final CharSequence text) {
        final Context context = context();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // On the main thread the toast is shown at once. From any other thread it is posted, so it
        // appears after the main thread's pending messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(@StringRes int resId) {
        Context context = context();
        if (context != null) {
            // getString throws Resources.NotFoundException for an unknown id. An empty resource
            // string shows nothing, because show(CharSequence) checks for empty text.
            show(context.getString(resId));
        }
    }

    public static void showRes(@StringRes int resId) {
        show(resId);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showToast(@StringRes int resId) {
        show(resId);
    }
}
