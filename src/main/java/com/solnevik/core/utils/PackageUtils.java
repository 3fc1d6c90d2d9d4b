package com.solnevik.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class PackageUtils {

    /**
     * The name of the process this app runs in; the package name when it is not listed.
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return context.getPackageName();
    }
}
