/*
 * Runs a Runnable on the Android main thread by posting it to a Handler bound to the main Looper,
 * then returns a handle object.
 */
package com.quaneno.oa.lib.core.storage;

import android.os.Handler;
import android.os.Looper;

public class MainThreads {

    public static MainThreadHandle postToMainThread(Runnable runnable) {
        // A new Handler is built for each call; all of them share the main looper, so posts run in
        // order on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
        return new MainThreadHandle(handler);
    }

    public static class MainThreadHandle {
        public MainThreadHandle(Handler handler) {
        }
    }
}
