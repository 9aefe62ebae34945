/*
 * Wraps one named SharedPreferences file. Values are read and written as strings: a missing key
 * reads back as "", and putValues turns each value into text and writes all of them in a single
 * edit.
 */
package com.evlalix.helpbusiness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储，每个 name 对应一个 SharedPreferences 文件
 */
public class SharedPreferencesUtils {

    private SharedPreferences sp;

    public SharedPreferencesUtils(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never stored reads as "".
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    /**
     * Every value is stored as its text.
     */
    public void putValues(ContentValue... values) {
        SharedPreferences.Editor editor = sp.edit();
        for (ContentValue value : values) {
            // String.valueOf turns a null value into the text "null", not into an empty string.
            editor.putString(value.key, String.valueOf(value.value));
        }
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a read that follows sees the new values.
        editor.apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    /**
     * Holds one key and value for putValues; the value may be of any type because it is stored as
     * its text.
     */
    public static class ContentValue {
        String key;
        Object value;

        public ContentValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
