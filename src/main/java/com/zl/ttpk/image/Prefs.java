/*
 * Reads and writes one boolean in a named private SharedPreferences file; putBoolean uses commit,
 * so the value is written before the call returns.
 */
package com.zl.ttpk.image;

import android.content.Context;

public final class Prefs {
    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
