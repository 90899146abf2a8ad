/*
 * Caches the sign-in settings in a PrefsStore file named "sign" and drives automatic check-in.
 * fetchAutoSignInSetting asks the server whether an auto check-in window is open now. signIn
 * matches the device location against the user's sign-in addresses and decides whether an on-duty
 * or off-duty record is still missing; submitSignIn then posts the check-in. The settings field
 * mirrors the stored entry: it is loaded in the constructor, updated by setSettings and
 * clearSettings, and it is the only data isInSignInWindow reads. Callbacks are held weakly, so a
 * listener that has been garbage-collected receives nothing. init must run before getInstance
 * returns non-null.
 */
package com.quaneno.oa.biz.oa.user;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.quaneno.oa.biz.oa.api.UserApi;
import com.quaneno.oa.biz.oa.api.bean.SignInAddress;
import com.quaneno.oa.biz.oa.api.bean.SignInInfo;
import com.quaneno.oa.biz.oa.api.bean.SignInRecord;
import com.quaneno.oa.biz.oa.api.bean.SignInSettingInfo;
import com.quaneno.oa.biz.oa.api.param.SignInParam;
import com.quaneno.oa.biz.oa.biz.sign.SignInGeoUtils;
import com.quaneno.oa.biz.oa.utils.DeviceUtil;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.core.storage.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class SignInCache {
    private static SignInCache instance;
    private PrefsStore prefs;
    /**
     * In-memory copy of the stored settings; null when nothing was saved or after clearSettings.
     */
    private SignInSettingInfo settings;

    /**
     * Returns true when settings are enabled (status 1), have a push setting, and the current
     * minute lies within 30 minutes (1,800,000 ms) after the push start time or after the push end
     * time, with both bounds inclusive. For example, a start of 09:00 accepts 09:00 through 09:30.
     */
    public boolean isInSignInWindow() {
        boolean result = false;
        if (this.settings == null) {
            return false;
        }
        if (this.settings.status != 1) {
            return false;
        }
        if (this.settings.pushSetting == null) {
            return false;
        }
        // Formatting now as HH:mm and parsing it back keeps only hour and minute, so now is parsed
        // the same way as the two settings times.
        long long_now = DateUtils.parseDate(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm"), "HH:mm");
        long long_starttime = DateUtils.parseDate(this.settings.pushSetting.startTime, "HH:mm");
        long long_endtime = DateUtils.parseDate(this.settings.pushSetting.endTime, "HH:mm");
        if (long_now >= long_starttime && long_now <= 1800000 + long_starttime) {
            result = true;
        }
        // Outside the end window the start-window result decides; inside the end window the answer
        // is true regardless of that result.
        if (long_now < long_endtime || long_now > long_endtime + 1800000) {
            return result;
        }
        return true;
    }

    private SignInCache(Context context) {
        this.prefs = new PrefsStore(context, "sign");
        // Restores the last saved settings, so isInSignInWindow works before any fetch.
        this.settings = this.prefs.get(SignInSettingInfo.class, "key_sign_in_setting");
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls with another context are ignored.
        if (instance == null) {
            instance = new SignInCache(context);
        }
    }

    public static SignInCache getInstance() {
        return instance;
    }

    /**
     * Updates memory and storage together, so a restart restores the same settings.
     */
    public void setSettings(SignInSettingInfo settings) {
        this.settings = settings;
        this.prefs.put("key_sign_in_setting", this.settings);
    }

    /**
     * After this, isInSignInWindow returns false until settings are set again.
     */
    public void clearSettings() {
        this.settings = null;
        this.prefs.remove("key_sign_in_setting");
    }

    /**
     * Reports the auto check-in setting only when auto check-in is on and now falls inside the
     * on-duty or the off-duty window. A null response, auto check-in being off, no open window and
     * a network error all report null. The fetched setting is not stored in this cache.
     */
    public void fetchAutoSignInSetting(final SignInCallback callback) {
        // The weak reference lets the listener be garbage-collected while the request is in
        // flight; if it has been, the result is dropped.
        final WeakReference<SignInCallback> callbackRef = new WeakReference(callback);
        UserApi.getInstance().getSignInSetting(new JsonResponseCallback<DefaultResponse<SignInSettingInfo>, SignInSettingInfo>() {
            @Override
            public void onSuccess(SignInSettingInfo val) {
                SignInCallback callback = (SignInCallback) callbackRef.get();
                if (val == null) {
                    if (callback != null) {
                        callback.onAutoSignInSetting(null);
                    }
                } else if (val.isAutoCheckIn() && val.autoCheckinSetting != null) {
                    String strDate = DateUtils.formatDate(new Date().getTime(), "HH:mm");
                    // Unlike signIn, which accepts only 1 against a start and -1 against an end,
                    // the tests here also accept 0 at each bound.
                    int temp_of_on_start = DateUtils.compareTimeOfDay(strDate, val.autoCheckinSetting.onDutyStartTime);
                    int temp_of_on_end = DateUtils.compareTimeOfDay(strDate, val.autoCheckinSetting.onDutyEndTime);
                    if ((temp_of_on_start == 1 || temp_of_on_start == 0) && (temp_of_on_end == -1 || temp_of_on_end == 0)) {
                        if (callback != null) {
                            callback.onAutoSignInSetting(val.autoCheckinSetting);
                            return;
                        }
                        return;
                    }
                    // Checked only when the on-duty window did not match, because the on-duty
                    // branch returns.
                    int temp_of_off_start = DateUtils.compareTimeOfDay(strDate, val.autoCheckinSetting.offDutyStartTime);
                    int temp_of_off_end = DateUtils.compareTimeOfDay(strDate, val.autoCheckinSetting.offDutyEndTime);
                    if ((temp_of_off_start == 1 || temp_of_off_start == 0) && (temp_of_off_end == -1 || temp_of_off_end == 0)) {
                        if (callback != null) {
                            callback.onAutoSignInSetting(val.autoCheckinSetting);
                        }
                    } else if (callback != null) {
                        callback.onAutoSignInSetting(null);
                    }
                } else if (callback != null) {
                    callback.onAutoSignInSetting(null);
                }
            }

            @Override
            public void onError(int code, String desc) {
                SignInCallback callback = (SignInCallback) callbackRef.get();
                if (callback != null) {
                    callback.onAutoSignInSetting(null);
                }
            }
        });
    }

    /**
     * Returns early when setting or location is null. A server error, empty address data or no
     * matching address also end the call without notifying the callback. The callback hears only
     * from submitSignIn after a successful check-in.
     */
    public void signIn(final SignInSettingInfo.AutoSignInSetting setting, final String deviceId, final String net, AMapLocation aMapLocation, final SignInCallback callback) {
        if (setting == null || aMapLocation == null) {
            return;
        }
        UserApi.getInstance().getSignInInfo(new JsonResponseCallback<DefaultResponse<SignInInfo>, SignInInfo>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(SignInInfo val) {
                String strDate;
                if (val != null && val.userData != null && val.userData.size() != 0) {
                    for (SignInAddress item : val.userData) {
                        if (!TextUtils.isEmpty(item.coordinates)) {
                            // Each address's coordinates string is a '|'-separated list of
                            // longitude,latitude pairs, and LatLng takes latitude first. For
                            // example, "120.1,30.2|120.3,30.4" adds (30.2, 120.1) and (30.4,
                            // 120.3) to coordinatesList.
                            String[] strCoords = item.coordinates.split("\\|");
                            for (String str : strCoords) {
                                String lat = str.split(",")[1];
                                LatLng latLng = new LatLng(Double.valueOf(lat).doubleValue(), Double.valueOf(str.split(",")[0]).doubleValue());
                                item.coordinatesList.add(latLng);
                            }
                        }
                    }
                    // SignInGeoUtils picks the address that matches the current location; without
                    // a match no check-in is sent.
                    SignInAddress address = SignInGeoUtils.findSignInAddress(val.userData, aMapLocation);
                    if (address != null) {
                        SignInParam param = new SignInParam();
                        param.address = address.address;
                        param.cids = address.id;
                        param.cookie = val.cookie;
                        param.deviceIdentifier = deviceId;
                        param.deviceNet = net;
                        // Sent in the same longitude,latitude order used by the address
                        // coordinates parsed above.
                        param.coordinates = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
                        param.deviceName = DeviceUtil.getDeviceModel();
                        param.isCrack = DeviceUtil.isRooted();
                        param.isVirtualPosition = DeviceUtil.isMockLocationEnabled();
                        // With no existing records, the hour alone picks the direction. Field 11
                        // is Calendar.HOUR_OF_DAY, and before noon counts as on duty, so 11:59
                        // sends true and 12:00 sends false.
                        if (val.origalData == null || val.origalData.size() == 0) {
                            boolean z;
                            int currentHour = Calendar.getInstance().get(11);
                            SignInCache signInCache = SignInCache.this;
                            if (currentHour < 12) {
                                z = true;
                            } else {
                                z = false;
                            }
                            signInCache.submitSignIn(param, Boolean.valueOf(z), callback);
                            return;
                        }
                        // With records present, a check-in is sent only for a window that is open
                        // now and has no record inside it yet. Both tests are strict, so the exact
                        // start or end minute never qualifies.
                        strDate = DateUtils.formatDate(new Date().getTime(), "HH:mm");
                        int onDutyCurrentStart = DateUtils.compareTimeOfDay(strDate, setting.onDutyStartTime);
                        int onDutyCurrentEnd = DateUtils.compareTimeOfDay(strDate, setting.onDutyEndTime);
                        boolean isSign;
                        if (onDutyCurrentStart == 1 && onDutyCurrentEnd == -1) {
                            isSign = false;
                            for (SignInRecord itemSign : val.origalData) {
                                if (DateUtils.compareTimeOfDay(itemSign.time, setting.onDutyStartTime) == 1 && DateUtils.compareTimeOfDay(itemSign.time, setting.onDutyEndTime) == -1) {
                                    isSign = true;
                                    break;
                                }
                            }
                            // The on-duty submit returns here, so one call never sends both
                            // directions.
                            if (!isSign) {
                                SignInCache.this.submitSignIn(param, Boolean.valueOf(true), callback);
                                return;
                            }
                        }
                        // Already signed in on duty: still check the off-duty window
                        int offDutyCurrentStart = DateUtils.compareTimeOfDay(strDate, setting.offDutyStartTime);
                        int offDutyCurrentEnd = DateUtils.compareTimeOfDay(strDate, setting.offDutyEndTime);
                        // Reached when the on-duty window is closed or already has a record; if
                        // the open off-duty window has no record yet, false is sent.
                        if (offDutyCurrentStart == 1 && offDutyCurrentEnd == -1) {
                            isSign = false;
                            for (SignInRecord itemSign : val.origalData) {
                                if (DateUtils.compareTimeOfDay(itemSign.time, setting.offDutyStartTime) == 1 && DateUtils.compareTimeOfDay(itemSign.time, setting.offDutyEndTime) == -1) {
                                    isSign = true;
                                    break;
                                }
                            }
                            if (!isSign) {
                                SignInCache.this.submitSignIn(param, Boolean.valueOf(false), callback);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the check-in and, on success, reports the direction that was sent: true for on duty,
     * false for off duty. Errors are ignored, and the result is dropped if the listener has been
     * garbage-collected.
     */
    private void submitSignIn(SignInParam param, final Boolean onDuty, SignInCallback callback) {
        final WeakReference<SignInCallback> callbackRef = new WeakReference(callback);
        UserApi.getInstance().checkIn(param, new JsonResponseCallback<DefaultResponse<SignInInfo>, SignInInfo>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(SignInInfo val) {
                SignInCallback callback = (SignInCallback) callbackRef.get();
                if (callback != null) {
                    callback.onSignInResult(onDuty);
                }
            }
        });
    }

    /**
     * Listener for both flows. onAutoSignInSetting may receive null, meaning no auto check-in
     * applies now, and onSignInResult receives the direction passed to submitSignIn.
     */
    public interface SignInCallback {
        void onAutoSignInSetting(SignInSettingInfo.AutoSignInSetting autoSignInSetting);

        void onSignInResult(Boolean bool);
    }
}
