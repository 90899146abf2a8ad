/*
 * Holds the app id, the log switch fixed at build time and the server environment number, which is
 * read from the "app_config" store when the object is built and written back by setEnvType. The
 * single instance is either installed by init with a builder-made config or built lazily on the
 * first getInstance from the application with logging off. getEnvironment clamps the kept number
 * into the known range on every read rather than when it is stored.
 */
package com.quaneno.oa.lib.common.config;

import android.content.Context;

import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.core.storage.PrefsStore;

/**
 * App-wide configuration: the app id and the server environment (0 production, 1 pre-release,
 * 2 test, 3 development). The environment is chosen in the developer tools and kept in the
 * "app_config" prefs store, so it survives a restart.
 */
public class AppConfig {
    private static final String APP_ID = "com.quaneno.oa";
    private static final String KEY_ENV_TYPE = "env_type";
    private static final int ENV_PRODUCTION = 0;
    private static final int ENV_LAST = 3;

    /**
     * volatile so the double-checked getInstance hands other threads a fully built object.
     */
    private static volatile AppConfig instance;

    private final PrefsStore store;
    private final boolean logEnabled;
    private int envType;

    private AppConfig(Context context, boolean logEnabled) {
        // With a null context there is no store: the config starts in production and setEnvType
        // opens a store from its own context argument instead.
        this.store = context == null ? null : new PrefsStore(context.getApplicationContext(), "app_config");
        this.logEnabled = logEnabled;
        this.envType = store == null ? ENV_PRODUCTION : store.get(Integer.class, KEY_ENV_TYPE);
    }

    public static void init(AppConfig config) {
        // init replaces any instance, including one getInstance has already built lazily, so
        // callers that kept the earlier object still see its values.
        instance = config;
    }

    /**
     * Before init the configuration is built from the application with its defaults.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = AppConfigBuilder.newBuilder().build(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * A value outside 0..3 (none stored yet, or an unknown one) means production.
     */
    public int getEnvironment() {
        if (envType < ENV_PRODUCTION || envType > ENV_LAST) {
            return ENV_PRODUCTION;
        }
        return envType;
    }

    public int getEnvType() {
        return getEnvironment();
    }

    public void setEnvType(Context context, int envType) {
        // The value is kept and stored as given: setEnvType(context, 7) stores 7, yet
        // getEnvironment then answers 0.
        this.envType = envType;
        PrefsStore prefs = store != null ? store : new PrefsStore(context.getApplicationContext(), "app_config");
        prefs.put(KEY_ENV_TYPE, envType);
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static class AppConfigBuilder {
        /**
         * Defaults to false, which is what the lazily built config gets.
         */
        private boolean logEnabled;

        public static AppConfigBuilder newBuilder() {
            return new AppConfigBuilder();
        }

        public AppConfigBuilder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public AppConfig build(Context context) {
            return new AppConfig(context, logEnabled);
        }
    }
}
