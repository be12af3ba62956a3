/*
 * Saves and reads values in the "share_data" preferences file. put chooses the storage type from
 * the runtime type of value; get chooses it from the runtime type of defaultValue. A read must
 * therefore pass a default of the same type as the one written.
 */
package com.jalrorix.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 网页通过 JS 接口保存的内容及 xToken 等，存于 SharedPreferences；值按默认值的类型存取
 */
public class SpUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including Double, a custom object or null, is stored as its
            // String.valueOf text, so null is stored as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background; a get straight afterwards already sees the new
        // value in memory.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Reached for String and null defaults. If the key was stored as another type, getString
        // throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
