/*
 * Keeps one shared home theme and portal configuration in memory and mirrors both into AppCache.
 * The theme is read from the cache when the single instance is first built. The configuration is
 * read only on the first getConfig call. Each setter writes memory and cache together, so a later
 * instance built from the cache sees the same values. applyTheme requests every image a theme
 * names at the pixel sizes used on screen, without changing any stored state.
 */
package com.quaneno.oa.biz.oa.biz.home;

import android.content.Context;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.HomeTheme;
import com.quaneno.oa.biz.oa.api.bean.ValueLists;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;

public class HomeThemeManager {
    private static HomeThemeManager instance;
    /**
     * Set at field initialisation, before the constructor body runs, so the constructor can
     * already read the cached theme from it.
     */
    private AppCache store = AppCache.getInstance();
    private HomeTheme theme;
    private ValueLists config;

    private HomeThemeManager() {
        // Read once here; after this the theme changes only through setTheme.
        theme = store.getHomeTheme();
    }

    public static HomeThemeManager getInstance() {
        if (instance == null) {
            instance = new HomeThemeManager();
        }
        return instance;
    }

    /**
     * Both bounds are inclusive and are compared with System.currentTimeMillis, so they are epoch
     * milliseconds; with publishTime 1000 and overTime 2000, a now of 2000 is still active and
     * 2001 is not.
     */
    public boolean isThemeActive(){
        if(theme == null) return false;
        long now = System.currentTimeMillis();
        return now>=theme.publishTime && now<=theme.overTime;
    }

    public HomeTheme getTheme() {
        return theme;
    }

    public ValueLists getConfig() {
        // If the cache has no configuration, config stays null and each later call reads the cache
        // again.
        if (config == null) {
            config = store.getPortalInfo();
        }
        return config;
    }

    /**
     * Writing the cache as well keeps the stored copy in line with memory, so the constructor
     * finds this theme next time.
     */
    public void setTheme(HomeTheme theme) {
        this.theme = theme;
        store.setHomeTheme(theme);
    }

    public void setConfig(ValueLists config) {
        this.config = config;
        store.setPortalInfo(config);
    }

    /**
     * Works on the theme passed in, not the stored one, so a theme can be requested before
     * setTheme is called. Sections that are null are skipped.
     */
    public void applyTheme(Context context, HomeTheme theme) {
        if(theme == null) return;
        if(theme.tabbar != null) {
            // All tab icons are requested as dp22 squares.
            int size = context.getResources().getDimensionPixelSize(R.dimen.dp22);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.newsSelected,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.newsUnSelected,size,size);

            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.homeSelected,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.homeUnSelected,size,size);

            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.addressbookSelected,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.addressbookUnSelected,size,size);

            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.workflowSelected,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.tabbar.workflowUnSelected,size,size);
        }
        if(theme.titlebar != null) {
            // Title bar icons are requested as dp40 squares.
            int size = context.getResources().getDimensionPixelSize(R.dimen.dp40);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.titlebar.checkIn,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.titlebar.search,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.titlebar.workflow,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.titlebar.message,size,size);
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.titlebar.messageDot,size,size);
        }
        if(theme.content != null) {
            // The content background is requested at dp375 by dp169.
            ImageLoaderFactory.getInstance().request().loadUrl(context,theme.content.bg,context.getResources().getDimensionPixelSize(R.dimen.dp375),context.getResources().getDimensionPixelSize(R.dimen.dp169));
        }
    }
}
