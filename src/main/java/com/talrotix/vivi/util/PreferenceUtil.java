/*
 * Stores and reads strings in the app-private preferences file named vivi.
 */
package com.talrotix.vivi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("vivi", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
