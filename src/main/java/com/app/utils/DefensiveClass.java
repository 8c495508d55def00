package com.app.utils;

import org.json.JSONObject;

/**
 * Reads server values without throwing on missing keys.
 */
public class DefensiveClass {

    /** The value under key as a string; "" when the key is missing or holds JSON null. */
    public static String optString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }
}
