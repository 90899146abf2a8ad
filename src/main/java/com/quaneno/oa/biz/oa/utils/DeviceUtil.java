/*
 * Reads device identity and environment facts from Android system APIs. getDeviceId2 returns a
 * stable ID: it checks a cached value, then tries IMEI, serial number, Android ID and SIM serial
 * in turn, and hashes and caches the first one found. isRooted combines three checks: build tags,
 * known su paths and a "which su" lookup. isMockLocationEnabled reads the mock-location setting.
 * Both return false when their checks throw.
 */
package com.quaneno.oa.biz.oa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.quaneno.oa.biz.oa.user.AppCache;
import com.quaneno.oa.lib.common.framework.BaseApplication;
import com.quaneno.oa.lib.core.cache.CacheKeyUtils;
import com.quaneno.oa.lib.core.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class DeviceUtil {

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        // A build whose TAGS contain "test-keys" is treated as rooted; null TAGS count as not
        // rooted.
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinaryFile() {
        String[] paths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"};
        // The loop stops at the first path that exists; if none exists the result is false.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuCommand() {
        Process process = null;
        BufferedReader reader;
        try {
            // Runs "which su" from a fixed path; any line of output means which found a location
            // for su.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (reader.readLine() != null) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            // The process is destroyed on every way out, including the early returns.
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static String getAndroidId() {
        return Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取手机IMEI号
     */
    @RequiresPermission("android.permission.READ_PHONE_STATE")
    public static String getImei() {
        // This needs READ_PHONE_STATE; without it getDeviceId throws a SecurityException, which
        // getDeviceId2 catches.
        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId2() {
        String id = "";
        try {
            //先从缓存读出
            id = AppCache.getInstance().getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception exception) {
        }

        try {
            // Each source is tried only when the earlier ones gave an empty value or threw; an
            // exception, such as a missing permission, simply moves on to the next source.
            id = getImei();
            if (!TextUtils.isEmpty(id)) {
                // The raw value is hashed and upper-cased before it is cached and returned, so
                // this method never returns the raw identifier.
                id = CacheKeyUtils.hash(id).toUpperCase();
                AppCache.getInstance().setDeviceId(id);
                return id;
            }
        } catch (Exception exception) {
        }

        try {
            id = getSerialNumber();
            if (!TextUtils.isEmpty(id)) {
                id = CacheKeyUtils.hash(id).toUpperCase();
                AppCache.getInstance().setDeviceId(id);
                return id;
            }
        } catch (Exception exception) {
        }

        try {
            id = getAndroidId();
            if (!TextUtils.isEmpty(id)) {
                id = CacheKeyUtils.hash(id).toUpperCase();
                AppCache.getInstance().setDeviceId(id);
                return id;
            }
        } catch (Exception exception) {
        }

        try {
            id = getSimSerialNumber2();
            if (!TextUtils.isEmpty(id)) {
                id = CacheKeyUtils.hash(id).toUpperCase();
                AppCache.getInstance().setDeviceId(id);
                return id;
            }
        } catch (Exception exception) {
        }
        // When every source is empty or fails, "" is returned and nothing is cached, so the next
        // call tries all sources again.
        return "";
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        String Model = android.os.Build.MODEL;
        String Brand = android.os.Build.BRAND;
        // For example, brand "brandA" and model "M1" give "brandA M1".
        String phoneName = Brand + " " + Model;

        return phoneName;
    }

    /***
     * 获取设备的序列号
     *
     * @return 获取不到时会返回""字符串
     */
    @RequiresPermission("android.permission.READ_PHONE_STATE")
    private static String getSerialNumber() {
        String serialNumber = "";
        try {
            // API 26 and above require Build.getSerial(), which needs the permission; older
            // releases read the Build.SERIAL field.
            if (Build.VERSION.SDK_INT >= 26) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
            // The platform reports "unknown" when the serial is unavailable, so it is mapped to ""
            // to make getDeviceId2 move on to the next source.
            if ("unknown".equals(serialNumber)) {
                serialNumber = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the value stays "" and the error is logged.
            Logger.error("读取设备序列号异常：" + e.toString());
        }
        return serialNumber;
    }

    @RequiresPermission("android.permission.READ_PHONE_STATE")
    private static String getSimSerialNumber2() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * 判断是否系统Root
     *
     * @return true系统已Root，否则false
     */
    public static boolean isRooted() {
        try {
            // Because of short-circuit evaluation, the su process starts only when both the tag
            // check and the file check miss.
            return hasTestKeys() || hasSuBinaryFile() || hasSuCommand();
        } catch (Exception exception) {
            Logger.error("DeviceUtil", exception.toString());
            return false;
        }
    }

    /**
     * 判断是否启用了模拟位置
     *
     * @return true启动了，否则false
     */
    public static boolean isMockLocationEnabled() {
        Context context = BaseApplication.getInstance();
        try {
            // Any value other than "0" counts as enabled. A missing setting gives null, calling
            // equals on it throws, and the catch returns false.
            return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        } catch (Exception exception) {
            Logger.error("DeviceUtil", exception.toString());
            return false;
        }
    }

}
