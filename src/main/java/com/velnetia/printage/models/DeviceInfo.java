package com.velnetia.printage.models;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the running device, read when the class is first used. Main passes the activity's
 * display metrics at start-up through init.
 */
public class DeviceInfo {
    public static String model = Build.MODEL;
    public static String systemVersion = Build.VERSION.RELEASE;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static float displayDensity = Resources.getSystem().getDisplayMetrics().density;

    public static void init(DisplayMetrics metrics) {
        displayDensity = metrics.density;
    }
}
