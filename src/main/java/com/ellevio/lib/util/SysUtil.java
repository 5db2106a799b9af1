package com.ellevio.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Process-wide helpers of the SDK. The application hands its Context over with setContext before
 * any transport is built.
 */
public class SysUtil {

    /**
     * Only the application context is kept, so this static field holds no activity. It is null
     * until setContext runs.
     */
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static void sleep(int millis) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the thread's interrupt flag
            // stays cleared.
            Thread.sleep(millis);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Returns the version name of the given context's package, or an empty string when it is not
     * known.
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null, which is mapped to an empty string.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
