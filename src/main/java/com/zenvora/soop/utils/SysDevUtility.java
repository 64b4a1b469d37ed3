/*
 * Reports the Android API level the device runs, read from Build.VERSION.
 */
package com.zenvora.soop.utils;

import android.content.Context;
import android.os.Build;

public class SysDevUtility {

    // The device's API level.
    public static int getSystemVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
