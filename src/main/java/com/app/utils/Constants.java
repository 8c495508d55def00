package com.app.utils;

import android.content.SharedPreferences;

/**
 * Addresses of the app server's API and the shared "ChatPref" preferences. The base URL comes from
 * the "app.server.url" setting (a system property) and defaults to a server on this machine.
 */
public class Constants {

    public static final String BASE_URL = System.getProperty("app.server.url", "http://127.0.0.1:8080/");

    public static final String API_SLIDER_IMAGE = BASE_URL + "sliderimage";
    public static final String API_SIGNUP = BASE_URL + "signup";
    public static final String API_ADD_DEVICE_ID = BASE_URL + "adddeviceid";
    public static final String API_ONLINE = BASE_URL + "online";
    public static final String API_CONTACTS = BASE_URL + "contacts";

    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
}
