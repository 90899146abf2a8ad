package com.quaneno.oa.biz.oa.screenshot.upload;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.ScreenShot;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.UserInfo;
import com.quaneno.oa.lib.common.framework.BaseActivity;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.common.util.ScreenShotListenManager;

/**
 * Reports the screenshots and screen recordings taken while the app runs: for each one a record
 * (who, on which screen, when, image or video) is saved first, then the file is uploaded under
 * the id the server gave that record.
 */
public class ScreenShotManager implements ScreenShotListenManager.ScreenShotListener {
    // The action types the server knows: 0 a screen recording, 1 a screenshot.
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_IMAGE = 1;

    private static ScreenShotManager instance;

    private ScreenShotListenManager listenManager;

    private ScreenShotManager() {
    }

    public static ScreenShotManager getInstance() {
        if (instance == null) {
            instance = new ScreenShotManager();
        }
        return instance;
    }

    /**
     * Starts watching the media store; later calls do nothing. Must run on the main thread.
     */
    public void startUploading() {
        if (listenManager != null) {
            return;
        }
        listenManager = ScreenShotListenManager.create(BaseApplication.getInstance());
        listenManager.setListener(this);
        listenManager.startListening();
    }

    @Override
    public void onImageScreenShot(Uri uri, String path, long date, String displayName) {
        report(TYPE_IMAGE, uri, path, date, displayName);
    }

    @Override
    public void onVideoScreenShot(Uri uri, String path, long date, String displayName) {
        report(TYPE_VIDEO, uri, path, date, displayName);
    }

    private void report(int actionType, Uri uri, String path, long date, String displayName) {
        final ScreenShot screenShot = new ScreenShot();
        screenShot.actionType = actionType;
        screenShot.createTime = date;
        screenShot.fileName = displayName;
        screenShot.resourcePath = path;
        screenShot.localUri = uri;
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            screenShot.empNo = userInfo.empNo;
            screenShot.userName = userInfo.name;
        }
        Activity top = ActivityStackManager.getInstance().getTopActivity();
        if (top instanceof BaseActivity) {
            screenShot.page = ((BaseActivity) top).getPageName();
        } else if (top != null) {
            screenShot.page = top.getClass().getSimpleName();
        }
        screenShot.version = versionName(BaseApplication.getInstance());
        OaApi.getInstance().saveScreenShot(screenShot, new JsonResponseCallback<DefaultResponse<ScreenShot>, ScreenShot>() {
            @Override
            public void onSuccess(ScreenShot saved) {
                if (saved == null || saved.id == null) {
                    return;
                }
                screenShot.id = saved.id;
                OaApi.getInstance().uploadScreenShot(screenShot, new JsonResponseCallback<DefaultResponse<String>, String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
