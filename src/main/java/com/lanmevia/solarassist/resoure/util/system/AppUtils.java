package com.lanmevia.solarassist.resoure.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds whether the installed build is debuggable, read once at application start.
 */
public class AppUtils {
    private static boolean sIsDebug = false;

    /**
     * Reads FLAG_DEBUGGABLE of the application; isDebug returns false until this has run.
     */
    public static void syncIsDebug(Context context) {
        sIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }
}
