/*
 * Tracks the app's live activities in a stack of weak references, fed by the lifecycle callbacks.
 * onActivityCreated pushes an activity and onActivityDestroyed removes it. Lookups walk from the
 * newest entry and skip activities that are finishing. The finish methods all go through
 * finishWhere, which picks activities under the lock and finishes them after releasing it. Every
 * access to the stack is synchronized on the manager, except getStack.
 */
package com.quaneno.oa.lib.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * The app's open activities, oldest first, kept by the activity lifecycle callbacks registered
 * with {@link #register(Application)}.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /**
     * Weak references keep the stack from holding destroyed activities in memory; any cleared
     * reference is pruned on the next removeActivity pass.
     */
    private final Stack<WeakReference<Activity>> stack = new Stack<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        // Unregistering first means a repeated register call still leaves one set of callbacks,
        // not two.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first keeps one entry per activity and moves a re-added activity to the top;
        // the pass also drops cleared references.
        removeActivity(activity);
        stack.push(new WeakReference<>(activity));
    }

    public synchronized void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = stack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            // Cleared references are deleted here along with the matching activity.
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    public Stack<WeakReference<Activity>> getStack() {
        // This is the live stack the manager changes, not a copy.
        return stack;
    }

    /**
     * The newest activity that is not finishing, or null.
     */
    public synchronized Activity getTopActivity() {
        // Walks from the top, so the most recently added live activity wins.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The newest open activity of exactly this class, or null.
     */
    public synchronized Activity findActivity(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            // Only the exact class matches; a subclass instance is skipped.
            if (activity != null && !activity.isFinishing() && activity.getClass() == cls) {
                return activity;
            }
        }
        return null;
    }

    public void finishAll() {
        finishWhere(null, false);
    }

    public void finishAllActivities() {
        finishAll();
    }

    /**
     * Finishes every activity except those of the given class.
     */
    public void finishAllExcept(Class<?> cls) {
        finishWhere(cls, false);
    }

    /**
     * Finishes every activity of the given class.
     */
    public void finishActivitiesOf(Class<?> cls) {
        finishWhere(cls, true);
    }

    private void finishWhere(Class<?> cls, boolean matching) {
        // Activities are collected under the lock and finished outside it. Removals that finishing
        // may trigger therefore cannot change the stack during the loop.
        List<Activity> toFinish = new ArrayList<>();
        synchronized (this) {
            for (WeakReference<Activity> ref : stack) {
                Activity activity = ref.get();
                if (activity == null) {
                    continue;
                }
                boolean same = cls != null && activity.getClass() == cls;
                // With a null cls every activity is chosen. For example, finishAllExcept(Main)
                // passes matching=false: a Main activity has same=true and is kept, while any
                // other has same=false and is finished.
                if (cls == null || same == matching) {
                    toFinish.add(activity);
                }
            }
        }
        for (Activity activity : toFinish) {
            // Skips activities that are already finishing, so finish is not called twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        removeActivity(activity);
    }
}
