/*
 * Runs the home screen's start-up prompts in a fixed order, each on whichever activity is on top
 * at the time. load first runs the version check; when that finishes, it fetches the auto sign-in
 * setting and starts the compliance check. The compliance check asks the server whether a
 * declaration must be signed and, at most once per day, shows a dialog to sign it. The
 * notification-permission prompt follows when that dialog is dismissed or when no dialog is
 * needed. Auto sign-in runs separately through a single callback object that receives both the
 * setting and the sign-in result.
 */
package com.quaneno.oa.biz.oa.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.biz.sign.FastSignInSuccessDialog;
import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.biz.oa.user.SignInCache;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.version.VersionChecker;
import com.quaneno.oa.biz.oa.widget.dialog.NotificationPermissionDialog;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.common.ui.widgets.dialog.CommonDialog;
import com.quaneno.oa.lib.common.util.ActivityStackManager;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.LocationHelper;
import com.quaneno.oa.lib.common.util.NotificationUtil;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.core.storage.NetworkUtils;
import com.quaneno.oa.lib.protocol.router.core.Router;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.Date;
import java.util.List;

public class HomeDialogApiManager {

    /**
     * Instances are created only through getInstance.
     */
    private HomeDialogApiManager() {
    }

    /**
     * Shows the notification-permission dialog at most once per calendar day, and only when
     * notifications are off. The day is recorded only when the dialog is actually shown, so a day
     * with no usable top activity or with notifications on is checked again later.
     */
    private void checkNotificationPermission() {
        Date today = new Date();
        Date date = new Date(AppCache.getInstance().getHomeNotificationTime());
        if (DateUtils.isSameDay(today, date)) {
            return;
        }

        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        if (NotificationUtil.isNotificationEnabled(topActivity)) {
            return;
        }
        NotificationPermissionDialog dialog = new NotificationPermissionDialog(topActivity);
        dialog.show();
        AppCache.getInstance().setHomeNotificationTime(System.currentTimeMillis());
    }

    /**
     * The server is asked at most once per day; on a day already recorded, the check goes straight
     * to the notification check.
     */
    private void checkComplianceDeclaration() {
        Date today = new Date();
        Date date = new Date(UserCache.getInstance().getComplianceProtocolTime());
        if (DateUtils.isSameDay(today, date)) {
            checkNotificationPermission();
        } else {
            // Every outcome of this request leads to checkNotificationPermission, either directly
            // or through the dialog's dismiss listener.
            OaApi.getInstance().checkSignStatus(new JsonResponseCallback<DefaultResponse<String>, String>() {

                @Override
                public void onSuccess(final String result) {
                    MainThreads.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result means nothing needs signing; a non-empty one is the
                            // link that the confirm button opens.
                            if (TextUtils.isEmpty(result)) {
                                checkNotificationPermission();
                                return;
                            }

                            final Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
                            if (topActivity == null || topActivity.isFinishing()) {
                                return;
                            }

                            CommonDialog dialog = new CommonDialog(topActivity);
                            dialog.setContent("根据集团合规要求，\n需要完成合规声明签署");
                            // Touches outside the dialog are ignored, so the user has to act on
                            // the dialog itself.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setConfirmButton("去签署", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Router.open(topActivity, result);
                                }
                            });
                            // Running the notification check on dismiss chains the two prompts so
                            // they do not appear at the same time.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    checkNotificationPermission();
                                }
                            });
                            dialog.show();
                            // The day is stored only after the dialog is shown. An empty result,
                            // an error or a missing top activity leaves it unset, so the server is
                            // asked again next time.
                            UserCache.getInstance().setComplianceProtocolTime(System.currentTimeMillis());
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    checkNotificationPermission();
                }
            });
        }
    }

    /**
     * Serves both steps of auto sign-in: it receives the setting from fetchAutoSignInSetting and
     * is passed back into signIn, so the result arrives at onSignInResult on this same object.
     */
    SignInCache.SignInCallback signInCallback = new SignInCache.SignInCallback() {

        @Override
        public void onAutoSignInSetting(final SignInSettingInfo.AutoSignInSetting setting) {
            // A null setting ends auto sign-in without any prompt.
            if (setting == null) {
                return;
            }

            final Activity activity = ActivityStackManager.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            XXPermissions request = XXPermissions.with(activity);
            request.permission(Manifest.permission.ACCESS_COARSE_LOCATION);
            request.permission(Manifest.permission.ACCESS_FINE_LOCATION);
            // Both location permissions are requested together; if they are denied, sign-in ends
            // silently.
            request.request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    LocationHelper.requestSingleLocation(activity, new LocationHelper.LocationCallback() {
                        @Override
                        public void onLocated(AMapLocation aMapLocation) {
                            // Sign-in sends the setting, the device ID from DeviceUtil, the
                            // current IP address and the location fix; if locating fails, nothing
                            // is sent.
                            SignInCache.getInstance().signIn(setting, DeviceUtil.getDeviceId2(),
                                    NetworkUtils.getIpAddress(BaseApplication.getInstance()), aMapLocation, signInCallback);
                        }

                        @Override
                        public void onLocationFailed(String error) {
                        }
                    });
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                }
            });
        }

        @Override
        public void onSignInResult(final Boolean signIn) {
            // The result is shown on the main thread over whatever activity is on top then, which
            // may differ from the one that asked for permission.
            MainThreads.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = ActivityStackManager.getInstance().getTopActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    FastSignInSuccessDialog dialog = new FastSignInSuccessDialog();
                    dialog.setSignIn(signIn);
                    dialog.show(activity, null);
                }
            });
        }
    };

    private void registerSignInCallback() {
        SignInCache.getInstance().fetchAutoSignInSetting(signInCallback);
    }

    public static HomeDialogApiManager getInstance() {
        // Each call builds a new manager with its own signInCallback; none is kept or shared.
        return new HomeDialogApiManager();
    }

    public void load() {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        // Without a live top activity, load does nothing, not even the version check.
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }

        // Sign-in and the compliance check start only from onFinish, so they never run before the
        // version check completes.
        VersionChecker versionChecker = VersionChecker.create(topActivity);
        versionChecker.checkUpdate(new VersionChecker.FinishListener() {
            @Override
            public void onFinish() {
                registerSignInCallback();
                checkComplianceDeclaration();
            }
        });
    }

}
