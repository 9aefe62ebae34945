/*
 * Reads this app's own package name and installed version through the package manager, returning 0
 * or "" instead of failing when the package info is unavailable.
 */
package com.evlalix.helpbusiness.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用自身的包信息
 */
public class CommonUtils {

    /**
     * Version code of the installed app, or 0 when the package info cannot be read.
     */
    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Callers receive "" rather than null when the package info cannot be read.
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // The flags value 0 asks for the basic package info only, which is enough for the
            // version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
