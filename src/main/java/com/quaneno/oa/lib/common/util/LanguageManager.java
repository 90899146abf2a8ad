/*
 * Keeps the app language in a process-wide singleton. The choice is stored under "language_select"
 * in a PrefsStore named "language", where 1 means US English and 2 means Chinese; when neither is
 * stored, the in-memory locale decides. init must run before getInstance, which throws otherwise.
 * getLanguageSelect feeds getLocale, whose result applyConfiguration writes into the application
 * resources and wrapContext puts into a new context. setLanguageSelect stores the choice and then
 * applies it, and applyLanguage first refreshes the fallback locale from the process default.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.quaneno.oa.lib.core.storage.PrefsStore;

import java.util.Locale;

public class LanguageManager {
    private static LanguageManager instance;
    /**
     * Fallback read by getLanguageSelect until resolveSystemLocale or setLocale replaces it.
     */
    private Locale locale = Locale.CHINA;
    private PrefsStore store;

    private LanguageManager(Context context) {
        this.store = new PrefsStore(context, "language");
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    // The singleton keeps the application context and uses the passed context only
                    // when that is null.
                    Context appContext = context.getApplicationContext();
                    if (appContext == null) {
                        appContext =context;
                    }
                    instance = new LanguageManager(appContext);
                }
            }
        }
    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("尚未初始化");
        }
        return instance;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getLanguageTag() {
        // Only a select of 1 gives en_US; every other value gives zh_CN.
        if (getLanguageSelect() == 1) return "en_US";
        return "zh_CN";
    }

    public Locale getLocale() {
        int languageSelect = getLanguageSelect();
        // Only 2 maps to China; 1, 0 and any other value map to US.
        switch (languageSelect) {
            case 0:
            default:
                return Locale.US;
            case 1:
                return Locale.US;
            case 2:
                return Locale.CHINA;
        }
    }

    public int getLanguageSelect() {
        int value = store.get(Integer.class, "language_select");
        // A stored 1 or 2 always wins. Otherwise the fallback locale decides: zh_TW yields 2,
        // because only the language "zh" is compared, and any other non-null locale yields 1. With
        // a null locale the raw stored value is returned, and getLocale maps it to US.
        if (value != 1 && value != 2 && locale != null) {
            if (Locale.CHINA.getLanguage().equals(locale.getLanguage())) {
                value = 2;
            } else {
                Locale.US.getLanguage().equals(locale.getLanguage());
                value = 1;
            }
        }
        return value;
    }

    public void applyConfiguration(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale target = getLocale();
        // The deprecated field covers releases before N; updateConfiguration at the end runs on
        // every version.
        config.locale = target;
        // On N and later this also sets the process default LocaleList and Locale, so later
        // default lookups see this locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(target);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(config);
            Locale.setDefault(target);
        }
        resources.updateConfiguration(config, metrics);
    }

    public Context wrapContext(Context context) {
        Locale target = getLocale();
        return updateContextLocale(context, target);
    }

    /**
     * Stores the choice first, so that applyConfiguration, which reads the store through
     * getLocale, picks up the new value.
     */
    public void setLanguageSelect(Context context, int select) {
        store.put("language_select", select);
        applyConfiguration(context);
    }

    /**
     * Reads the process default locale. applyConfiguration (on N and later) and
     * updateContextLocale overwrite that default, so after either has run this can return the
     * applied locale rather than the device setting.
     */
    public void resolveSystemLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        setLocale(locale);
    }

    public static Context updateContextLocale(Context context, Locale local) {
        Locale.setDefault(local);
        Resources resources = context.getResources();
        // Copies the configuration so the source context's resources stay unchanged. Only the
        // returned context carries the locale, while Locale.setDefault above changes it for the
        // whole process.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(local);
        return context.createConfigurationContext(configuration);
    }

    /**
     * resolveSystemLocale runs first so the fallback in getLanguageSelect reflects the current
     * default before the locale is applied.
     */
    public void applyLanguage(Context context) {
        resolveSystemLocale();
        wrapContext(context);
        applyConfiguration(context);
    }
}
