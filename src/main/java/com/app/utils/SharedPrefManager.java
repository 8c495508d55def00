package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token of this device in its own preferences.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "DeviceTokenPref";
    private static final String TAG_TOKEN = "device_token";

    private static SharedPrefManager mInstance;
    private final SharedPreferences pref;

    private SharedPrefManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /** The kept push token; "" while none is kept. */
    public String getDeviceToken() {
        return pref.getString(TAG_TOKEN, "");
    }
}
