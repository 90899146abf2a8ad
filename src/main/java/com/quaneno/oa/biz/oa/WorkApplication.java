/*
 * Runs the app's one-time set-up in initSdks: the base set-up, the config hook, then the
 * AuthManager, UserCache, AppCache, SignInCache, PushTokenStore and LanguageManager stores, the
 * schedule database, the activity stack, and last ForegroundTracker. ForegroundTracker keeps the
 * number of started but not yet stopped activities in startedActivities and turns the edges of
 * that count into true and false on one EventBus channel.
 */
package com.quaneno.oa.biz.oa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quaneno.oa.biz.oa.biz.schedule.cache.ScheduleCache;
import com.quaneno.oa.biz.oa.push.PushTokenStore;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.biz.oa.user.SignInCache;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.config.AuthManager;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.common.util.LanguageManager;
import com.quaneno.oa.lib.protocol.bus.EventBus;

/**
 * The OA app's set-up between OaApplication and BaseApplication: the app config (initAppConfig,
 * which OaApplication extends), the caches and singletons the screens read through getInstance(),
 * the activity stack and the "event_foreground" event (true when the app comes to the front,
 * false when its last activity leaves it).
 */
public class WorkApplication extends BaseApplication {

    /**
     * Only ForegroundTracker changes this, from lifecycle callbacks that Android delivers on the
     * main thread, so every change comes from that one thread.
     */
    private int startedActivities;

    @Override
    public void initSdks() {
        super.initSdks();
        // Called right after the base set-up and before the stores below, so a subclass's config
        // is in place before any of them is initialised.
        initAppConfig();
        AuthManager.init(this);
        UserCache.init(this);
        AppCache.init(this);
        SignInCache.init(this);
        PushTokenStore.init(this);
        LanguageManager.init(this);
        // the schedule screens' Room cache (ScheduleRangeCallback, ScheduleViewModel.deleteSchedule)
        ScheduleCache.getInstance().initDatabase();
        ActivityStackManager.getInstance().register(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    /**
     * The app's config; OaApplication builds AppConfig here and calls super first.
     */
    public void initAppConfig() {
    }

    /**
     * Tells on "event_foreground" when the app's first started activity comes and its last one
     * goes.
     */
    private class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the old value, so only the step from 0 to 1 posts true;
            // going from one activity to another starts the new one before the old one stops, so
            // the count runs 1, 2, 1 and nothing is posted.
            if (startedActivities++ == 0) {
                EventBus.channel("event_foreground", Boolean.class, false).setValue(true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The pre-decrement tests the new value, so only the step from 1 to 0 posts false,
            // e.g. when Home stops the last visible activity.
            if (--startedActivities == 0) {
                EventBus.channel("event_foreground", Boolean.class, false).setValue(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
