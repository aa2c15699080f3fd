/*
 * Static lookups against the PackageManager, the default Locale, the telephony service and secure
 * settings. Lookups that can fail return a fallback instead of throwing: 0 or an empty string for
 * the version, null for the device id and the meta-data.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Reads facts about the installed app and the device.
 */
public final class AppInfo {

    public static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String language(Context context) {
        // Both language and country ignore the context and read the default locale, for example
        // "zh" and "CN" for a Chinese locale.
        return Locale.getDefault().getLanguage();
    }

    public static String country(Context context) {
        return Locale.getDefault().getCountry();
    }

    /**
     * Null when the device id cannot be read (no permission, no telephony).
     */
    public static String imei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    public static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The application meta-data value under key, or null when absent.
     */
    public static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Values stored as numbers or booleans come back through toString, so an integer 5
            // becomes "5".
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
