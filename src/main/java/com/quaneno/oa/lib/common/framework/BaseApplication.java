/*
 * Application entry that records itself as the global instance. In the main process, or when the
 * process name can't be read, it initializes logging, toasts and ARouter on the main thread and
 * DownloadManager on a new background thread. Any other process instead gets its own WebView data
 * directory suffix.
 */
package com.quaneno.oa.lib.common.framework;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.CallSuper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.util.ActivityUtil;
import com.quaneno.oa.lib.common.util.FeatureFlags;
import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.core.net.DownloadManager;

public class BaseApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static BaseApplication INSTANCE;

    public static BaseApplication getInstance() {
        return INSTANCE;
    }

    private void initArouter() {
        ARouter.init(this);
    }

    @CallSuper
    public void initSdks() {
        Logger.setEnabled(FeatureFlags.isLogEnabled());
        ToastUtils.init(this);
        initArouter();
        // initSdksAsync runs on a plain new thread, off the main thread, and may still be running
        // when onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSdksAsync();
            }
        }).start();
    }

    @CallSuper
    public void initSdksAsync() {
        DownloadManager.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        String processName = ActivityUtil.getProcessName(this);
        // An empty name means the process couldn't be identified, and that case is treated as the
        // main process.
        if (!TextUtils.isEmpty(processName)) {
            //判断是否为默认进程
            if (processName.equals(this.getPackageName())) {
                initSdks();
            } else {
                //NOTE：如果我们在自身的多进程中需要使用webview，那么我们就需要进行
                //webview的data数据目录的隔离，不然就有可能有下面的这个错误了
                //Using WebView from more than one process at once with the same data directory is not supported.
                setWebViewProcessSuffix(processName);
            }
        } else {
            initSdks();
        }
    }

    /**
     * Webview在安卓 P 及以上高版本中就支持多进程访问了，但是需要指定data数据目录的隔离
     *
     * @param processName 进程名
     */
    public void setWebViewProcessSuffix(String processName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(processName);
        }
    }
}
