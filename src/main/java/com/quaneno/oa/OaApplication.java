package com.quaneno.oa;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.quaneno.oa.biz.oa.WorkApplication;
import com.quaneno.oa.biz.oa.push.UmengPushHandler;
import com.quaneno.oa.lib.common.config.AppConfig;
import com.quaneno.oa.lib.common.umeng.AnalyticsInit;
import com.quaneno.oa.lib.common.util.FeatureFlags;
import com.quaneno.oa.lib.common.reciever.NetworkStateReceiver;
import com.quaneno.oa.lib.common.umeng.push.PushConfig;
import com.quaneno.oa.lib.common.umeng.push.UmengPushManager;
import com.quaneno.oa.lib.core.log.Logger;

import java.util.Observable;
import java.util.Observer;

public class OaApplication extends WorkApplication {
    private NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
    Observer networkObserver;

    private void initScreenShotObserver() {
        networkObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                try {
                    // A null or non-integer arg throws on this cast, and the empty catch below
                    // ignores it.
                    int netStatus = (int) arg;
                    if (netStatus != 0) {
                        // 有网络且还没有设备 token 时重新初始化推送
                        if (TextUtils.isEmpty(UmengPushManager.getInstance().readDeviceToken())) {
                            // Builds a fresh config and calls init again on every network change
                            // while the token stays empty.
                            syncBadgeCount();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        NetworkStateReceiver.addObserver(networkObserver);
    }


    private void registerActivityCallbacks() {
        String channelName = "official";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // "official" is kept only when the package lookup throws NameNotFoundException.
            channelName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When logging is enabled, the channel is reported as "TEST" instead of the manifest
        // value.
        AnalyticsInit.init(this,
                "YOUR_UMENG_APP_KEY", FeatureFlags.isLogEnabled() ? "TEST" : channelName, "YOUR_UMENG_MESSAGE_SECRET");
        syncBadgeCount();
    }

    private void syncBadgeCount() {
        PushConfig.Builder pushConfigBuilder = new PushConfig.Builder();
        pushConfigBuilder.setIconRes(2131231184, 2131231043);
        pushConfigBuilder.setMiPushIds("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        pushConfigBuilder.setChannel("YOUR_PUSH_APP_KEY", "YOUR_PUSH_APP_SECRET");
        PushConfig pushConfig = pushConfigBuilder.build();
        UmengPushManager.getInstance().init(this, pushConfig, new UmengPushHandler(getApplicationContext()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    public void initArouter() {
        // The receiver is registered before the observer is added to the static list, and both are
        // undone in onTerminate.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initScreenShotObserver();
    }

    @Override
    public void onCreate() {
        long start = System.currentTimeMillis();
        super.onCreate();

        registerActivityCallbacks();
        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        long end = System.currentTimeMillis();
        Logger.verbose("初始化耗时：" + (end - start));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        unregisterReceiver(networkStateReceiver);
        NetworkStateReceiver.removeObserver(networkObserver);
    }

    @Override
    public void initAppConfig() {
        super.initAppConfig();
        AppConfig.AppConfigBuilder appConfigBuilder = AppConfig.AppConfigBuilder.newBuilder();
        appConfigBuilder.setLogEnabled(FeatureFlags.isLogEnabled());

        AppConfig appConfig = appConfigBuilder.build(this);
        com.quaneno.oa.lib.common.config.AppConfig.init(appConfig);
        initArouter();
    }
}
