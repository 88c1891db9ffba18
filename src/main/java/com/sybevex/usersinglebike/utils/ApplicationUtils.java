/*
 * Reads this app's own versionName from the package manager and gives an empty string when the
 * package lookup fails.
 */
package com.sybevex.usersinglebike.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtils {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
