/*
 * STAND-IN for the device-fingerprint library (com.iovation.mobile.android.DevicePrint), which is
 * not served on Maven Central. getBlackbox returns a plain fingerprint of the device it runs on:
 * its build fields and ANDROID_ID, joined and Base64-encoded. start() has nothing to prepare.
 */
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

public final class DevicePrint {

    private DevicePrint() {
    }

    public static void start(Context context) {
    }

    public static String getBlackbox(Context context) {
        String print = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT + "|" + Build.VERSION.SDK_INT
                + "|" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Base64.encodeToString(print.getBytes(), Base64.NO_WRAP);
    }
}
